/*
 * Shows a paged list of system messages from a remote endpoint and marks a message read when it is
 * tapped. init reads the stored access token, resets the paging state and calls get. get requests
 * one page, appends the parsed rows to the shared list, builds the adapter on the first success or
 * refreshes it after that, and sets a scroll-to-bottom listener that asks for the next page.
 * setListener sets the empty view and an item click that sends a read request and, on success,
 * updates that row in the same list.
 */
package com.elvevia.elvevia.base.activity.main.system

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.Systemnew
import com.elvevia.elvevia.base.bean.SystemnewList
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.OnScrollBottom
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.setOnScrollBottomListener
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog

class SystemNewActivity : BaseActivity(){
    /**
     * Built on the first successful page, so later pages only refresh it; it holds the same list
     * the click handler indexes into.
     */
    var adapter: HomeBaseAdapter<SystemnewList> ?= null
    var dialog: CustomDialog? = null
    /**
     * Page number sent as pageIndex; starts at 1 and is later taken from the pageIndex the server
     * returns.
     */
    var Index:Int = 1
    /**
     * Empty when no token is stored; every request in this screen sends this value.
     */
    var access_token:String= ""
    private lateinit var perference: SharedPreferences
    /**
     * Collects rows across all loaded pages, and click positions index straight into it, so its
     * order must match what the adapter shows.
     */
    private val list = ArrayList<SystemnewList>()
    override fun getLayout(): Int {
        return R.layout.newes_activity
    }

    override fun init() {
        showActionBar("系统消息", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Activity.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        dialog = CustomDialog(this,
                R.style.CustomDialog)
        // Clearing the list and resetting Index before the first request keeps a repeated init
        // from adding to old rows.
        list.clear()
        Index = 1
        get()
    }
    fun get(){
        // The sec header is derived from the same endpoint path the request goes to.
        var code = HttpUtil.setMD5("Master/Cmessage/getSysMessageList")
        dialog?.show()
        HttpUtil.putHead("sec", code)
                .putKeyCode("access_token", access_token)
                .putKeyCode("pageIndex", Index.toString()+"")
                .AskHead("Master/Cmessage/getSysMessageList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // The loading dialog is hidden on both the error and the success paths.
                        dialog?.hide()
                        showToast("系统繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson(content, Systemnew::class.java)
                        when(bean.header.rspCode){
                            0 ->{
                                val data = bean.body
                                // Each message is copied into a new row at the end of the list, so
                                // pages stack in the order they load.
                                for(i in data.messageList)
                                {
                                    list.add(SystemnewList(i.messageId,i.orderId,i.orderStatus,i.title,i.content,i.isRead,i.createTime))
                                }
                                if(adapter==null)
                                {
                                    adapter = object : HomeBaseAdapter<SystemnewList>(list, this@SystemNewActivity, R.layout.systemnew_item) {
                                        override fun initialise(view_holder: ViewHolder, item: SystemnewList, position: Int) {
                                            view_holder.setText(R.id.system_title,item.title)
                                            view_holder.setText(R.id.system_timer,item.createTime)
                                            view_holder.setText(R.id.system_content,item.content)
                                        }
                                    }
                                    val new_list = findViewById<ListView>(R.id.new_list)
                                    new_list.adapter=adapter
                                }
                                else{
                                    // Later pages reuse the existing adapter and only tell it the
                                    // data changed.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                                // Load the next page when the list is scrolled to the bottom
                                findViewById<ListView>(R.id.new_list).setOnScrollBottomListener(object :
                                        OnScrollBottom {
                                    // isNext 0 means the server reports no more pages. For
                                    // example, if a response has isNext 1 and pageIndex 2,
                                    // scrolling to the bottom sends pageIndex 2 and appends that
                                    // page.
                                    override fun scroll() {
                                        if (data.isNext == 0) showToast("没有更多消息呦~~") else {
                                            Index = data.pageIndex
                                            get()
                                        }
                                    }
                                })
                            }
                            // A 401 only shows the server's message and leaves the list as it is.
                            401 ->
                            {
                                showToast(bean.header.rspMsg)
                            }
                            // 1002 marks the user logged out, opens the login screen and finishes
                            // this activity so Back does not return here.
                            1002 ->{
                                showToast(bean.header.rspMsg)
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                finish()
                            }
                            else ->{
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                        }

                    }
                })
    }
    override fun setListener() {
        // perference is lateinit, so init must run before this; reading it earlier throws.
        access_token = perference.getString("access_token", "")
        val new_list = findViewById<ListView>(R.id.new_list)
        val new_list_null = findViewById<TextView>(R.id.newes_down)
        // The TextView is shown in place of the list while the adapter has no rows.
        new_list.setEmptyView(new_list_null)
        new_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var code = HttpUtil.setMD5("Master/Cmessage/readMessage")
                HttpUtil.putHead("sec", code)
                        .putKeyCode("access_token", access_token)
                        .putKeyCode("messageId", list.get(position).messageId.toString()+"")
                        .AskHead("Master/Cmessage/readMessage", object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                            override fun Success(content: String?) {
                                val bean = Gson().fromJson(content, Code::class.java)
                                // Only rspCode 0 changes the row; any other code is ignored
                                // without a message.
                                if(bean.header.rspCode==0)
                                {
                                    // The row is marked read locally instead of reloading the
                                    // page.
                                    list.get(position).isRead=1
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        })
            }
        })
    }

    override fun onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        dialog?.dismiss()
        super.onDestroy()
    }
}
