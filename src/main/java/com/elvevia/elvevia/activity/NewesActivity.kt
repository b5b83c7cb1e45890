/*
 * Shows the message centre with a system row and an order row, each filled from one request to
 * m_api/Index/messageType. init sets up the status bar and title, registers on the default
 * EventBus, loads the "login" preferences and then fetches, so the preferences are in place before
 * getMessage reads the token. A posted "reduce" string triggers the same fetch again, and a reply
 * where both unread counts are zero posts "status" to other subscribers. The registration made in
 * init is dropped in onDestroy.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.News
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.newes_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

//消息，工单和通知
class NewesActivity : BaseActivity() {

    override fun setListener() {
        // Each row opens its screen only when isFastDoubleClick returns true on this activity's
        // single shared ClickUtils instance.
        newes_system.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<SystemActivity>()
            }
        }
        newes_order.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<OrderActivity>()
            }
        }
    }

    /**
     * Assigned in init; getMessage unwraps it with !!, so calling getMessage before init has run
     * throws.
     */
    private var perference: SharedPreferences? = null
    private val clickutil = ClickUtils()

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("消息中心", "")
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE) //私有数据
        getMessage()
    }

    /**
     * Delivered on the main thread, so getMessage and its view updates can run from here; any
     * other string posted on the bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "reduce") {
            getMessage()
        }

    }

    private fun getMessage() {
        // The sec header is the MD5 of the same path later passed to AskHead; a token missing from
        // the preferences is sent as an empty string.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/messageType"))
                .putKeyCode("access_token", perference?.getString("access_token", "")!!)
                .AskHead("m_api/Index/messageType", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, News::class.java)
                        // rspCode 0 fills both rows; 401 only shows the server message; 1002 shows
                        // it and moves to LoginActivity; any other code shows a generic busy
                        // message and leaves the rows unchanged.
                        if (body.header.rspCode == 0) {
                            newes_system_content.text = body.body.sysMessage.title
                            system_time.text = body.body.sysMessage.time
                            system_time.visibility = View.VISIBLE
                            // A count of 0 hides the badge, while a count of 3 shows "3"; the
                            // title and time are set and made visible either way.
                            if (body.body.sysMessage.count == 0) {
                                system_count.visibility = View.GONE
                            } else {
                                system_count.text = body.body.sysMessage.count.toString()
                                system_count.visibility = View.VISIBLE
                            }
                            newes_order_content.text = body.body.orderMessage.title
                            newes_order_time.text = body.body.orderMessage.time
                            newes_order_time.visibility = View.VISIBLE
                            if (body.body.orderMessage.count == 0) {
                                newes_order_count.visibility = View.GONE
                            } else {
                                newes_order_count.text = body.body.orderMessage.count.toString()
                                newes_order_count.visibility = View.VISIBLE
                            }
                            //全部已读时通知更新状态
                            if (body.body.sysMessage.count == 0 && body.body.orderMessage.count == 0) {
                                EventBus.getDefault().post("status")
                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    override fun getLayout(): Int {
        return R.layout.newes_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in init, so the bus stops delivering "reduce" events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
