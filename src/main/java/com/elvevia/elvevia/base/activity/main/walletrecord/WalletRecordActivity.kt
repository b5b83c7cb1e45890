/*
 * Fetches the signed-in user's withdrawal records and shows them in appoint_list. init reads the
 * access token from the "login" preferences and then calls get. get posts to
 * Master/Cusers/getUserExtractList while a loading dialog shows. When rspCode is 0, each returned
 * entry is copied into list and bound through an adapter that is built only once. Code 1002 clears
 * the Login flag and redirects to the login screen, and setListener makes order_down the list's
 * empty-state text.
 */
package com.elvevia.elvevia.base.activity.main.walletrecord

import android.content.SharedPreferences
import android.view.ViewStub
import com.google.gson.Gson
import android.app.Dialog
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.base.bean.WalletRecord
import com.elvevia.elvevia.base.bean.WalletRecordItem
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.widget.LoadinDialog
import kotlinx.android.synthetic.main.appoint_activity.*

class WalletRecordActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }

    override fun init() {
        showActionBar("提现记录", "")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.white))
        // The ViewStub header draws nothing until inflated, but it still occupies one list
        // position ahead of the records.
        appoint_list.addHeaderView(ViewStub(this))
        perference = getSharedPreferences("login", 0)
        // The token must be read before get() runs, because the request sends it. A missing key
        // gives an empty string.
        access_token = perference.getString("access_token", "")
        get()
    }

    // Stays null until the first response with rspCode 0; after that the same instance is reused.
    var adapter: HomeBaseAdapter<WalletRecordItem>? = null
    // This same list instance is handed to the adapter, so adding to it changes what the adapter
    // shows.
    val list = ArrayList<WalletRecordItem>()
    var dialog: Dialog? = null

    private lateinit var perference: SharedPreferences
    private var access_token: String = ""

    private fun get() {
        // The "sec" header is the MD5 that HttpUtil computes from the endpoint path itself.
        var md5 = HttpUtil.setMD5("Master/Cusers/getUserExtractList")
        dialog = LoadinDialog.show(this, "")
        val show = HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)
        show.AskHead("Master/Cusers/getUserExtractList", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                dialog?.hide()
                showToast("服务器繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                dialog?.hide()
                val fromJson = Gson().fromJson(content, WalletRecord::class.java)
                if (fromJson.header.rspCode == 0) {
                    // Entries are appended to whatever list already holds; nothing is cleared
                    // first.
                    fromJson.body.extractList.forEach {
                        list.add(WalletRecordItem(it.price, it.createTime, it.status))
                    }
                    // The first successful response creates the adapter and attaches it. Later
                    // ones pass the list again and ask for a redraw.
                    if (adapter == null) {
                        adapter = object : HomeBaseAdapter<WalletRecordItem>(list, this@WalletRecordActivity, R.layout.walletrecord_item) {
                            override fun initialise(view_holder: ViewHolder, item: WalletRecordItem, position: Int) {
                                // Status 0 is shown as pending in text1 colour and status 1 as
                                // succeeded in home_style colour.
                                if (item.status == 0) {
                                    view_holder.setText(R.id.walletrecord_status, "申请中")
                                    view_holder.settextcolor(R.id.walletrecord_status, resources.getColor(R.color.text1))
                                } else if (item.status == 1) {
                                    view_holder.setText(R.id.walletrecord_status, "提现成功")
                                    view_holder.settextcolor(R.id.walletrecord_status, resources.getColor(R.color.home_style))
                                }
                                view_holder.setText(R.id.walletrecord_price, "提现金额：${item.price}元")
                                view_holder.setText(R.id.walletrecord_timer, item.createTime)
                            }

                        }
                        appoint_list.adapter = adapter
                    } else {
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                } else if (fromJson.header.rspCode == 401) {
                    showToast(fromJson.header.rspMsg)
                } else if (fromJson.header.rspCode == 1002) {
                    showToast(fromJson.header.rspMsg)
                    // The flag is cleared before the redirect, and finish() keeps Back from
                    // returning to this screen.
                    perference.edit().putBoolean("Login", false).apply()
                    skip(LoginActivity::class.java)
                    finish()
                } else {
                    showToast("服务器繁忙，请稍后再试~~")
                }
            }
        })
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy() so its window does not outlive the
        // activity.
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun setListener() {
        // The list shows this text while it has no adapter or no items, so it is visible until
        // records arrive.
        appoint_list.emptyView = order_down
        order_down.text = "暂无提现记录"
    }

}
