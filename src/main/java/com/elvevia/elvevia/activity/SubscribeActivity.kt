/*
 * Shows a paged list of orders requested with status wait_appointment and lets the user open each
 * order, chat about it, book an appointment or handle its refund. init registers with EventBus,
 * reads the stored access token and loads the first page. The scroll-bottom listener loads further
 * pages while the server reports more, and a "close" or "disposal" event clears everything and
 * reloads from page one. Each successful response appends its orders to the shared list, which the
 * single adapter renders. The per-row buttons pick their target screen from each order's business,
 * refund and arrival flags.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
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
import kotlinx.android.synthetic.main.offer_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class SubscribeActivity : BaseActivity(){
    /**
     * Accumulates orders across all loaded pages. The adapter is built over this same list object,
     * and the item click handler indexes it by row position, so rows and entries must stay in the
     * same order.
     */
    val list = ArrayList<OrderList.Body.Order>()
    private var perference: SharedPreferences? = null
    var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null
    /**
     * Page number sent with the next request. It is kept as a string because it goes straight into
     * the request parameters. It starts at "1" and is replaced by the server's next_page after
     * each successful load.
     */
    var next_page = "1"
    /**
     * Copied from the server's is_next after each successful load; while it is 0 the scroll-bottom
     * listener sends no request. Example: a response with is_next 1 and next_page 2 lets the next
     * scroll to the bottom request page 2 and append its orders.
     */
    var is_next = 0
    /**
     * One instance is shared by the list's item click and every row button, so it decides for all
     * of them whether a tap proceeds.
     */
    val clickutil = ClickUtils()

    override fun getLayout(): Int =R.layout.offer_activity

    override fun init(){
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("待预约","")
        // Registered here and unregistered in onDestroy, so onEvent only receives posts while the
        // activity exists.
        EventBus.getDefault().register(this)
        // The access token is read from the "login" preferences on every request, so a newly
        // stored token is picked up without recreating the screen.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        getMessage()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread because it touches the list and the adapter. Only "close" and
     * "disposal" trigger a refresh. Paging is reset to page 1 and the list emptied and redrawn
     * before reloading, so the new first page is not appended after stale rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string:String) {
        if(string=="close"||string=="disposal"){
            is_next = 0
            next_page="1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getMessage()
        }
    }

    private fun getMessage() {
        val access_token = perference?.getString("access_token", "")
        // The sec header carries the value HttpUtil.setMD5 returns for the endpoint path, and the
        // same path is passed to AskHead, so both strings must change together.
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Order/orderList_v2"))
                .putKeyCode("access_token",access_token!!)
                .putKeyCode("status","wait_appointment")
                .putKeyCode("page",next_page)
                .AskHead("m_api/Order/orderList_v2",object : HttpUtil.OnDataListener {
                            override fun Success(content: String?) {
                                val bean = Gson().fromJson(content, OrderList::class.java)
                                when (bean.header.rspCode) {
                                    0 -> {
                                        next_page = bean.body.next_page.toString()
                                        is_next = bean.body.is_next
                                        for (item in bean.body.list) {
                                            // Copies each parsed order field by field into a new
                                            // Order in the shared list. A field added to Order
                                            // must also be passed here, in constructor order.
                                            list.add(OrderList.Body.Order(item.order_id,item.order_name,item.customer,
                                                    item.customer_phone,item.service_address,item.status,item.end_date,item.trade_type,
                                                    item.service_type,item.pricing,item.order_price,item.appoint_result,
                                                    item.appointment_end_date,item.is_refund,item.refund_id,item.refund_desc,
                                                    item.status_desc,item.is_arrival,item.visit_date,item.visit_date_desc,
                                                    item.visit_time_interval,item.can_update_visit_time,
                                                    item.appoint_fail_reason,item.appoint_picture,item.is_business_order,
                                                    item.chat_is_read,item.is_measure_img,item.measure_img_type,item.is_show_text,
                                                    item.actual_payment))
                                        }
                                        // The adapter is built once, over the shared list. Later
                                        // pages only call setList with that same list and
                                        // notifyDataSetChanged, so the list view keeps a single
                                        // adapter.
                                        if (adapter == null) {
                                            adapter = object : HomeBaseAdapter<OrderList.Body.Order>(list, this@SubscribeActivity, R.layout.subscribe_item) {
                                                override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                                    view_holder.setText(R.id.subscribe_time,item.appointment_end_date)
                                                    view_holder.setText(R.id.subscribe_title,item.status_desc)
                                                    view_holder.setText(R.id.subscribe_order,item.order_name)
                                                    view_holder.setText(R.id.subscribe_customer,item.customer+"-"+item.customer_phone)
                                                    view_holder.setText(R.id.subscribe_adress,item.service_address)
                                                    // The message button appears only when
                                                    // is_business_order is 1. Any chat_is_read other
                                                    // than 0 shows the new-message icon.
                                                    if(item.is_business_order==1) {
                                                        view_holder.setStatus(R.id.subscribe_message,View.VISIBLE)
                                                        when(item.chat_is_read) {
                                                            0->view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                                            else->view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.newmessageicon)
                                                        }
                                                        view_holder.setClickListener(R.id.subscribe_message,View.OnClickListener {
                                                            // The icon is switched back to the read state
                                                            // locally as soon as the chat opens, without waiting
                                                            // for a reload.
                                                            startActivity<ChatActivity>("id" to item.order_id,"access_token" to access_token)
                                                            view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                                        })
                                                    }else{
                                                        view_holder.setStatus(R.id.subscribe_message,View.GONE)
                                                    }
                                                    // A trade_type of 0 shows order_price with the quote
                                                    // label; any other value shows pricing with the
                                                    // fixed-price label.
                                                    if(item.trade_type==0) view_holder.setText(R.id.offer_money,"订单金额："+item.order_price+"(师傅报价)")
                                                    else view_holder.setText(R.id.offer_money,"订单金额："+item.pricing+"(一口价)")
                                                    // The subscribe_true marker is visible for any
                                                    // is_arrival other than 0.
                                                    if(item.is_arrival==0)view_holder.setStatus(R.id.subscribe_true,View.GONE)
                                                    else view_holder.setStatus(R.id.subscribe_true,View.VISIBLE)
                                                    view_holder.setText(R.id.subscribe_refund,item.refund_desc)
                                                    // With is_refund 0, the status button opens
                                                    // BespeakActivity with the customer and previous
                                                    // appointment details. Otherwise its text and target
                                                    // depend on refund_desc matching one of two exact
                                                    // strings. For any other refund_desc, this call sets
                                                    // neither text nor a listener on the button.
                                                    if(item.is_refund==0) {
                                                        view_holder.setText(R.id.subscribe_status, "预约客户")
                                                        view_holder.setbackcolor(R.id.subscribe_status,R.drawable.offer_back)
                                                        view_holder.setClickListener(R.id.subscribe_status, View.OnClickListener {
                                                            // Each navigation runs only when isFastDoubleClick
                                                            // returns true.
                                                            if (clickutil.isFastDoubleClick()) {
                                                                this@SubscribeActivity.startActivity<BespeakActivity>("order_id" to item.order_id,
                                                                        "name" to item.customer,"phone" to item.customer_phone,
                                                                        "appoint_result" to item.appoint_result, "appoint_fail_reason" to item.appoint_fail_reason,
                                                                        "img" to item.appoint_picture)
                                                            }
                                                        })
                                                    }else{
                                                        view_holder.setbackcolor(R.id.subscribe_status,R.drawable.subscribe_bule)
                                                        if(item.refund_desc=="退款申请中"){
                                                            view_holder.setText(R.id.subscribe_status,"退款处理")
                                                            view_holder.setClickListener(R.id.subscribe_status, View.OnClickListener {
                                                                if (clickutil.isFastDoubleClick()) {
                                                                    // Both refund screens receive refund_id under the
                                                                    // key order_id, not the order's own id.
                                                                    this@SubscribeActivity.startActivity<DisposalActivity>("order_id" to item.refund_id)
                                                                }
                                                            })
                                                        }else if(item.refund_desc=="仲裁中"){
                                                            view_holder.setText(R.id.subscribe_status,"仲裁中")
                                                            view_holder.setClickListener(R.id.subscribe_status, View.OnClickListener {
                                                                if (clickutil.isFastDoubleClick()) {
                                                                    this@SubscribeActivity.startActivity<DisposalStatusActivity>("order_id" to item.refund_id)
                                                                }
                                                            })
                                                        }
                                                    }
                                                }
                                            }
                                            offer_list.adapter = adapter
                                        } else {
                                            adapter?.setList(list)
                                            adapter?.notifyDataSetChanged()
                                        }
                                        // Set after every successful load so the order_down view
                                        // shows whenever the list has no rows.
                                        offer_list.emptyView = order_down
                                    }
                                    // Code 401 only shows the server's message; paging and the
                                    // list stay as they were.
                                    401 -> {
                                        showToast(bean.header.rspMsg)
                                    }
                                    // Code 1002 shows the message and then goes to the login
                                    // screen.
                                    1002 -> {
                                        showToast(bean.header.rspMsg)
                                        skip(LoginActivity::class.java)
                                    }
                                    else -> {
                                        showToast("服务器繁忙，请稍后再试~")
                                    }
                                }
                            }
                            // Paging state is left untouched, so the next bottom scroll with a
                            // nonzero is_next requests the same page again.
                            override fun Error(e: String?) {
                                showToast("网络异常,请检查您的网络~")
                            }
                        })
    }

    override fun setListener(){
        offer_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Without this check, every scroll to the bottom would re-request the last page
                // after the server has reported no more.
                if (is_next != 0) {
                    getMessage()
                }
            }
        })
        offer_list.setOnItemClickListener { _, _, position, _ ->
            if(clickutil.isFastDoubleClick()) {
                // A service_type of 0 opens the product order screen; any other value opens the
                // OrderHardActivity screen. Both receive only the order id.
                if (list[position].service_type == 0) {
                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                } else {
                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                }
            }
        }
    }
}
