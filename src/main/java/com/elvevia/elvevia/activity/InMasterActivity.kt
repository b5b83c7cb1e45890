/*
 * Shows a paged list fetched from the m_api/User/inviteManage_eml endpoint inside a
 * pull-to-refresh layout with a RecyclerView. The `page` counter, the `list` and a lazily built
 * `adapter` are shared by the network callback and both refresh listeners. getMessage requests the
 * current page, parses the reply with Gson and appends its rows to `list`, then creates or
 * notifies the adapter. Pull-to-refresh empties the list and resets the page to 1 before fetching.
 * Load-more fetches whatever `next_page` the last reply returned.
 */
package com.elvevia.elvevia.activity

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.elvevia.elvevia.App
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyRecyclerViewAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.inMasterBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import kotlinx.android.synthetic.main.activity_in_master.*

class InMasterActivity : BaseActivity() {
    // Starts at 1 and is replaced by the server's next_page after a successful reply; only
    // pull-to-refresh resets it.
    private var page = 1
    // Backs the adapter directly and only grows between refreshes, so each load-more appends one
    // more page to the rows already shown.
    val list=ArrayList<inMasterBean.Body.In>()
    // Stays null until the first successful reply that leaves the list non-empty.
    var adapter:MyRecyclerViewAdapter<inMasterBean.Body.In>?=null
    override fun getLayout(): Int {
        return R.layout.activity_in_master
    }

    override fun init() {
        showActionBar("邀请记录","")
        getMessage()

    }

    fun getMessage() {
        // The sec header is HttpUtil.setMD5 of the same path passed to AskHead. The page number is
        // sent as a string and type is fixed at "0".
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/inviteManage_eml"))
            .putKeyCode("access_token",App.access_token)
            .putKeyCode("page",page.toString())
            .putKeyCode("type","0")
            .AskHead("m_api/User/inviteManage_eml",object:HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                // Stops both spinners because this callback cannot tell whether a refresh or a
                // load-more started it. Page and list are left unchanged, so the next attempt asks
                // for the same page again.
                view_smartLayout.finishRefresh()
                view_smartLayout.finishLoadMore()
                showToast("网络连接失败~请检查您的网络~~")
            }

            override fun Success(content: String?) {
                val body=Gson().fromJson(content,inMasterBean::class.java)
                view_smartLayout.finishRefresh()
                view_smartLayout.finishLoadMore()
                when(body.header.rspCode){
                    0->{
                        for(b in body.body.list){
                            // Each row is copied into a new In holding only name, realname and
                            // gold.
                            list.add(inMasterBean.Body.In(b.name,b.realname,b.gold))
                        }
                        // Tests the whole accumulated list, not just this reply. If page 2 returns
                        // nothing while 10 rows are already loaded, the rows stay visible and page
                        // still advances. The empty image appears only when nothing has been
                        // loaded.
                        if(list.size>0) {
                            page = body.body.next_page
                            if (adapter==null) {
                                adapter=object : MyRecyclerViewAdapter<inMasterBean.Body.In>(
                                    list,
                                    this@InMasterActivity,
                                    R.layout.item_bisrank
                                ) {
                                    override fun initialise(view_holder: ViewHolder, item: inMasterBean.Body.In, position: Int) {
                                        view_holder.setText(R.id.item_bisrank_lv, item.name)
                                        // realname 0 gives red text and 1 gives green. Any other
                                        // value sets neither text nor colour, so a recycled view
                                        // keeps its previous phone label.
                                        when(item.realname){
                                            0->{ view_holder.settextcolor(R.id.item_bisrank_phone,resources.getColor(R.color.red))
                                                view_holder.setText(R.id.item_bisrank_phone, "未实名")}
                                            1->{                                         view_holder.setText(R.id.item_bisrank_phone, "已实名")
                                                view_holder.settextcolor(R.id.item_bisrank_phone,resources.getColor(R.color.home_green))
                                            }
                                        }

                                        view_holder.setText(R.id.item_bisrank_money, item.gold)
                                    }
                                }
                                view_smartRecyView.layoutManager = LinearLayoutManager(this@InMasterActivity)
                                view_smartRecyView.adapter = adapter
                            }else{
                                // Later pages redraw the whole list, not just the appended range.
                                adapter!!.notifyDataSetChanged()
                            }
                            if (view_smartLayout.isRefreshing) {
                                view_smartLayout.finishRefresh()
                            }
                            if (view_smartLayout.isLoading) {
                                view_smartLayout.finishLoadMore()
                            }
                            // Load-more stays enabled only while the server reports is_next as
                            // non-zero.
                            view_smartLayout.setEnableLoadMore(body.body.is_next!=0)
                            view_smartImage.visibility = View.GONE
                            view_smartLayout.visibility = View.VISIBLE
                        }else{
                            view_smartImage.visibility=View.VISIBLE
                            view_smartLayout.visibility=View.GONE
                        }
                    }
                    // Codes 100 and 401 swap the list for the empty image and toast the server
                    // message. Code 1002 only toasts, and any other code changes nothing beyond
                    // the stopped spinners.
                    100->{
                        view_smartImage.visibility=View.VISIBLE
                        view_smartLayout.visibility=View.GONE
                        showToast(body.header.rspMsg)
                    }
                    401->{
                        view_smartImage.visibility=View.VISIBLE
                        view_smartLayout.visibility=View.GONE
                        showToast(body.header.rspMsg)
                    }
                    1002->{
                        showToast(body.header.rspMsg)
                    }
                }
            }

        })
    }

    override fun setListener() {
        view_smartLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getMessage()
            }
        })
        view_smartLayout.setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing and notifying before the request removes old rows at once, so a failed
                // refresh leaves the list empty.
                list.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                getMessage()
            }
        })

    }
}
