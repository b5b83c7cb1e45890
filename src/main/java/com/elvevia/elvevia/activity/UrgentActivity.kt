/*
 * Screen for setting the user's emergency contact phone number. init opens the "login"
 * SharedPreferences, and the right action button reads the stored access_token from them. After a
 * length check, the number and the token are sent to "m_api/User/updateEmergency". The response
 * code decides the outcome: 0 posts IsChangeDate(true) and closes, 1002 shows the server message
 * and opens LoginActivity, 401 shows the server message, and any other code shows a generic busy
 * toast.
 */
package com.elvevia.elvevia.activity

import android.app.Activity
import android.content.SharedPreferences
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.urgent_activity.*
import org.greenrobot.eventbus.EventBus

class UrgentActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.urgent_activity
    }
    /**
     * Set in init and read in the click listener, so init has to run before the button is used.
     */
    var perference: SharedPreferences?=null

    override fun init() {
        Eyes.setStatusBarLightMode(this@UrgentActivity,resources.getColor(R.color.pager_back))
        showActionBar("设置紧急联系人号码", "确定")
        perference = getSharedPreferences("login", Activity.MODE_PRIVATE)

    }

    val clickutil=ClickUtils()
    override fun setListener() {
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // Only the length is checked, so any 11 characters pass and a 10-digit entry is
                // rejected with a toast.
                if (urgent_phone.text.length!=11){
                    showToast("请输入正确的手机号码~")
                }else{
                    // The request is sent inside let, so it is skipped when perference is null.
                    perference?.getString("access_token","")?.let { it1 ->
                            HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/updateEmergency"))
                                .putKeyCode("access_token", it1)
                                .putKeyCode("emergency",urgent_phone.text.toString())
                                .AskHead("m_api/User/updateEmergency",object : HttpUtil.OnDataListener{
                                    override fun Error(e: String?) {
                                        showToast("网络异常,请检查您的网络~")
                                    }

                                    override fun Success(content: String?) {
                                        // Only header.rspCode and header.rspMsg of the parsed Code
                                        // are read.
                                        val body = Gson().fromJson(content, Code::class.java)
                                        if (body.header.rspCode==0){
                                            showToast("修改成功")
                                            // Tells subscribers that the user's data changed
                                            // before this screen closes.
                                            EventBus.getDefault().post(IsChangeDate(true))

                                            finish()
                                        }else if (body.header.rspCode==401){
                                            showToast(body.header.rspMsg)
                                        }else if (body.header.rspCode==1002){
                                            showToast(body.header.rspMsg)
                                            // Code 1002 shows the server message and then sends
                                            // the user to LoginActivity through skip.
                                            skip(LoginActivity::class.java)
                                        }else{
                                            showToast("服务器繁忙，稍后再试~")
                                        }
                                    }

                                })
                        }
                }
            }
        }
    }
}
