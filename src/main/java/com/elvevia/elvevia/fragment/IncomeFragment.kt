/*
 * Shows the user's gold records, fetched page by page from the m_api/User/user_gold endpoint, in a
 * pull-to-refresh list. init makes the first getMessage call. A refresh clears the shared list,
 * resets page to 1 and fetches again. A load-more fetches with the page stored by the last
 * success. Each response's rspCode decides whether rows are appended and shown, the empty image is
 * shown, or the user is sent to LoginActivity.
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
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.base.BaseRecyclerAdapter
import com.elvevia.elvevia.bean.ExpendBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class IncomeFragment : BaseFragment() {
    /**
     * Stays null until the first non-empty result, so its null check tells whether the
     * RecyclerView has been wired up yet.
     */
    var adapter: BaseRecyclerAdapter<ExpendBean.Body.Date>?=null
    /**
     * Collects rows across pages; the adapter holds this same list, so adding rows and notifying
     * is enough to redraw.
     */
    val list = ArrayList<ExpendBean.Body.Date>()
    /**
     * Page number sent with the next request, replaced by next_page after each non-empty success.
     */
    var page = 1
    override fun getLayout(): Int = R.layout.view_smartrefresh

    companion object {
        private var instance: IncomeFragment ?= null

        private fun setInstance(fragment: IncomeFragment) {
            instance = fragment
        }

        private fun getInstance(): IncomeFragment? {
            if (instance == null)
                instance = IncomeFragment()
            return instance
        }

        @Synchronized
        fun get(): IncomeFragment = getInstance()!!
    }

    override fun init() {
        getMessage()
    }
    private fun getMessage(){
        // The sec header is the MD5 of the endpoint path, and type is always sent as "0".
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/user_gold"))
                .putKeyCode("access_token", App.access_token)
                .putKeyCode("page", page.toString())
                .putKeyCode("type","0")
                .AskHead("m_api/User/user_gold",object : HttpUtil.OnDataListener{
            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, ExpendBean::class.java)
                when(bean.header.rspCode){
                    0 ->{
                        bean.body.list.forEach {
                            // Copies only the remark, time and amount of each entry into a new row
                            // object.
                            list.add(ExpendBean.Body.Date(it.gold_remark,it.gold_addtime,it.gold_num))
                        }
                        // Tests the accumulated list, not this page, so an empty later page still
                        // keeps earlier rows visible.
                        if (list.size>0){
                        page =bean.body.next_page
                        if (adapter==null){
                            adapter = object : BaseRecyclerAdapter<ExpendBean.Body.Date>(activity!!,list,R.layout.item_gold){
                                override fun initialise(view_holder: ViewHolder, item: ExpendBean.Body.Date, position: Int) {
                                    view_holder.setText(R.id.item_gold_name,item.gold_remark)
                                    view_holder.setText(R.id.item_gold_time,item.gold_addtime)
                                    // Prefixes the amount with a plus sign, so a gold_num of 5
                                    // shows as +5.
                                    view_holder.setText(R.id.item_gold_money,"+"+item.gold_num)
                                }
                            }
                            // The layout manager is set before the adapter; later pages only call
                            // notifyDataSetChanged.
                            view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).layoutManager = LinearLayoutManager(activity)
                            view_layout.findViewById<RecyclerView>(R.id.view_smartRecyView).adapter = adapter!!
                        }else{
                            adapter!!.notifyDataSetChanged()
                        }
                        // Finishes only the indicator that is currently running, whether it came
                        // from a refresh or from a load-more.
                        if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isRefreshing)
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                        if (view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).isLoading)
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                        view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.GONE
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.VISIBLE
                        // Load-more stays enabled only while is_next equals 1, so the last page
                        // turns it off.
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setEnableLoadMore(bean.body.is_next == 1)
                        }else{
                            // Nothing has loaded at all, so the list is hidden and the empty image
                            // is shown instead.
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                            view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                            view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                        }
                    }
                    // Codes 100 and 401 get the same handling: show the message, stop both
                    // indicators and show the empty image.
                    100 ->{
                        showToast(bean.header.rspMsg)
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                        view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                    }
                    401 ->{
                        showToast(bean.header.rspMsg)
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
                        view_layout.findViewById<ImageView>(R.id.view_smartImage).visibility = View.VISIBLE
                        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).visibility = View.GONE
                    }
                    // Code 1002 opens LoginActivity without changing the list's indicators or
                    // visibility.
                    1002 ->{
                        showToast(bean.header.rspMsg)
                        skip(LoginActivity::class.java)
                    }
                }
            }

            // A network failure stops both indicators but leaves the current rows and visibility
            // as they were.
            override fun Error(e: String?) {
                showToast("网络连接失败~请检查您的网络~")
                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishRefresh()
                view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).finishLoadMore()
            }
        })
    }

    override fun setListener() {
        // Requests the page saved by the last successful response.
        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setOnLoadMoreListener {
            getMessage()
        }
        view_layout.findViewById<SmartRefreshLayout>(R.id.view_smartLayout).setOnRefreshListener {
            // The old rows are cleared and the adapter notified before page is reset to 1, so the
            // fresh first page is not added after them.
            list.clear()
            adapter?.notifyDataSetChanged()
            page = 1
            getMessage()
        }
    }

}
