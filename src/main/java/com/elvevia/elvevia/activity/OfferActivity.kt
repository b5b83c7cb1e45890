/*
 * Shows a paged list of orders waiting for a quote. Each page is fetched from the server and
 * appended to one shared list, which backs a single adapter. init registers with EventBus and
 * loads page one. A "detail" string event, or an IsChangeDate whose flag is true, resets paging,
 * clears the list and reloads from page one. setListener opens a detail screen when a row is
 * tapped, and fetches the next page at the list bottom only while the server reports more pages
 * and no request is running.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.bean.OfferList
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

class OfferActivity : BaseActivity() {
    /**
     * Set from the server on each success; 1 means another page exists, and the scroll handler
     * checks it.
     */
    var is_next: Int = 0
    /**
     * Page number sent with the next request; replaced by the server's next_page on success and
     * reset to 1 on refresh.
     */
    var next_page: Int = 1
    /**
     * Read when the quote button is clicked; 0 opens ASCA instead of a quote screen.
     */
    var is_complete: Int = 0
    var adapter: HomeBaseAdapter<OfferList.Body.MyList>? = null
    private var perference: SharedPreferences? = null
    /**
     * Collects every loaded page; the adapter is given this same list, so clearing it empties the
     * visible rows.
     */
    val list = ArrayList<OfferList.Body.MyList>()
    private val clickutil = ClickUtils()
    /**
     * True from the start of a request until Success or Error; it stops the scroll handler from
     * firing a second request for the same page.
     */
    private var loading = false

    override fun getLayout() = R.layout.offer_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        // Paired with unregister in onDestroy; both subscribers run on the main thread.
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        showActionBar("待报价", "")
        getMessage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        // Only the exact string "detail" reloads; any other string event is ignored.
        if (string == "detail") {
            is_next = 0
            next_page = 1
            // Clearing before the request and notifying at once removes stale rows while the first
            // page loads again.
            list.clear()
            adapter?.notifyDataSetChanged()
            getMessage()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun change(isChangeDate: IsChangeDate) {
        if (isChangeDate.isChangeDate) {
            is_next = 0
            next_page = 1
            list.clear()
            adapter?.notifyDataSetChanged()
            getMessage()
        }
    }

    private fun getMessage() {
        loading = true
        // perference is assigned in init before the first call, so the !! holds once init has run;
        // the page sent is the current next_page.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/waitQuoteOrderList"))
                .putKeyCode("access_token", perference?.getString("access_token", "")!!)
                .putKeyCode("page", next_page.toString())
                .AskHead("m_api/Index/waitQuoteOrderList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        loading = false
                        val body = Gson().fromJson(content, OfferList::class.java)
                        // rspCode 0 is success; 401 only shows the message, 1002 shows it and goes
                        // to login, and any other code shows a generic busy message.
                        if (body.header.rspCode == 0) {
                            is_next = body.body.is_next
                            is_complete = body.body.is_complete

                            next_page = body.body.next_page
                            for (bean in body.body.list) {
                                // Each bean is copied into a new row and appended, so pages
                                // accumulate: ten rows on page one plus ten on page two give
                                // twenty rows.
                                list.add(OfferList.Body.MyList(bean.order_id, bean.order_name, bean.customer, bean.customer_phone, bean.service_address,
                                        bean.end_date, bean.trade_type, bean.service_type, bean.pricing))
                            }
                            // The adapter is built on the first successful response only; later
                            // responses reuse it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<OfferList.Body.MyList>(list, this@OfferActivity, R.layout.offer_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OfferList.Body.MyList, position: Int) {
                                        view_holder.setText(R.id.offer_title, "订单：" + item.order_name)
                                        view_holder.setText(R.id.offer_customer, item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.offer_address, item.service_address)
                                        view_holder.setText(R.id.offer_timer, item.end_date)
                                        // trade_type 0 shows a quote button with its click
                                        // handler. Any other value hides nothing but shows the
                                        // fixed price and the accept label, and drops the handler
                                        // that a reused row may still hold.
                                        if (item.trade_type == 0) {
                                            view_holder.setStatus(R.id.offer_money, View.GONE)
                                            view_holder.setText(R.id.offer_status, "去报价")
                                            view_holder.setClickListener(R.id.offer_status, object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    if (ClickUtils().isFastDoubleClick()) {
                                                        // is_complete is read at click time, so it reflects
                                                        // the latest response rather than the page this row
                                                        // came from.
                                                        if (is_complete == 0) {
                                                            startActivity<ASCA>()
                                                        } else {
                                                            if (item.service_type == 1) {//报价入户
                                                                startActivity<OfferDoorActivity>("order_id" to item.order_id)
                                                            } else {
                                                                startActivity<OfferMoneyActivity>("type" to item.trade_type, "pricing" to item.pricing, "order_id" to item.order_id)
                                                            }
                                                        }
                                                    }
                                                }
                                            })
                                        } else {
                                            view_holder.setText(R.id.offer_money, "订单费用" + item.pricing + "(一口价)")
                                            view_holder.setText(R.id.offer_status, "我要接单")
                                            view_holder.bind(R.id.offer_status).apply { setOnClickListener(null); isClickable = false }
                                            view_holder.setStatus(R.id.offer_money, View.VISIBLE)
                                        }
                                    }
                                }
                                findViewById<ListView>(R.id.offer_list).adapter = adapter
                            } else {
                                // Passes the same list object the adapter already holds, then
                                // refreshes the view.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Set after each success; the order_down view shows whenever the list
                            // has no rows.
                            findViewById<ListView>(R.id.offer_list).emptyView = findViewById(R.id.order_down)
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    // Paging state and the list stay unchanged, so the next scroll to the bottom
                    // retries the same page.
                    override fun Error(e: String?) {
                        loading = false
                        showToast("网络异常,请检查您的网络~")
                    }
                })
    }

    override fun setListener() {
        findViewById<ListView>(R.id.offer_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // position indexes the shared list directly; service_type 1 opens
                // OfferDetailActivity, and any other value opens OfferDetailsActivity.
                if (list[position].service_type == 1) {
                    startActivity<OfferDetailActivity>("key" to 1, "order_id" to list[position].order_id)
                } else {
                    startActivity<OfferDetailsActivity>("key" to 1, "order_id" to list[position].order_id)
                }
            }
        }
        findViewById<ListView>(R.id.offer_list).setOnScrollBottomListener(object : OnScrollBottom {
            // For example, with is_next 1 and loading false, the request for next_page starts;
            // with is_next 0 or a request in flight, nothing happens.
            override fun scroll() = if (is_next == 1 && !loading) {
                getMessage()
            } else {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the two subscribers from running after the activity is gone.
        EventBus.getDefault().unregister(this)
    }
}
