/*
 * Loads the invite ranking (type "1") from the same inviteManage_cml endpoint and lists each
 * entry's index, phone and amount in a RecyclerView inside a SmartRefreshLayout. init makes the
 * first request. Replies append to a fragment-owned list and advance page. The adapter is created
 * on the first non-empty reply and notified afterwards. The refresh layout and an empty-state
 * image swap visibility according to the result code. One instance is handed out through the
 * companion object.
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

class BisRankFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_bisrank
    override fun init() {
        getMessage()
    }

    /**
     * The signature header hashes the endpoint path. Only the type field, "1", differs from the
     * invite-record request.
     */
    fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/inviteManage_cml"))
            .putKeyCode("access_token", App.access_token)
            .putKeyCode("page", page.toString())
            .putKeyCode("type", "1")
            .AskHead("m_api/User/inviteManage_cml", object :
                HttpUtil.OnDataListener {
                // Network failure shows a fixed toast and leaves all state unchanged.
                override fun Error(e: String?) {
                    showToast("网络连接失败~请检查您的网络~~")
                }

                override fun Success(content: String?) {
                    // The parsed header's rspCode selects the branch. An unlisted code does
                    // nothing.
                    val dataBean = Gson().fromJson(content, BisInvitionBean::class.java)
                    when (dataBean.header.rspCode) {
                        0 -> {
                            // Rank entries come from invite_rank, not invite_list, and are added
                            // to the end of the list.
                            dataBean.body.invite_rank.forEach {
                                list.add(
                                    BisInvitionBean.Body.Rank(
                                        index = it.index,
                                        invitee_phone = it.invitee_phone,
                                        amount = it.amount
                                    )
                                )
                            }
                        // The size check covers all pages loaded so far, so an empty later page
                        // keeps earlier rows on screen.
                        if (list.size > 0) {
                            // The following request asks for the page the server named, e.g. 3
                            // after page 2.
                            page = dataBean.body.next_page
                            // Created once and handed the list itself. A reply that arrives while
                            // detached still grows list and page, and the adapter is built later
                            // over all of it.
                            if (adapter == null) {
                                // Nothing is built if the fragment is no longer attached when the
                                // response arrives.
                                val currentActivity = activity ?: return
                                adapter = object : MyRecyclerViewAdapter<BisInvitionBean.Body.Rank>(
                                    list,
                                    currentActivity,
                                    R.layout.item_bisrank
                                ) {
                                    override fun initialise(
                                        view_holder: ViewHolder,
                                        item: BisInvitionBean.Body.Rank,
                                        position: Int
                                    ) {
                                        // index is converted to text for display, and phone and
                                        // amount are shown as received, with no suffix.
                                        view_holder.setText(R.id.item_bisrank_lv, item.index.toString())
                                        view_holder.setText(R.id.item_bisrank_phone, (item.invitee_phone))
                                        view_holder.setText(R.id.item_bisrank_money, (item.amount))
                                    }
                                }
                                view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).layoutManager =
                                    LinearLayoutManager(activity)
                                view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).adapter = adapter
                            } else {
                                // Because the adapter holds this list, a notify is enough after
                                // appending.
                                adapter!!.notifyDataSetChanged()
                            }
                            // Whichever refresh or load-more triggered the call has its animation
                            // stopped here.
                            if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isRefreshing) {
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                            }
                            if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isLoading) {
                                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                            }
                            // Load-more is enabled while is_next is nonzero and disabled once it
                            // is 0.
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isEnableLoadMore = dataBean.body.is_next != 0
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.GONE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.VISIBLE
                        } else {
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                        }
                }
                        // Codes 100 and 401 both show the empty image, hide the list and toast
                        // rspMsg.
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
                        // Code 1002 toasts without touching the views.
                        1002 -> showToast(dataBean.header.rspMsg)
                    }
                }
            })
    }


    override fun setListener() {
    }

    /**
     * page begins at 1. list is shared with the adapter, which is null until first built.
     */
    private var page = 1
    private val list = ArrayList<BisInvitionBean.Body.Rank>()
    private var adapter: MyRecyclerViewAdapter<BisInvitionBean.Body.Rank>? = null

    companion object {
        private var instance: BisRankFragment? = null
        private fun setInstance(fragment: BisRankFragment) {
            instance = fragment
        }

        private fun getInstance(): BisRankFragment? {
            if (instance == null) {
                instance = BisRankFragment()
            }
            return instance
        }

        /**
         * Synchronized on the companion, so concurrent callers get the same lazily created
         * instance.
         */
        @Synchronized
        fun get(): BisRankFragment {
            return getInstance()!!
        }
    }
}
