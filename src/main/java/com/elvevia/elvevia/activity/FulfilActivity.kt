/*
 * Shows the orders in the wait_complete status, fetched page by page from
 * m_api/Order/orderList_v2, and sends each row to its follow-up screens. getMessage posts the
 * saved access token and next_page, adds the parsed orders to list, and binds them through one
 * HomeBaseAdapter made on the first successful response. onResume and the close and disposal
 * EventBus events reset paging and clear list before asking for page 1. The scroll-to-bottom
 * listener asks for the next page only while is_next is nonzero. requestId lets only the newest
 * request's response change the list.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.OrderList
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class FulfilActivity : BaseActivity(){

    override fun getLayout(): Int {
        return R.layout.offer_activity
    }
    /**
     * Set in init from the login preferences; getMessage needs it set, because it unwraps the
     * token with !!.
     */
    private var perference: SharedPreferences? = null
    val list = ArrayList<OrderList.Body.Order>()
    var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null
    /**
     * Page sent with the next request, as text; reset to "1" on reload and replaced by the
     * server's next_page after each successful response.
     */
    var next_page = "1"
    /**
     * Server flag for more pages; the bottom-scroll listener loads another page only while this is
     * nonzero.
     */
    var is_next:Int = 0
    /**
     * Counter of issued requests; only the response matching its latest value is applied.
     */
    private var requestId = 0
    val clickutuil = ClickUtils()
    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("待申请完工","")
        // Registered for the activity's whole life up to onDestroy, so events posted by later
        // screens arrive while this one is paused.
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1, so changes made on a detail screen show on return; the
        // notify makes the cleared list show before the reply comes in.
        is_next = 0
        next_page = "1"
        list.clear()
        adapter?.notifyDataSetChanged()
        getMessage()
    }



    private fun getMessage(){
        val string = perference?.getString("access_token","")
        // Example: request 3 is in flight when a close event starts request 4; reply 3 then finds
        // 3 != 4 and is dropped, so the cleared list gets page 1 only once.
        val id = ++requestId
        HttpUtil
                .putHead("sec",HttpUtil.setMD5("m_api/Order/orderList_v2"))
                .putKeyCode("access_token",string!!)
                .putKeyCode("status","wait_complete")
                .putKeyCode("page",next_page)
                .AskHead("m_api/Order/orderList_v2", object : HttpUtil.OnDataListener {

            // Paging state is left unchanged here, so a later scroll or resume asks for the same
            // page again.
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

            override fun Success(content: String?) {
                if (id != requestId) return
                val body = Gson().fromJson(content, OrderList::class.java)
                // rspCode 0 applies the page; 401 and 1002 show the server's message, and 1002
                // also opens the login screen; any other code shows a generic toast.
                if (body.header.rspCode == 0){
                    is_next =body.body.is_next
                    next_page =body.body.next_page.toString()
                    // Builds a new Order from each parsed one, passing its fields in constructor
                    // order.
                    for (i in body.body.list){
                        list.add(
                                OrderList.Body.Order(
                                        i.order_id,
                                        i.order_name,
                                        i.customer,
                                        i.customer_phone,
                                        i.service_address,
                                        i.status,
                                        i.end_date,
                                        i.trade_type,
                                        i.service_type,
                                        i.pricing,
                                        i.order_price,
                                        i.appoint_result,
                                        i.appointment_end_date,
                                        i.is_refund,
                                        i.refund_id,
                                        i.refund_desc,
                                        i.status_desc,
                                        i.is_arrival,
                                        i.visit_date,
                                        i.visit_date_desc,
                                        i.visit_time_interval,
                                        i.can_update_visit_time,
                                        i.appoint_fail_reason,
                                        i.appoint_picture,
                                        i.is_business_order,
                                        i.chat_is_read,
                                        i.is_measure_img,
                                        i.measure_img_type,
                                        i.is_show_text,
                                        i.actual_payment

                                )
                        )
                    }

                    // The adapter is made once over list; later pages add to that same list and
                    // only refresh the adapter.
                    if (adapter == null){
                        adapter = object : HomeBaseAdapter<OrderList.Body.Order>(list,this@FulfilActivity, R.layout.subscribe_item) {
                            override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                view_holder.setStatus(R.id.subscribe_time,View.GONE)
                                view_holder.setText(R.id.subscribe_title,item.status_desc)
                                view_holder.setText(R.id.subscribe_order,item.order_name)
                                // Business orders show a chat icon whose image tracks
                                // chat_is_read, where 0 gives the plain icon and any other value
                                // the new-message icon.
                                if (item.is_business_order == 1){
                                    view_holder.setStatus(R.id.subscribe_message,View.VISIBLE)
                                    when(item.chat_is_read){
                                        0 ->{
                                            view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                        }
                                        else ->{
                                            view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.newmessageicon)
                                        }
                                    }
                                    view_holder.setClickListener(R.id.subscribe_message, object : View.OnClickListener {
                                        override fun onClick(it: View) {
                                            startActivity<ChatActivity>(
                                                    "id" to item.order_id,
                                                    "access_token" to string
                                            )
                                            // Switches the icon to the plain image at once,
                                            // without waiting for the next reload; the token
                                            // passed above is the one read by the getMessage call
                                            // that made the adapter.
                                            view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                        }
                                    })
                                }else{
                                    view_holder.setStatus(R.id.subscribe_message,View.GONE)
                                }
                                view_holder.setText(R.id.subscribe_customer,item.customer+"-"+item.customer_phone)
                                view_holder.setText(R.id.subscribe_adress,item.service_address)
                                // trade_type 0 shows order_price, while any other value shows
                                // pricing.
                                if (item.trade_type == 0){
                                    view_holder.setText(R.id.offer_money,"订单金额："+item.order_price+"(师傅报价)")
                                }else{
                                    view_holder.setText(R.id.offer_money,"订单金额："+item.pricing + "(一口价)")
                                }
                                view_holder.setStatus(R.id.subscribe_true,View.GONE)
                                view_holder.setText(R.id.subscribe_refund,item.refund_desc)
                                if (item.is_refund == 0){//正常
                                    view_holder.setText(R.id.subscribe_status,"申请完工")
                                    view_holder.setbackcolor(R.id.subscribe_status,R.drawable.offer_back)
                                    view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                        override fun onClick(it: View) {
                                            if (clickutuil.isFastDoubleClick()){
                                                // Opens the completion screen with the measurement
                                                // flags and actual_payment it needs.
                                                startActivity<FulfilDetailActivity>(
                                                        "order_id" to item.order_id,
                                                        "is_measure_img" to item.is_measure_img,
                                                        "measure_img_type" to item.measure_img_type,
                                                        "money" to item.actual_payment
                                                )
                                            }
                                        }
                                    })
                                }else{
                                    // Refunded orders route by the refund description: one value
                                    // opens DisposalActivity, the other opens
                                    // DisposalStatusActivity, and both pass refund_id under the
                                    // key "order_id".
                                    view_holder.setbackcolor(R.id.subscribe_status,R.drawable.subscribe_bule)
                                    if (item.refund_desc == "退款申请中"){
                                        view_holder.setText(R.id.subscribe_status,"退款处理")
                                        view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                            override fun onClick(it: View) {
                                                if (clickutuil.isFastDoubleClick()){
                                                    startActivity<DisposalActivity>("order_id" to item.refund_id)
                                                }
                                            }
                                        })
                                    }else if(item.refund_desc == "仲裁中"){
                                        view_holder.setText(R.id.subscribe_status,"仲裁中")
                                        view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                            override fun onClick(it: View) {
                                                if (clickutuil.isFastDoubleClick()){
                                                    startActivity<DisposalStatusActivity>("order_id" to item.refund_id)
                                                }
                                            }
                                        })
                                    }
                                }

                            }

                        }
                        findViewById<ListView>(R.id.offer_list).adapter = adapter
                    }else{
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                    // Set after every successful response, so the order_down text shows whenever
                    // list is empty.
                    findViewById<ListView>(R.id.offer_list).emptyView = findViewById<TextView>(R.id.order_down)
                }else if(body.header.rspCode == 401){
                    showToast(body.header.rspMsg)
                }else if (body.header.rspCode == 1002){
                    showToast(body.header.rspMsg)
                    skip(LoginActivity::class.java)
                }else{
                    showToast("服务器繁忙，请稍后再试~")
                }

            }

            })
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string:String){
        // Other strings posted on the bus are ignored; these two reload from page 1, as onResume
        // does.
        if (string == "close" || string =="disposal"){
            is_next = 0
            next_page = "1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getMessage()
        }
    }

    override fun setListener() {

        findViewById<ListView>(R.id.offer_list).setOnItemClickListener { parent, view, position, id ->
            if (clickutuil.isFastDoubleClick()){
                // service_type 0 opens OrderProductActivity, while any other value opens
                // OrderHardActivity; position indexes list directly.
                if (list[position].service_type == 0){
                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                }else{
                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                }
            }
        }
        val scroll = object : OnScrollBottom {
            override fun scroll() {
                // With is_next 0, reaching the bottom sends no request.
                if (is_next != 0){
                    getMessage()
                }

            }
        }
        findViewById<ListView>(R.id.offer_list).setOnScrollBottomListener(scroll)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this)
    }
}
