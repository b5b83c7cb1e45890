/*
 * Shows the user's submitted quotes, fetched once from the "Master/Corder/quoteOrderList" endpoint
 * when the screen starts. init prepares the list, preferences and loading dialog, then calls
 * post(), which sends the stored access token and a signature header through HttpUtil. The
 * response is parsed with Gson, and its header code decides between filling the list, showing a
 * message, or logging out. Tapping a row opens RecordShowActivity with that row's quoteId.
 */
package com.elvevia.elvevia.base.activity.main.record

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.recordshow.RecordShowActivity
import com.elvevia.elvevia.base.bean.Record1
import com.elvevia.elvevia.base.bean.Recorditem
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.appoint_activity.*
import org.jetbrains.anko.startActivity

class RecordActivity : BaseActivity(){
    /**
     * Created on the first successful response; later responses reuse it by swapping its list and
     * notifying it.
     */
    var adapter:HomeBaseAdapter<Recorditem>?=null
    /**
     * Only used to read access_token, so it must be assigned in init before post() runs.
     */
    private lateinit var perference: SharedPreferences
    var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.appoint_activity;
    }

    override fun init() {
        showActionBar("报价记录","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // The empty ViewStub header takes list position 0, so row clicks subtract one to index the
        // data list.
        appoint_list.addHeaderView(ViewStub(this))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Must exist before post(), which shows it straight away.
        dialog=CustomDialog(this, R.style.CustomDialog)
        post()
    }

    private fun post(){
        // A missing token becomes an empty string, and the request is still sent.
        val token=perference.getString("access_token","")
        // The signature is the HttpUtil.setMD5 result for the same path passed to AskHead below,
        // so both strings must change together.
        val sec= HttpUtil.setMD5("Master/Corder/quoteOrderList")
        dialog?.show()
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",token).AskHead("Master/Corder/quoteOrderList",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                // Each callback dismisses the dialog first, so the spinner ends whatever the
                // outcome.
                dialog?.dismiss()
                showToast("系统繁忙，请稍后再试")
            }
            override fun Success(content: String?) {
                dialog?.dismiss()
                // A new list is built on every response, so old rows never mix with new ones.
                val list:ArrayList<Recorditem> = arrayListOf()
                val record= Gson().fromJson(content, Record1::class.java)
                // Code 0 fills the list, 401 only shows the server message, 1002 logs the user
                // out, and any other code shows a generic busy message.
                if(record.header.rspCode==0){
                    for (item in record.body.orderList){
                        list.add(Recorditem( item.orderName,item.orderId,item.quoteId,item.quotePrice,item.releaseUser,item.createTime))
                    }
                    if(adapter==null){
                        adapter=object : HomeBaseAdapter<Recorditem>(list,this@RecordActivity,R.layout.confirm_item){
                            override fun initialise(view_holder: ViewHolder, item: Recorditem, position: Int) {
                                view_holder.setText(R.id.confirm_timer,"提交报价时间："+item.createTime)
                                view_holder.setText(R.id.hire_light,item.orderName)
                                view_holder.setText(R.id.hire_money,item.releaseUser)
                                view_holder.setText(R.id.hire_order1,item.quotePrice+"元")
                                // The status text and colour are fixed for every row and are not
                                // read from the item.
                                view_holder.setText(R.id.confirm_state,"等待确认结果")
                                view_holder.setbackcolor(R.id.confirm_state,0)
                                view_holder.settextcolor(R.id.confirm_state,resources.getColor(R.color.gray_texte))
                                view_holder.setTextvisi(R.id.confirm_type)
                            }
                        }
                        appoint_list.adapter=adapter

                    }else{
                        adapter?.list=list
                        adapter?.notifyDataSetChanged()
                    }
                    // Set again on each success so the click handler reads the latest list. For
                    // example, tapping position 3 opens list[2].
                    appoint_list.onItemClickListener = object : AdapterView.OnItemClickListener {
                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // position 0 is the header view
                            this@RecordActivity.startActivity<RecordShowActivity>("key" to "2","record_quoteId" to list[position - 1].quoteId)
                        }
                    }

                }else if(record.header.rspCode==401){
                    showToast(record.header.rspMsg)
                }else if(record.header.rspCode==1002){
                    showToast(record.header.rspMsg)
                    // The login flag is cleared before leaving, and finish() drops this screen so
                    // Back does not return to it.
                    LoginUtil.setLogin(false)
                    skip(LoginActivity::class.java)
                    finish()
                }else{
                    showToast("服务器繁忙，请稍后再试~~")
                }
            }
        })
    }

    override fun setListener() {
        // order_down takes the list's place while it has no rows, such as before the first
        // response or when orderList comes back empty.
        appoint_list.emptyView=order_down
    }

}
