/*
 * Shows a paged list of system messages and lets the user mark one as read. getMessage posts the
 * token and the current page_index to m_api/Index/sysMsgList and appends the returned messages to
 * the shared list. On the first success it creates the adapter; on later successes it refreshes
 * it. setListener hooks a scroll-to-bottom callback that calls getMessage again while the last
 * response's is_next was 1. It also hooks an item click that calls m_api/Index/markMessage for the
 * clicked row. list, adapter, page_index, is_next and access_token are shared between these paths,
 * so a clicked row's position indexes the same list the adapter shows.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Systems
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.system_activity.*
import org.greenrobot.eventbus.EventBus

class SystemActivity : BaseActivity() {
    /**
     * Null until the first successful list response. Later code reaches it only through safe
     * calls, so it tolerates being null before then.
     */
    var adapter: HomeBaseAdapter<Systems.Body.Message>? = null
    /**
     * Copied from each list response. A value of 1 lets the next bottom scroll load another page;
     * any other value shows the no-more-messages toast instead.
     */
    var is_next = 0
    private var perference: SharedPreferences? = null
    /**
     * Starts at 1 for the first request. After each success it is replaced by the page_index the
     * server returns, so the server decides which page the next request asks for.
     */
    var page_index = 1
    /**
     * Filled by getMessage. The mark-read request reuses it, which relies on a list request having
     * run first; init does this.
     */
    var access_token = ""
    /**
     * Only ever appended to, never cleared. The adapter therefore shows all loaded pages in the
     * order they arrived.
     */
    val list = ArrayList<Systems.Body.Message>()
    val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.system_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("系统消息", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        //获取系统消息列表
        getMessage()
    }

    private fun getMessage() {
        // Read again on every page load. The non-null assertion throws if perference was not set
        // in init.
        access_token = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/sysMsgList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page_index", page_index.toString())
                .AskHead("m_api/Index/sysMsgList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val systems = Gson().fromJson(content, Systems::class.java)
                        when (systems.header.rspCode) {
                            0 -> {
                                is_next = systems.body.is_next
                                page_index = systems.body.page_index
                                // Each message is copied field by field into a new Message before
                                // being added to list.
                                systems.body.message_list.forEach {

                                    list.add(Systems.Body.Message(it.message_id, it.order_id, it.order_status, it.service_type
                                            , it.title, it.content, it.is_read, it.create_time))
                                }

                                // The adapter is built once and bound to system_list. Later pages
                                // reuse it by passing the same list back and calling
                                // notifyDataSetChanged so the list redraws.
                                if (adapter == null) {
                                    adapter = object : HomeBaseAdapter<Systems.Body.Message>(list, this@SystemActivity, R.layout.system_item) {
                                        override fun initialise(view_holder: ViewHolder, item: Systems.Body.Message, position: Int) {
                                            view_holder.setText(R.id.system_item_text, item.title)
                                            view_holder.setText(R.id.system_item_time, item.create_time)
                                            view_holder.setText(R.id.system_item_content, item.content)

                                            // The red unread marker is shown for any is_read value
                                            // other than 1.
                                            if (item.is_read == 1)
                                                view_holder.setStatus(R.id.system_item_red, View.GONE)
                                            else
                                                view_holder.setStatus(R.id.system_item_red, View.VISIBLE)
                                        }
                                    }
                                    system_list.adapter = adapter
                                } else {
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            401 -> {
                                showToast(systems.header.rspMsg)
                            }
                            1002 -> {
                                showToast(systems.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }
                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }
                })
    }

    override fun setListener() {
        // Registered through setOnScrollBottomListener. When it fires, it requests another page
        // only if the previous response reported is_next as 1.
        val scroll = object : OnScrollBottom {
            override fun scroll() {
                if (is_next == 1)
                    getMessage()
                else
                    showToast("没有更多消息了~")
            }

        }
        system_list.setOnScrollBottomListener(scroll)
        system_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            // position is used directly as an index into list, which matches the rows because the
            // adapter is given this same list.
            override fun onItemClick(adapterView: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                // The mark-read request is sent only when isFastDoubleClick returns true.
                if (clickutil.isFastDoubleClick()) {
                    HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/markMessage"))
                            .putKeyCode("access_token", access_token)
                            .putKeyCode("message_id", list.get(position).message_id.toString())
                            .AskHead("m_api/Index/markMessage", object : HttpUtil.OnDataListener {
                                override fun Error(e: String?) {
                                    showToast("网络异常,请检查您的网络~")

                                }

                                override fun Success(content: String?) {
                                    val code = Gson().fromJson(content, Code::class.java)
                                    when (code.header.rspCode) {
                                        // On success, EventBus first receives a "reduce" string
                                        // event. The row's is_read is then set to 1 and the
                                        // adapter refreshed, which hides that row's red marker.
                                        0 -> {
                                            EventBus.getDefault().post("reduce")
                                            list.get(position).is_read = 1
                                            adapter?.setList(list)
                                            adapter?.notifyDataSetChanged()

                                        }
                                        // The error codes are handled as in the list request: 401
                                        // shows the message, 1002 also opens LoginActivity, and
                                        // other codes show the busy toast.
                                        401 -> {
                                            showToast(code.header.rspMsg)

                                        }
                                        1002 -> {
                                            showToast(code.header.rspMsg)
                                            skip(LoginActivity::class.java)
                                        }
                                        else -> {
                                            showToast("服务器繁忙，请稍后再试~")
                                        }
                                    }
                                }
                            })
                }
            }
        }
    }
}
