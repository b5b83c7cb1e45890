/*
 * Shows a paged list of order messages fetched from "m_api/Index/orderMsgList" and opens the
 * matching order screen when a message is tapped. init reads the "login" preferences and calls
 * getMessage. getMessage appends each page's messages to the shared list, creating the adapter on
 * the first successful response and refreshing it afterwards. setListener adds two handlers.
 * Scroll-to-bottom paging is guarded by is_next and is_loading. Item taps first mark the message
 * read on the server, then post "reduce" on the EventBus and route by service_type and
 * order_status.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.view.View
import android.widget.ListView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Systems
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class OrderActivity : BaseActivity() {

    /**
     * Built lazily on the first successful page; later pages reuse it and only swap in the list
     * and notify.
     */
    var adapter:HomeBaseAdapter<Systems.Body.Message>? = null
    /**
     * Copied from the response body; the scroll listener loads another page only when this equals
     * 1.
     */
    var is_next: Int = 0
    /**
     * True from the moment a request starts until Error or Success runs. It stops a repeated
     * bottom-of-list scroll from firing overlapping page requests.
     */
    private var is_loading = false
    private var perference: SharedPreferences? = null
    /**
     * Grows across pages and is never cleared. The tap handler indexes into it by ListView
     * position, so rows and entries must stay in the same order.
     */
    val list = ArrayList<Systems.Body.Message>()
    /**
     * Sent with each request and then overwritten by body.page_index from the response; the first
     * request sends 1.
     */
    var page_index: Int = 1
    /**
     * Filled by getMessage and reused by the mark-read request, so taps depend on getMessage
     * having run at least once (init guarantees this).
     */
    var access_token: String = ""


    override fun getLayout(): Int {
        return R.layout.system_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("订单消息", "")
        perference = getSharedPreferences("login", MODE_PRIVATE)
        getMessage()
    }

    private fun getMessage() {
        is_loading = true
        // perference is assigned in init before this runs, so the !! holds there. A missing key
        // yields the default "" rather than null.
        access_token = perference?.getString("access_token", "")!!
        // The "sec" header is derived by HttpUtil.setMD5 from the same endpoint path passed to
        // AskHead, so both strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/orderMsgList"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("page_index", page_index.toString())
            .AskHead("m_api/Index/orderMsgList", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    is_loading = false
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    is_loading = false
                    val gson = Gson().fromJson(content, Systems::class.java)
                    // rspCode 0 is handled as success. 401 and 1002 show the server's rspMsg, and
                    // 1002 also opens the login screen. Any other code shows a generic busy
                    // message.
                    if (gson.header.rspCode == 0) {
                        is_next = gson.body.is_next
                        page_index = gson.body.page_index
                        for (message in gson.body.message_list) {

                            // Each parsed message is copied field by field into a new Message
                            // before being appended.
                            list.add(
                                Systems.Body.Message(
                                    message.message_id,
                                    message.order_id, message.order_status, message.service_type,
                                    message.title, message.content, message.is_read,
                                    message.create_time
                                )
                            )

                        }

                        if (adapter == null) {
                            adapter = object : HomeBaseAdapter<Systems.Body.Message>(
                                list,
                                this@OrderActivity,
                                R.layout.order_item
                            ) {
                                override fun initialise(
                                    view_holder: ViewHolder,
                                    item: Systems.Body.Message,
                                    position: Int
                                ) {
                                    view_holder.setText(R.id.order_item_text, item.title)
                                    view_holder.setText(R.id.order_item_time, item.create_time)
                                    view_holder.setText(R.id.order_item_content, item.content)

                                    // The red dot hides only when is_read is exactly 1; any other
                                    // value, such as 0, shows it.
                                    if (item.is_read == 1) view_holder.setStatus(
                                        R.id.order_item_red,
                                        View.GONE
                                    ) else view_holder.setStatus(R.id.order_item_red, View.VISIBLE)

                                }

                            }
                            findViewById<ListView>(R.id.system_list).adapter = adapter
                        } else {
                            // Reassigns the same list instance the adapter already holds, then
                            // notifies so the appended rows are drawn.
                            adapter?.list = list
                            adapter?.notifyDataSetChanged()
                        }


                    } else if (gson.header.rspCode == 401) { // 授权异常
                        showToast(gson.header.rspMsg)
                    } else if (gson.header.rspCode == 1002) {// 没有登录
                        showToast(gson.header.rspMsg)
                        skip(LoginActivity::class.java)
                    } else showToast("服务器繁忙，请稍后再试~")
                }

            })
    }

    /**
     * A single instance shared by every tap, so its timing check spans consecutive clicks.
     */
    val clickutil = ClickUtils()

    override fun setListener() {

        findViewById<ListView>(R.id.system_list).setOnScrollBottomListener(object :
            OnScrollBottom {
            override fun scroll() {
                // Example: with is_next 1 and no request pending, reaching the bottom loads the
                // next page. Reaching it again before that response arrives does nothing because
                // is_loading is still true.
                if (is_next == 1 && !is_loading) getMessage()
            }

        })

        findViewById<ListView>(R.id.system_list).setOnItemClickListener { parent, view, position, id ->


            if (clickutil.isFastDoubleClick()) {
                // 设置这条消息已读
                HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/markMessage"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("message_id", list[position].message_id.toString())
                    .AskHead("m_api/Index/markMessage", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }

                        override fun Success(content: String?) {
                            // Posted after every successful mark-read response, whether or not the
                            // message had already been read.
                            EventBus.getDefault().post("reduce")

                            // Marks the entry read locally so its red dot hides without refetching
                            // the page.
                            list[position].is_read = 1
                            adapter?.list = list
                            adapter?.notifyDataSetChanged()

                            // Open the order page that matches the service type and order status
                            if (list[position].service_type == 0) {
                                // service_type 0 routes to OfferDetailsActivity or
                                // OrderProductActivity; every other service type uses
                                // OfferDetailActivity or OrderHardActivity. Both branches send
                                // status 10 to DisposalActivity and statuses 11 or 12 to
                                // DisposalStatusActivity. Unlisted statuses fall through to the
                                // product or hard screen, so service_type 3 with status 8 opens
                                // OrderHardActivity.
                                if (list[position].order_status == 0) {
                                    // Only the status 0 route passes "key" 2 alongside order_id.
                                    startActivity<OfferDetailsActivity>(
                                        "key" to 2,
                                        "order_id" to list[position].order_id
                                    )
                                } else if (
                                    list[position].order_status == 1
                                    || list[position].order_status == 2
                                    || list[position].order_status == 3
                                    || list[position].order_status == 4
                                    || list[position].order_status == 5
                                    || list[position].order_status == 6
                                    || list[position].order_status == 7
                                    || list[position].order_status == 13
                                ) {
                                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                                } else if (list[position].order_status == 10) {
                                    startActivity<DisposalActivity>("order_id" to list[position].order_id)
                                } else if (list[position].order_status == 11 || list[position].order_status == 12) {
                                    startActivity<DisposalStatusActivity>("order_id" to list[position].order_id)
                                } else {
                                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                                }
                            } else {
                                if (list[position].order_status == 0) {
                                    startActivity<OfferDetailActivity>(
                                        "key" to 2,
                                        "order_id" to list[position].order_id
                                    )
                                } else if (
                                    list[position].order_status == 1
                                    || list[position].order_status == 2
                                    || list[position].order_status == 3
                                    || list[position].order_status == 4
                                    || list[position].order_status == 5
                                    || list[position].order_status == 6
                                    || list[position].order_status == 7
                                    || list[position].order_status == 13
                                ) {
                                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                                } else if (list[position].order_status == 10) {
                                    startActivity<DisposalActivity>("order_id" to list[position].order_id)
                                } else if (list[position].order_status == 11 || list[position].order_status == 12) {
                                    startActivity<DisposalStatusActivity>("order_id" to list[position].order_id)
                                } else {
                                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                                }
                            }

                        }

                    })

            }
        }
    }
}
