/*
 * Lets the user enter a team head-count and submit it. Tapping the action-bar button checks the
 * field, posts a Header(1, value) event on the default EventBus, then sends the value with the
 * stored access token to m_api/User/updateEmployeeNum. The "login" preferences the token comes
 * from are loaded in init, and a success reply closes the screen.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.Header
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.number_activity.*
import org.greenrobot.eventbus.EventBus

//施工人数
class NumberActivity : BaseActivity() {
    override fun setListener() {
        // The whole submit runs only when isFastDoubleClick returns true on a ClickUtils
        // constructed anew for this click.
        action_right.setOnClickListener {
            if (ClickUtils().isFastDoubleClick()) {
                // Only the empty string is rejected; input such as " " passes this check and is
                // sent as typed.
                if (number_person.text.toString() == "") {
                    showToast("请输入团队人数~")
                } else {
                    val access_token = perference?.getString("access_token", "")
                    // Posted before the request and regardless of its outcome, so subscribers
                    // receive the new value even if the server later rejects it or the network
                    // fails.
                    EventBus.getDefault().post(Header(1, number_person.text.toString()))
                    // A null token, for example when perference has not been set, skips the
                    // request after the event was already posted, with no toast.
                    if (access_token != null) {
                        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updateEmployeeNum"))
                                .putKeyCode("access_token", access_token)
                                .putKeyCode("employee_num", number_person.text.toString())
                                .AskHead("m_api/User/updateEmployeeNum", object : HttpUtil.OnDataListener {
                                    override fun Error(e: String?) {
                                        showToast("网络异常,请检查您的网络~")
                                    }

                                    override fun Success(content: String?) {
                                        val body = Gson().fromJson(content, Code::class.java)
                                        // 0 confirms and finishes, 401 shows the server message,
                                        // 1002 shows it and opens LoginActivity, anything else
                                        // shows a generic busy toast and keeps the screen open.
                                        if (body.header.rspCode == 0) {
                                            showToast("提交成功")
                                            finish()
                                        } else if (body.header.rspCode == 401) {
                                            showToast(body.header.rspMsg)
                                        } else if (body.header.rspCode == 1002) {
                                            showToast(body.header.rspMsg)
                                            skip(LoginActivity::class.java)
                                        } else {
                                            showToast("服务器繁忙，稍后再试~")
                                        }
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * Null until init runs; before then the click handler reads a null token and sends no request.
     */
    internal var perference: SharedPreferences? = null //私有数据

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("施工团队人数", "确定")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE) //私有数据
    }

    override fun getLayout(): Int {
        return R.layout.number_activity
    }
}
