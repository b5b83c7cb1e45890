/*
 * Shows closed orders (status "close") as a paged list. init loads page 1, and each scroll to the
 * bottom of offer_list asks for the page named by the last response. getMessage posts to
 * m_api/Order/orderList_v2 through HttpUtil, appends the returned orders to list, and builds the
 * adapter over that same list on the first success. The response callbacks and the scroll listener
 * share is_next, next_page and is_loading, which keeps page requests one at a time and in order.
 * Tapping a row opens a detail screen chosen by the order's service_type.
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

class CloseActivity : BaseActivity() {
    /**
     * Assigned in init before the first getMessage, so the !! in getMessage meets a non-null
     * object there.
     */
    private var perference: SharedPreferences? = null
    private var clickutils = ClickUtils()
    private var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null
    /**
     * Stays 0 until the first successful response; a nonzero value means the server reported
     * another page, which the scroll listener checks.
     */
    private var is_next = 0
    /**
     * True from sending a request until Success or Error runs, so a second bottom scroll cannot
     * start a parallel request.
     */
    private var is_loading = false
    /**
     * Shared with the adapter and only ever appended to in this class, so every page loaded stays
     * on screen below the earlier ones.
     */
    private val list = ArrayList<OrderList.Body.Order>()
    /**
     * Page sent with the next request; starts at "1" and is replaced by the server's next_page
     * after each success, e.g. a response carrying next_page 3 makes the next scroll request page
     * "3".
     */
    private var next_page = "1"
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("已关闭", "")
        perference = this.getSharedPreferences("login", MODE_PRIVATE)
        // Only the first page is requested here; later pages come from the scroll listener.
        getMessage()
    }

    private fun getMessage() {
        // Set before the call so a bottom scroll during this request does not ask for the same
        // page again.
        is_loading = true
        val access_token = perference?.getString("access_token", "")!!
        // The sec header is HttpUtil.setMD5 of the endpoint path, the same path passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/orderList_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("status", "close")
                .putKeyCode("page", next_page)
                .AskHead("m_api/Order/orderList_v2", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        is_loading = false
                        val body = Gson().fromJson(content, OrderList::class.java)
                        // rspCode 0 is success; 401 only shows the server message, 1002 shows it
                        // and goes to LoginActivity, and any other code shows a generic busy
                        // toast; non-zero codes leave list, is_next and next_page unchanged.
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
                            // The adapter wraps list itself, so later pages only need setList and
                            // a notify instead of a new adapter.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<OrderList.Body.Order>(list, this@CloseActivity, R.layout.subscribe_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                        view_holder.setStatus(R.id.subscribe_time, View.GONE)
                                        view_holder.setText(R.id.subscribe_title, item.status_desc)
                                        view_holder.setText(R.id.subscribe_order, item.order_name)
                                        view_holder.setText(R.id.subscribe_customer, item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.subscribe_adress, item.service_address)
                                        // trade_type 0 shows order_price with the quote label; any
                                        // other value shows pricing with the fixed-price label.
                                        if (item.trade_type == 0) {
                                            view_holder.setText(R.id.offer_money, "订单金额：" + item.order_price + "(师傅报价)")
                                        } else {
                                            view_holder.setText(R.id.offer_money, "订单金额：" + item.pricing + "(一口价)")
                                        }
                                        view_holder.setText(R.id.subscribe_refund, item.refund_desc)
                                        view_holder.setStatus(R.id.subscribe_status, View.GONE)
                                    }
                                }
                                offer_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is attached only after a successful response, so a
                            // failed first load leaves it unset.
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
                        // Clearing the flag lets the next bottom scroll retry, and because
                        // next_page is unchanged on failure it retries the same page.
                        is_loading = false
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
                // Reaching the bottom requests next_page only while the last response reported
                // more pages and no page request is still in flight.
                if (is_next != 0 && !is_loading) {
                    getMessage()
                }
            }
        })
    }

    override fun getLayout(): Int {
        // offer_list and order_down come from this layout through the synthetic import.
        return R.layout.offer_activity
    }

}
