/*
 * Shows the income and expense records returned by the "Master/Cusers/tradingRecord" endpoint,
 * filtered by a category picked from a grid of five tabs. init builds the tab list, asks for "all"
 * first and attaches the grid click handler. Each click marks one tab selected and calls post with
 * that tab's type. post empties the shared list, shows the dialog, sends the stored access token
 * and the type, then refills the list on success. A response code of 1002 logs the user out and
 * moves to LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.detailed

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.adapter.DetailedAdapter
import com.elvevia.elvevia.base.adapter.DetailedGridAdapter
import com.elvevia.elvevia.base.bean.MyState
import com.elvevia.elvevia.base.bean.detailed
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.detailed_activity.*

// 收支明细
class DetailedActivity : BaseActivity() {

    // Created on the first successful response; it wraps the same list instance, so later refills
    // only need notifyDataSetChanged.
    private var adapter: DetailedAdapter? = null
    // Backing data for detailed_list; emptied at the start of every post and refilled in Success.
    private val list = ArrayList<detailed.Body>()
    private var adapter2: DetailedGridAdapter? = null
    // Shown when a request starts and hidden in both the Error and the Success callback.
    private var dialog: CustomDialog? = null
    // lateinit: assigned in init before post reads the token, and post would throw if it ran
    // first.
    private lateinit var perference: SharedPreferences

    // 初始化
    override fun init() {
        showActionBar("收支明细", "")
        // 设置顶部栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // Tab state captured by the click listener; the state flag of each MyState marks the
        // selected tab for DetailedGridAdapter.
        val grid = ArrayList<MyState>()
        // 拿到sharedperference
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog = CustomDialog(this, R.style.CustomDialog)
        // The first request uses "all", matching the tab created below with state true.
        post("all")
        grid.add(MyState("全部", "all", true))
        grid.add(MyState("订单", "order", false))
        grid.add(MyState("提现", "withdraw", false))
        grid.add(MyState("分享金", "commission", false))
        grid.add(MyState("保证金", "deposit", false))
        if (adapter2 == null) {
            adapter2 = DetailedGridAdapter(grid, this)
            detailed_drid.adapter = adapter2
        } else {
            adapter2?.notifyDataSetChanged()
        }

        detailed_drid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                // One tab ends up selected: clicking position 2 sets "withdraw" to true, posts
                // "withdraw" and clears the other four flags.
                for (i in 0 until grid.size) {
                    if (i == position) {
                        grid[i].state = true
                        post(grid[i].type)
                    } else {
                        grid[i].state = false
                    }
                }
                adapter2?.notifyDataSetChanged()
            }
        }

    }

    private fun post(str: String) {
        // Emptying the list before the request keeps records of the previous type off screen while
        // waiting, and lets the empty view set in setListener appear.
        list.clear()
        adapter?.notifyDataSetChanged()
        // An empty string is sent when no token is stored.
        val access_token = perference.getString("access_token", "")
        // The "sec" header carries the setMD5 value of the same path that AskHead is called with.
        val md5 = HttpUtil.setMD5("Master/Cusers/tradingRecord")
        dialog?.show()
        HttpUtil
                .putHead("sec", md5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("type", str)
                .AskHead(
                        "Master/Cusers/tradingRecord",
                        object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                dialog?.hide()
                                showToast("服务器繁忙，请稍后再试~~")
                            }

                            override fun Success(content: String?) {
                                dialog?.hide()
                                val body = Gson().fromJson(content, detailed::class.java)
                                // Code 0 fills the list, 1002 logs out, and any other code only
                                // shows the server message.
                                if (body.header.rspCode == 0) {
                                    for (i in body.body) {
                                        // Each record group is copied into the existing list
                                        // rather than replacing it, so the adapter keeps its
                                        // reference.
                                        list.add(detailed.Body(i.time, i.list))
                                    }
                                    if (adapter == null) {
                                        adapter = DetailedAdapter(this@DetailedActivity, list)
                                        detailed_list.adapter = adapter
                                    } else {
                                        adapter?.notifyDataSetChanged()
                                    }
                                } else if (body.header.rspCode == 1002) {
                                    showToast(body.header.rspMsg)
                                    // Login state is cleared before LoginActivity opens and this
                                    // screen finishes.
                                    LoginUtil.setLogin(false)
                                    skip(LoginActivity::class.java)
                                    finish()
                                } else
                                    showToast(body.header.rspMsg)
                            }
                        }
                )
    }

    override fun getLayout(): Int {
        return R.layout.detailed_activity
    }

    override fun setListener() {
        // detailed_down is shown whenever the list has no items, for example after a clear or an
        // empty response.
        detailed_list.emptyView = detailed_down
    }
}
