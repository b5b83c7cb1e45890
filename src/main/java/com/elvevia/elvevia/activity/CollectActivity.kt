/*
 * Lists orders with status "wait_accept" page by page and reloads from page 1 every time the
 * screen resumes. onResume resets the paging state and clears list, then getMessage posts to
 * m_api/Order/orderList_v2. Its callbacks append results to list and fill offer_list, while the
 * scroll listener requests further pages. request_id tags each request so only the newest response
 * touches list and loading, which stops a response from an earlier resume from appending stale
 * rows. Business orders get a chat button that opens ChatActivity, and tapping a row opens a
 * detail screen chosen by service_type.
 */
package com.elvevia.elvevia.activity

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
import org.jetbrains.anko.startActivity

class CollectActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    private var clickutils = ClickUtils()
    private var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null
    private var is_next = 0
    private val list = ArrayList<OrderList.Body.Order>()
    private var next_page = "1"
    /**
     * True while the newest request is pending; the scroll listener checks it so pages are fetched
     * one at a time.
     */
    private var loading = false
    /**
     * Incremented by each getMessage; the callbacks compare their captured value against it to
     * tell the newest request from older ones.
     */
    private var request_id = 0
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("待收款", "")
        perference = this.getSharedPreferences("login", MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // Resets paging before the reload, e.g. after scrolling to page 3, resuming sets next_page
        // back to "1" and clears list, so page 1 is not appended below the page-3 rows.
        is_next = 0
        next_page = "1"
        list.clear()
        // The adapter shares list, so this notify blanks the rows until the response arrives; on
        // the first resume adapter is still null and nothing happens.
        adapter?.notifyDataSetChanged()
        getMessage()
    }

    private fun getMessage() {
        // The adapter is created only on the first successful response, so the chat button reads
        // the stored token when tapped.
        val access_token = perference?.getString("access_token", "")!!
        loading = true
        // Example: one resume sends request 1 and a second resume sends request 2 before 1
        // answers; when 1 arrives, 1 != 2, so it returns and leaves loading true for request 2.
        val request = ++request_id
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/orderList_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("status", "wait_accept")
                .putKeyCode("page", next_page)
                .AskHead("m_api/Order/orderList_v2", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        // A stale response is dropped before parsing, so it changes neither list
                        // nor the paging fields.
                        if (request != request_id) return
                        loading = false
                        val body = Gson().fromJson(content, OrderList::class.java)
                        // rspCode 0 appends the page; 401 only shows the server message, 1002
                        // shows it and goes to LoginActivity, and any other code shows a generic
                        // busy toast.
                        if (body.header.rspCode == 0) {
                            is_next = body.body.is_next
                            next_page = body.body.next_page.toString()
                            body.body.list.forEach {
                                // Each returned order is copied field by field into a new Order
                                // before it is appended.
                                list.add(OrderList.Body.Order(it.order_id, it.order_name, it.customer, it.customer_phone, it.service_address, it.status, it.end_date, it.trade_type
                                        , it.service_type, it.pricing, it.order_price, it.appoint_result, it.appointment_end_date, it.is_refund
                                        , it.refund_id, it.refund_desc, it.status_desc, it.is_arrival, it.visit_date, it.visit_date_desc, it.visit_time_interval, it.can_update_visit_time, it.appoint_fail_reason, it.appoint_picture, it.is_business_order, it.chat_is_read, it.is_measure_img, it.measure_img_type, it.is_show_text, it.actual_payment))
                            }
                            if (adapter == null) {
                                // Built once around list itself, so later responses only need
                                // setList and a notify.
                                adapter = object : HomeBaseAdapter<OrderList.Body.Order>(list, this@CollectActivity, R.layout.subscribe_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                        view_holder.setStatus(R.id.subscribe_time, View.GONE)
                                        view_holder.setStatus(R.id.subscribe_lin, View.GONE)
                                        view_holder.setText(R.id.subscribe_title, item.status_desc)
                                        view_holder.setText(R.id.subscribe_order, item.order_name)
                                        // is_business_order 1 shows the chat icon: chat_is_read 0
                                        // uses the plain icon, any other value the new-message
                                        // icon; any other is_business_order hides the button.
                                        if (item.is_business_order == 1) {
                                            view_holder.setStatus(R.id.subscribe_message, View.VISIBLE)
                                            when (item.chat_is_read) {
                                                0 -> view_holder.setBackgrond(R.id.subscribe_message, R.mipmap.messageicon)
                                                else -> view_holder.setBackgrond(R.id.subscribe_message, R.mipmap.newmessageicon)
                                            }
                                            view_holder.setClickListener(R.id.subscribe_message, View.OnClickListener {
                                                // The order_id is passed to ChatActivity under the
                                                // key "id", and the icon is switched back to the
                                                // plain one after the chat opens.
                                                startActivity<ChatActivity>("id" to item.order_id, "access_token" to perference?.getString("access_token", "")!!)
                                                view_holder.setBackgrond(R.id.subscribe_message, R.mipmap.messageicon)
                                            })
                                        } else {
                                            view_holder.setStatus(R.id.subscribe_message, View.GONE)
                                        }

                                        view_holder.setText(R.id.subscribe_customer, item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.subscribe_adress, item.service_address)
                                        // trade_type 0 shows order_price with the quote label; any
                                        // other value shows pricing with the fixed-price label.
                                        if (item.trade_type == 0) {
                                            view_holder.setText(R.id.offer_money, "订单金额：" + item.order_price + "(师傅报价)")
                                        } else {
                                            view_holder.setText(R.id.offer_money, "订单金额：" + item.pricing + "(一口价)")
                                        }
                                        view_holder.setStatus(R.id.subscribe_true, View.GONE)
                                    }
                                }
                                offer_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is attached only after a successful response.
                            offer_list.emptyView = order_down
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    override fun Error(e: String?) {
                        // A failure from an older request leaves loading alone, so it cannot
                        // unblock scrolling while a newer request is pending; the toast still
                        // shows for any failure.
                        if (request == request_id) loading = false
                        showToast("网络异常,请检查您的网络~")
                    }

                })
    }

    override fun setListener() {
        offer_list.setOnItemClickListener { _, _, position, _ ->
            if (clickutils.isFastDoubleClick()) {
                // Navigation runs only when clickutils.isFastDoubleClick() returns true;
                // service_type 0 opens OrderProductActivity, any other value OrderHardActivity,
                // both with the row's order_id.
                if (list[position].service_type == 0) {
                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                } else {
                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                }
            }
        }
        // loads the next page once the list reaches its bottom
        offer_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Reaching the bottom fetches next_page only while the last response reported more
                // pages and no request is pending.
                if (is_next != 0 && !loading) {
                    getMessage()
                }
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.offer_activity
    }

}
