/*
 * Shows a paged list of gold records (type "1") from "m_api/User/user_gold" in a RecyclerView
 * inside a SmartRefreshLayout. getMessage requests the current page and appends the results to
 * list. On success it moves page to the server's next_page and enables load-more only while
 * is_next is 1. Pull-to-refresh clears list, resets page to 1 and fetches again, while load-more
 * simply fetches the current page. A placeholder image replaces the refresh layout when there is
 * nothing to show or the server reports code 100 or 401. The companion object caches one instance
 * and hands it out through get().
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.elvevia.elvevia.App
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.base.BaseRecyclerAdapter
import com.elvevia.elvevia.bean.ExpendBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class ExpendFragment : BaseFragment() {

    /**
     * Next page to request. It starts at 1, takes next_page after each success with a non-empty
     * list, and returns to 1 on refresh.
     */
    var page = 1
    /**
     * Accumulates rows across pages. The adapter holds this same instance, so notifyDataSetChanged
     * is enough to show appended rows.
     */
    val list = ArrayList<ExpendBean.Body.Date>()
    var adapter: BaseRecyclerAdapter<ExpendBean.Body.Date>? = null

    override fun getLayout(): Int {
        return R.layout.view_smartrefresh
    }

    override fun init() {
        getMessage()
    }

    private fun getMessage() {
        // The "sec" header is the MD5 of the endpoint path. The token comes from App.access_token
        // rather than from preferences.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/user_gold"))
            .putKeyCode("access_token", App.access_token)
            .putKeyCode("page", page.toString())
            .putKeyCode("type", "1")
            .AskHead("m_api/User/user_gold", object : HttpUtil.OnDataListener {
                // Ends both the refresh and load-more animations so the layout does not stay
                // spinning after a failed request.
                override fun Error(e: String?) {
                    showToast("网络连接失败~请检查您的网络~")
                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                }

                override fun Success(content: String?) {
                    val bean = Gson().fromJson(content, ExpendBean::class.java)
                    when (bean.header.rspCode) {
                        0 -> {
                            for (it in bean.body.list) {
                                list.add(ExpendBean.Body.Date(it.gold_remark, it.gold_addtime, it.gold_num))
                            }
                            // This tests the accumulated list, not the current page. If page 1
                            // gave 10 rows and page 2 gives none, size is 10, so this branch still
                            // runs and page still advances.
                            if (list.size > 0) {
                                page = bean.body.next_page
                                // Created on the first non-empty result. The layout manager is
                                // also set only at that point.
                                if (adapter == null) {
                                    adapter = object : BaseRecyclerAdapter<ExpendBean.Body.Date>(
                                        activity as Context,
                                        list,
                                        R.layout.item_gold
                                    ) {
                                        override fun initialise(
                                            view_holder: ViewHolder,
                                            item: ExpendBean.Body.Date,
                                            position: Int
                                        ) {
                                            view_holder.setText(R.id.item_gold_name, item.gold_remark)
                                            view_holder.setText(R.id.item_gold_time, item.gold_addtime)
                                            // Amounts are shown as spent. For example, gold_num
                                            // "20" is displayed as "-20".
                                            view_holder.setText(R.id.item_gold_money, "-" + item.gold_num)
                                        }
                                    }
                                    view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).layoutManager =
                                        LinearLayoutManager(activity as Context)
                                    view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).adapter = adapter!!
                                } else {
                                    adapter!!.notifyDataSetChanged()
                                }
                                // Only the animation that is actually running is finished.
                                if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isRefreshing) {
                                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                                }
                                if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isLoading) {
                                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                                }
                                // Any is_next other than 1 turns load-more off, so no further
                                // pages are requested until a refresh.
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setEnableLoadMore(bean.body.is_next == 1)
                                view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.GONE
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.VISIBLE
                            } else {
                                // Nothing has accumulated, so the placeholder image takes the
                                // refresh layout's place.
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                                view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                            }
                        }
                        // Codes 100 and 401 are handled the same way: the server message, stopped
                        // animations and the placeholder. An rspCode matching no branch changes
                        // nothing.
                        100 -> {
                            showToast(bean.header.rspMsg)
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                        }
                        401 -> {
                            showToast(bean.header.rspMsg)
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                        }
                        // Shows the message and opens LoginActivity without touching the refresh
                        // layout.
                        1002 -> {
                            showToast(bean.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }
                    }
                }
            })
    }

    override fun setListener() {
        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Reuses the page already advanced by the last success.
                getMessage()
            }
        })
        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Clearing and notifying before the request empties the screen at once. Resetting
                // page makes the request start from the first page again.
                list.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                getMessage()
            }

        })
    }

    companion object {
        /**
         * Cached fragment returned by get(). It is null until the first call.
         */
        private var instance: ExpendFragment? = null
        private fun setInstance(fragment: ExpendFragment) {
            instance = fragment
        }

        private fun getInstance(): ExpendFragment? {
            if (instance == null) {
                instance = ExpendFragment()
            }
            return instance
        }

        /**
         * Synchronized on the companion object, so concurrent first calls cannot create two
         * fragments. Every caller shares the one cached instance.
         */
        @Synchronized
        fun get(): ExpendFragment {
            return getInstance()!!
        }
    }
}
