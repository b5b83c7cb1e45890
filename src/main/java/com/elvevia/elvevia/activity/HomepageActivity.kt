/*
 * Builds the user's home page from two requests that init starts one after the other.
 * m_api/User/userHome fills the profile lines and impression tags, and
 * m_api/Order/servicePromise_v2 fills a RecyclerView of service promises. Each request sends the
 * access token from the "login" preferences plus a sec header derived from its own path. Each
 * Success callback branches on header.rspCode the same way: 0 fills views, 401 shows the server
 * message, 1002 shows it and opens LoginActivity, and anything else shows a fixed toast. The two
 * callbacks write to separate views.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import co.lujun.androidtagview.TagContainerLayout
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseRecyclerAdapter
import com.elvevia.elvevia.bean.Homepage
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder

/**
 * 用户主页
 * */
class HomepageActivity : BaseActivity() {

    /**
     * Assigned in init before getMessage runs, which dereferences it with !!.
     */
    private var perference: SharedPreferences? = null
    /**
     * Stays null until the promise request succeeds; each success replaces it with a new adapter.
     */
    var adapter: BaseRecyclerAdapter<String>? = null

    override fun getLayout() = R.layout.homepager_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("个人主页", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        //网络请求获取主页数据
        getMessage()
        // getPromise reads the token from preferences on its own, so it does not rely on
        // perference.
        getPromise()
    }

    /**
     * 获取服务保证
     * */
    private fun getPromise() {
        // Reads the token straight from the "login" preferences rather than the field; a missing
        // token is sent as the empty default.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
                .putKeyCode("access_token", getSharedPreferences("login", Context.MODE_PRIVATE).getString("access_token", ""))
                .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // Any failure reported through Error shows a fixed network toast and
                        // leaves the list empty.
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // Gson maps the raw reply onto Promise, and header.rspCode then picks the
                        // branch.
                        val body = Gson().fromJson(content, Promise::class.java)
                        if (body.header.rspCode == 0) {
                            //设置数据
                            val closelist = ArrayList<String>()
                            // Keeps only each promise's content text in server order, e.g. two
                            // promises become a two-row list.
                            for (it in body.body.promise_list) {
                                closelist.add(it.content)
                            }
                            // Each row inflates close_item and writes its string into close_text.
                            adapter = object : BaseRecyclerAdapter<String>(this@HomepageActivity, closelist, R.layout.close_item) {
                                override fun initialise(holder: ViewHolder, item: String, position: Int) {
                                    holder.setText(R.id.close_text, item)
                                }
                            }
                            // A LinearLayoutManager lists the promises one per row before the
                            // adapter is attached.
                            findViewById<RecyclerView>(R.id.pager_tag_list).layoutManager = LinearLayoutManager(this@HomepageActivity)
                            findViewById<RecyclerView>(R.id.pager_tag_list).adapter = adapter
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            // 1002 shows the server's message and then calls skip with
                            // LoginActivity.
                            skip(LoginActivity::class.java)
                        } else {
                            // Any other code gets a fixed busy-server toast.
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    private fun getMessage() {
        // The !! relies on init having assigned perference first; a missing token still yields the
        // empty default.
        val string = perference?.getString("access_token", "")!!
        // Declared outside the callback and filled only when impressions exist, then handed to the
        // tag layout.
        val taglist = ArrayList<String>()
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userHome"))
                .putKeyCode("access_token", string)
                .AskHead("m_api/User/userHome", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // Gson maps the raw reply onto Homepage, and header.rspCode picks the
                        // branch.
                        val body = Gson().fromJson(content, Homepage::class.java)
                        if (body.header.rspCode == 0) {
                            //设置数据
                            findViewById<TextView>(R.id.pager_name).text = "姓名：" + body.body.userInfo.userName
                            findViewById<TextView>(R.id.pager_age).text = "年龄：" + body.body.userInfo.age
                            findViewById<TextView>(R.id.pager_sex).text = "性别：" + body.body.userInfo.sex
                            findViewById<TextView>(R.id.pager_location).text = "所在地：" + body.body.userInfo.location
                            findViewById<TextView>(R.id.pager_serviceName).text = "服务类目：" + body.body.userInfo.serviceName
                            findViewById<TextView>(R.id.pager_serviceCity).text = "服务城市：" + body.body.userInfo.serviceCity
                            findViewById<TextView>(R.id.pager_serviceArea).text = "服务区域：" + body.body.userInfo.serviceArea
                            // An empty impression list makes pager_Impression visible and sets no
                            // tags. Otherwise each tag_name becomes a tag in pager_tag, in server
                            // order.
                            if (body.body.userInfo.employersImpression.isEmpty()) {
                                findViewById<TextView>(R.id.pager_Impression).visibility = View.VISIBLE
                            } else {
                                for (item in body.body.userInfo.employersImpression) {
                                    taglist.add(item.tag_name)
                                }
                                findViewById<TagContainerLayout>(R.id.pager_tag).setTags(taglist)
                            }

                        } else if (body.header.rspCode == 401) {
                            // 401 only shows the server's message and keeps the user on this page.
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            // After showing the 1002 message, skip opens LoginActivity.
                            skip(LoginActivity::class.java)
                        } else {
                            // Any other code gets a fixed connection-failure toast.
                            showToast("服务器连接失败~")
                        }
                    }
                })
    }

    /**
     * Nothing to register; all view content is set from the two request callbacks.
     */
    override fun setListener() {
    }
}
