/*
 * Loads the user's quote history from the history-quote endpoint, shows it in a list and opens a
 * detail screen when a row is tapped. init reads the token from the "login" preferences and calls
 * getMessage once. On code 0, the success callback parses the reply into Record, copies each body
 * item into list and binds an adapter to the list view. The click listener reads the tapped row
 * from list, so list must hold the items in the same order as the adapter's data. Other response
 * codes show a message, and code 1002 also opens the login screen.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Record
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.offer_activity.*
import org.jetbrains.anko.startActivity

/*
 * RecordActivity
 * 报价记录
*/
class RecordActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.offer_activity
    private var perference: SharedPreferences? = null
    /**
     * Row data for the click handler, filled in the same order as record.body so that a list
     * position matches the adapter position.
     */
    val list = ArrayList<Record.Body>()
    /**
     * Null until the first successful reply, and the null check decides between building a new
     * adapter and refreshing the current one.
     */
    var adapter:HomeBaseAdapter<Record.Body>?=null
    private val clickutil =ClickUtils()
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("报价记录", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)

        getMessage()
        order_Title.visibility = View.VISIBLE
    }

    /**
     * The token defaults to an empty string when none is stored. The sec header is an MD5 of the
     * same path that is later passed to AskHead.
     */
    private fun getMessage() {
        //令牌
        val getAccess_token = perference?.getString("access_token", "")!!
        //请求头
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/historyQuoteOrderList_v3"))
                .putKeyCode("access_token", getAccess_token)
                .AskHead("m_api/Index/historyQuoteOrderList_v3", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        //解析
                        val record = Gson().fromJson<Record>(content, Record::class.java)
                        when (record.header.rspCode) {
                            //成功
                            0 -> {
                                if (adapter == null) {

                                    // Each item is rebuilt field by field into a new Record.Body
                                    // and appended, so list ends with as many entries as the reply
                                    // body, in the same order.
                                    for (i in record.body) {

                                        list.add(Record.Body(order_id = i.order_id, order_name = i.order_name, customer = i.customer,
                                                customer_phone = i.customer_phone, service_address = i.service_address, end_date = i.end_date, trade_type = i.trade_type,
                                                service_type = i.service_type, pricing = i.pricing, quote_price = i.quote_price, status_desc = i.status_desc,
                                                other_quote_price = i.other_quote_price, status = i.status))
                                    }
                                    // The adapter is given record.body itself rather than list,
                                    // and both hold the same items in the same order.
                                    adapter = object : HomeBaseAdapter<Record.Body>(record.body, this@RecordActivity, R.layout.offer_item) {
                                        // Runs for each row: it shows the user's own quote in red
                                        // on white, swaps the timer for the status text and hides
                                        // offer_money.
                                        override fun initialise(view_holder: ViewHolder, item: Record.Body, position: Int) {
                                            view_holder.setText(R.id.offer_status, item.quote_price)
                                            view_holder.settextcolor(R.id.offer_status,resources.getColor(R.color.red))
                                            view_holder.setbackcolor(R.id.offer_status,R.color.white)

                                            view_holder.setStatus(R.id.offer_statusresult, View.VISIBLE)//显示状态
                                            view_holder.setStatus(R.id.offer_timer, View.GONE)//隐藏时间
                                            view_holder.setText(R.id.offer_statusresult, item.status_desc)
                                            view_holder.setStatus(R.id.offer_myoffermoney, View.VISIBLE)
                                            // For example, status 1 shows offer_lay with
                                            // other_quote_price, while status 0 or any other value
                                            // hides it. Both branches set the visibility, so each
                                            // bind sets it afresh.
                                            if (item.status==1) {
                                                view_holder.setStatus(R.id.offer_lay,View.VISIBLE)
                                                view_holder.setText(R.id.offer_offermaster, item.other_quote_price)
                                            }else{
                                                view_holder.setStatus(R.id.offer_lay,View.GONE)
                                            }
                                            view_holder.setStatus(R.id.offer_money,View.GONE)
                                            //订单名称
                                            view_holder.setText(R.id.offer_title, "订单：" + item.order_name)

                                            //姓名手机号
                                            view_holder.setText(R.id.offer_customer, item.customer + "-" + item.customer_phone)
                                            view_holder.setText(R.id.offer_address, item.service_address)

                                        }
                                    }
                                    offer_list.adapter = adapter
                                } else {
                                    // Hands list to the existing adapter and redraws the rows.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                                //列表为空时显示的视图
                                offer_list.setEmptyView(order_down)
                            }
                            // 401 shows the server message and stays on the screen. 1002 shows it
                            // and then opens LoginActivity. Any other code shows a busy message.
                            401 -> {
                                showToast(record.header.rspMsg)
                            }
                            //未登录
                            1002 -> {
                                showToast(record.header.rspMsg)
                                //跳转到登录界面
                                skip(LoginActivity::class.java)
                            }
                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }
                })
    }

    override fun setListener() {
        // The tap is handled only when isFastDoubleClick returns true.
        offer_list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
           if(clickutil.isFastDoubleClick()){
               // service_type 1 opens OfferDetailActivity and any other value opens
               // OfferDetailsActivity. Both get the status text, key 2 and the order id.
               if (list[position].service_type ==1) {
                    startActivity<OfferDetailActivity>("status_desc" to list[position].status_desc, "key" to 2,
                           "order_id" to list[position].order_id)
               }else{
                    startActivity<OfferDetailsActivity>("status_desc" to list[position].status_desc, "key" to 2,
                           "order_id" to list[position].order_id)
               }
           }
        }
    }
}
