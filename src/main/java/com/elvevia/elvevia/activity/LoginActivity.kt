/*
 * Signs a user in by phone number and password, then picks the next screen from the account state
 * the server returns. init opens the "login" preferences and reads the app version; setListener
 * wires the register, forgot-password and login buttons, and the login button posts the
 * credentials through HttpUtil. On success the token is written to preferences and
 * App.access_token before navigating. The login button stays disabled while a request is pending
 * and is re-enabled on error, on codes 401 and 100, and in onResume.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.v5kf.client.lib.V5ClientConfig
import com.elvevia.elvevia.App
import com.elvevia.elvevia.MainActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Login
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.login_activity.*

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.login_activity
    }

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var versionName: String? = null
    private val clickutil = ClickUtils()
    override fun init() {
        Steep()
        // The same "login" file supplies RegistrationID on each login attempt and receives
        // access_token, phone and the Login flag after a successful one.
        preferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        versionName = packageManager.getPackageInfo(packageName, 0).versionName
    }

    /**
     * Routes other than MainActivity leave this screen open with the button disabled, so coming
     * back to it restores the idle label and enabled state here.
     */
    override fun onResume() {
        super.onResume()
        login_button.text = "登录"
        login_button.isEnabled = true
    }

    override fun setListener() {
        login_register.setOnClickListener {
            // Each handler acts only when clickutil.isFastDoubleClick() returns true.
            if (clickutil.isFastDoubleClick()) {
                startActivity<RegisterNextActivity>()
            }
        }
        login_forget.setOnClickListener {

            if (clickutil.isFastDoubleClick()) {
                startActivity<ForgetPhoneActivity>()
                // Clears login_name, the field sent as the password, once the recovery screen has
                // been started.
                login_name.setText("")
            }
        }

        login_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // login_pass is sent as the phone number and must be exactly 11 characters;
                // login_name is sent as the password and needs at least 6, checked only after the
                // phone length passes.
                if (login_pass.length() != 11) {
                    showToast("请输入正确的手机号~")
                } else {
                    if (login_name.length() < 6) {
                        showToast("请输入6-20位数密码~")
                    } else {
                        login_button.text = "登录中..."
                        login_button.isEnabled = false
                        val device_id= preferences?.getString("RegistrationID", "")
                        // The sec header is HttpUtil.setMD5 applied to the endpoint path;
                        // device_id falls back to an empty string when no RegistrationID was
                        // stored.
                        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/login"))     //请求头验证
                            .putKeyCode("phone", login_pass.text.toString())
                            .putKeyCode("password", login_name.text.toString())
                            .putKeyCode("versions", versionName!!)
                            .putKeyCode("device_id", device_id!!)
                            .AskHead("m_api/User/login", object : HttpUtil.OnDataListener {

                                override fun Error(e: String?) {
                                    showToast("当前网络不可用,请检查您的网络设置~")
                                    login_button.text = "登录"
                                    login_button.isEnabled = true
                                }

                                override fun Success(content: String?) {
                                    val body = Gson().fromJson(content, Login::class.java)
                                    // rspCode 0 is success: is_complete_info 0 opens
                                    // RegisterActivity, and with 1 is_check decides, where 0 opens
                                    // AuthenticationActivity, 2 opens MainActivity and any other
                                    // value, e.g. 1, opens ExamineActivity with the check status
                                    // and description.
                                    if (body.header.rspCode == 0) {
                                        V5ClientConfig.getInstance(this@LoginActivity)
                                            .shouldUpdateUserInfo()
                                        //存储Token
                                        editor?.putString("access_token", body.body.access_token)
                                            ?.putString("phone", login_pass.text.toString())
                                            ?.putBoolean("Login", true)?.apply()

                                        App.access_token = body.body.access_token

                                        if (body.body.is_complete_info == 0) {
                                            showToast("您还没有完善信息哦~")
                                            startActivity<RegisterActivity>("key" to 1)
                                        } else if (body.body.is_complete_info == 1) {

                                            if (body.body.is_check == 0) {
                                                showToast("您还没有认证信息哦~")
                                                startActivity<AuthenticationActivity>("key" to 1)
                                            } else if (body.body.is_check == 2) {
                                                startActivity<MainActivity>()
                                                // Only the MainActivity route finishes this
                                                // activity, so back navigation from the other
                                                // screens returns here.
                                                finish()
                                            } else {
                                                startActivity<ExamineActivity>(
                                                    "isCheck" to body.body.is_check,
                                                    "checkDesc" to body.body.check_desc
                                                )
                                            }
                                        }
                                    }
                                    // Codes 401 and 100 restore the button; 401 shows the server's
                                    // rspMsg, 100 a fixed retry message.
                                    if (body.header.rspCode == 401) {

                                        showToast(body.header.rspMsg)
                                        login_button.text = "登录"
                                        login_button.isEnabled = true
                                    } else if (body.header.rspCode == 100) {
                                        showToast("登录失败，请稍后再试~")
                                        login_button.text = "登录"
                                        login_button.isEnabled = true
                                    }
                                }
                            })
                    }
                }
            }
        }
    }
}
