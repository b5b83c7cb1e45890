/*
 * Shows the user's paged transaction history, filtered by one of six categories picked from a
 * grid. getMessage is the single loader for both paths that change the list. A grid tap resets the
 * list and page, then reloads. Reaching the bottom of the list fetches the next page while is_next
 * is 1. Each successful response appends its date sections to list and sets is_next and page for
 * the following request.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.DetailedAdapter
import com.elvevia.elvevia.adapter.DetailedGridAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Bill
import com.elvevia.elvevia.bean.MyState
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener

/**
 * 账单详情
 */
class BillActivity : BaseActivity() {

    /**
     * Date sections gathered from every loaded page of the current category. DetailedAdapter is
     * built on this same instance, so the list is only cleared or appended to, never reassigned.
     */
    private val list = ArrayList<Bill.Body.timeList>()
    /**
     * Sent as the page parameter. Starts at "1", is reset to "1" on a category change, and is
     * replaced by next_page after each successful load.
     */
    private var page = "1"
    /**
     * Category key sent as the type parameter. It starts as "all", which matches the one grid cell
     * created selected.
     */
    private var type = "all"
    private var perference: SharedPreferences? = null
    /**
     * Read by the scroll-bottom listener: 1 loads another page, anything else shows the
     * end-of-list toast. It is 0 until the first successful response.
     */
    private var is_next = 0
    private var adapter2: DetailedGridAdapter? = null
    private var adapter: DetailedAdapter? = null

    override fun getLayout(): Int {
        return R.layout.bill_activity
    }

    override fun init() {
        showActionBar("数据统计", "")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        val grid = arrayListOf<MyState>(
                MyState("全部", "all", true),
                MyState("订单", "order", false),
                MyState("提现", "extract", false),
                MyState("分享金", "commission", false),
                MyState("保证金", "deposit", false),
                MyState("红包", "redpacket", false)
        )
        if (adapter2 == null) {
            adapter2 = DetailedGridAdapter(grid, this)
            findViewById<GridView>(R.id.count_grid).adapter = adapter2
        } else {
            adapter2?.notifyDataSetChanged()
        }
        getMessage(type)
        findViewById<GridView>(R.id.count_grid).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tap is handled only when isFastDoubleClick returns true; otherwise the
                // selection stays as it was.
                if (ClickUtils().isFastDoubleClick()) {
                    // Marks only the tapped cell selected and clears the rest. The reload runs
                    // inside the loop, but only for the tapped index.
                    for (i in 0 until grid.size) {
                        if (i == position) {
                            grid[i].state = true
                            type = grid[i].type
                            // Clearing and notifying first keeps the old category off screen while
                            // the new one loads. Resetting page makes the request start from the
                            // first page instead of continuing the old category's paging.
                            list.clear()
                            adapter?.notifyDataSetChanged()
                            page = "1"
                            getMessage(type)
                        } else {
                            grid[i].state = false
                        }
                    }
                    adapter2?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun getMessage(type: String) {
        val token = perference?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/tradingRecord")).putKeyCode("access_token", token!!)
                .putKeyCode("page", page).putKeyCode("type", type)
                .AskHead("m_api/User/tradingRecord", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val gson = Gson()
                        val body = gson.fromJson(content, Bill::class.java)
                        if (body.header.rspCode == 0) {
                            // 新一页首项日期与已有列表末项所显示的日期相同时不再重复显示日期
                            if (list.size == 0 || body.body.list.get(0).time != list.lastOrNull { it.time != "" }?.time) {

                            } else {
                                // Example: if the last entry in list that still shows a date has
                                // time T, and the new page's first section also has time T, that
                                // section's time becomes "". Its items then continue under the
                                // header already shown. lastOrNull skips entries that were blanked
                                // this way.
                                body.body.list.get(0).time = ""
                            }
                            for (i in body.body.list) {
                                list.add(Bill.Body.timeList(i.time, i.list))
                            }
                            if (adapter == null) {
                                adapter = DetailedAdapter(this@BillActivity, list)
                                findViewById<ListView>(R.id.count_list).adapter = adapter
                            } else {
                                adapter?.notifyDataSetChanged()
                            }
                            // is_next and page advance only on rspCode 0. After an error or any
                            // other code they keep their values, so the next scroll requests the
                            // same page again.
                            is_next = body.body.`is_next`
                            page = body.body.next_page.toString()
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            // 1002 shows the server's message, then sends the user to
                            // LoginActivity.
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    override fun setListener() {
        findViewById<ListView>(R.id.count_list).setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                if (is_next == 1) {
                    getMessage(type)
                } else {
                    showToast("没有更多账单了~")
                }
            }
        })
    }
}
