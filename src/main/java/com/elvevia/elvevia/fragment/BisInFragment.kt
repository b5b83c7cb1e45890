/*
 * Loads the user's invite records (type "0") from the inviteManage_cml endpoint page by page and
 * shows them in a RecyclerView inside a SmartRefreshLayout, switching to an empty-state image when
 * there is nothing to show. init sends the first request. Each successful reply appends to a list
 * the fragment keeps for its whole life, moves page to the server's next_page, and either builds
 * the adapter or refreshes it. A companion object hands out one shared instance.
 */
package com.elvevia.elvevia.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.elvevia.elvevia.App
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyRecyclerViewAdapter
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.BisInvitionBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class BisInFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_bisin
    override fun init() {
        getMessage()
    }

    /**
     * The "sec" header is the MD5 of the endpoint path, and the token, page and type "0" go as
     * fields. The reply arrives through the listener, so all view updates happen in its two
     * callbacks.
     */
    fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/inviteManage_cml"))
            .putKeyCode("access_token", App.access_token)
            .putKeyCode("page", page.toString())
            .putKeyCode("type", "0")
            .AskHead("m_api/User/inviteManage_cml", object :
                HttpUtil.OnDataListener {
                // A failed request only shows a fixed toast, and list, page and views stay as they
                // were.
                override fun Error(e: String?) {
                    showToast("网络连接失败~请检查您的网络~~")
                }

                override fun Success(content: String?) {
                    // rspCode picks the branch. Codes other than 0, 100, 401 and 1002 change
                    // nothing.
                    val dataBean = Gson().fromJson(content, BisInvitionBean::class.java)
                    when (dataBean.header.rspCode) {
                        0 -> {
                            // Entries are appended, never replaced, so pages accumulate in the
                            // same list.
                            dataBean.body.invite_list.forEach {
                                list.add(
                                    BisInvitionBean.Body.Invite(
                                        invitee_phone = it.invitee_phone,
                                        total_amount = it.total_amount,
                                        invitee_xf = it.invitee_xf
                                    )
                                )
                            }
                            // This tests the accumulated list, not this page: if page 1 brought 10
                            // entries and page 2 brings none, the list stays visible.
                            if (list.size > 0) {
                                page = dataBean.body.next_page
                                // The adapter is built once, over the list object itself. If the
                                // fragment was detached, list and page are already updated while
                                // adapter stays null, so the next non-empty reply builds it over
                                // everything loaded.
                                if (adapter == null) {
                                    // Nothing is built if the response arrives after the fragment
                                    // is detached.
                                    val currentActivity = activity ?: return
                                    adapter = object : MyRecyclerViewAdapter<BisInvitionBean.Body.Invite>(
                                        list,
                                        currentActivity,
                                        R.layout.item_bisrank
                                    ) {
                                        override fun initialise(
                                            view_holder: ViewHolder,
                                            item: BisInvitionBean.Body.Invite,
                                            position: Int
                                        ) {
                                            // invitee_xf and total_amount get a 元 suffix, so an
                                            // invitee_xf of 12.5 reads "12.5元".
                                            view_holder.setText(R.id.item_bisrank_lv, item.invitee_phone)
                                            view_holder.setText(R.id.item_bisrank_phone, "${item.invitee_xf}元")
                                            view_holder.setText(R.id.item_bisrank_money, "${item.total_amount}元")
                                        }
                                    }
                                    view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).layoutManager =
                                        LinearLayoutManager(activity)
                                    view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).adapter = adapter
                                } else {
                                    // The adapter shares the list, so notifying it shows the
                                    // entries just appended.
                                    adapter!!.notifyDataSetChanged()
                                }
                                // This ends whichever pull-to-refresh or load-more animation
                                // started this request.
                                if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isRefreshing) {
                                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                                }
                                if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isLoading) {
                                    view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                                }
                                // For example, is_next 1 keeps load-more on and 0 turns it off
                                // after the last page.
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isEnableLoadMore = dataBean.body.is_next != 0
                                view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.GONE
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.VISIBLE
                            } else {
                                view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                            }
                        }
                        // Codes 100 and 401 hide the list, show the empty image and toast the
                        // server's message. Code 1002 only toasts.
                        100 -> {
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                            showToast(dataBean.header.rspMsg)
                        }
                        401 -> {
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                            showToast(dataBean.header.rspMsg)
                        }
                        1002 -> showToast(dataBean.header.rspMsg)
                    }
                }
            })
    }


    override fun setListener() {
    }

    /**
     * page starts at 1 and is sent as text. adapter stays null until the first non-empty reply.
     */
    private var page = 1
    private val list = ArrayList<BisInvitionBean.Body.Invite>()
    private var adapter: MyRecyclerViewAdapter<BisInvitionBean.Body.Invite>? = null

    /**
     * get returns one instance kept in the companion and creates it on first call. getInstance
     * sets instance before returning it.
     */
    companion object {
        private var instance: BisInFragment? = null
        private fun setInstance(fragment: BisInFragment) {
            instance = fragment
        }

        private fun getInstance(): BisInFragment? {
            if (instance == null) {
                instance = BisInFragment()
            }
            return instance
        }

        @Synchronized
        fun get(): BisInFragment {
            return getInstance()!!
        }
    }
}
