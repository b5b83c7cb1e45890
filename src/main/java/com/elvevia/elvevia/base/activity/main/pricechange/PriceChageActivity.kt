/*
 * Fetches the entries for the order id in the intent from the Master/Corder/raisePriceList
 * endpoint and shows them in a ListView. init reads the access token and builds the progress
 * dialog, then calls get. get shows the dialog, sends the request and dismisses the dialog on
 * either callback. A successful reply becomes manualList rows in the shared list, and the first
 * row gets a different icon. Code 1002 clears the login flag and opens LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.pricechange

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Price
import com.elvevia.elvevia.base.bean.manualList
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog

class PriceChageActivity : BaseActivity() {
    /**
     * Backing data for the adapter. get appends to it, and this same instance is handed to the
     * adapter, so rows stay for the activity's life.
     */
    val list = ArrayList<manualList>()
    /**
     * Null until the first successful reply. The null check in get decides whether to build and
     * attach the adapter or only refresh it.
     */
    var adapter: HomeBaseAdapter<manualList>? = null
    var dialog: CustomDialog? = null
    private var access_token: String = ""
   private lateinit var perference: SharedPreferences

    override fun getLayout(): Int = R.layout.pricechange_activity


    override fun init() {
        showActionBar("价格变更", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Read once here. get sends this value, so it must be assigned before get runs.
        access_token = perference.getString("access_token", "")
        // Created before get is called so that get can show it at once.
        dialog = CustomDialog(this@PriceChageActivity, R.style.CustomDialog)
        get()
    }

    override fun setListener() {
    }

    private fun get() {
        // Defaults to 0 when the intent has no "order" extra.
        var orderId: Int = intent.getIntExtra("order", 0)
        // The sec header is derived by HttpUtil.setMD5 from the same path string that AskHead
        // receives below.
        var sec = HttpUtil.setMD5("Master/Corder/raisePriceList")
        if (dialog != null) {
            dialog!!.show()
        }
        HttpUtil.putHead("sec", sec).putKeyCode("access_token", access_token).putKeyCode("orderId", orderId.toString())
                .AskHead("Master/Corder/raisePriceList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        if (dialog != null) {
                            // The dialog is dismissed before parsing, so it closes on every server
                            // reply.
                            dialog!!.dismiss()
                        }
                        var price = Gson().fromJson<Price>(content, Price::class.java)
                        if(price.header.rspCode==0){
                            // Each entry becomes a row built from a fixed title, its createTime
                            // and its price.
                            for(data in price.body.raisePriceList){
                                list.add(manualList("价格变更",data.createTime,data.price))
                            }
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<manualList>(list, this@PriceChageActivity, R.layout.pricechange_item) {
                                    override fun initialise(view_holder: ViewHolder, item: manualList, position: Int) {
                                        // The row binds url, describe and title to the pay, time
                                        // and title views, and a currency suffix is appended to
                                        // url.
                                        view_holder.setText(R.id.price_pay, item.url + "元")
                                        view_holder.setText(R.id.price_timer, item.describe)
                                        view_holder.setText(R.id.price_title, item.title)
                                        // Only the row at position 0 gets the red icon. A
                                        // three-entry list shows red, gray, gray.
                                        if (position == 0) {
                                            view_holder.setImage(R.id.iv, R.mipmap.pricechage_red)
                                        } else {
                                            view_holder.setImage(R.id.iv, R.mipmap.pricechage_gray)
                                        }
                                    }

                                }
                                (findViewById<View>(R.id.pricechange_list) as ListView).adapter = adapter
                            } else {
                                adapter!!.setList(list)
                                adapter!!.notifyDataSetChanged()
                            }
                        }else if(price.header.rspCode==401){
                            showToast(price.header.rspMsg)
                        }else if (price.header.rspCode == 1002) {
                            showToast(price.header.rspMsg)
                            // Clears the login flag before opening the login screen, then finishes
                            // so that back does not return here.
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        }else{
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    }

                    override fun Error(e: String?) {
                        // Dismissed here as well, so the dialog also closes when the request
                        // fails.
                        if(dialog!=null){
                            dialog!!.dismiss()
                        }
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                })
    }

}
