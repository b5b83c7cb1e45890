/*
 * Routes the app at startup after checking the network. With no network, a dialog offers airplane
 * mode settings. On first launch it shows the guide, and if not logged in it goes to login.
 * Otherwise it asks the server for the auth state, and profile completion and review status choose
 * the next screen. The check runs in onResume, so it runs again each time the user comes back to
 * this screen.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings

import com.google.gson.Gson
import com.elvevia.elvevia.MainActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Start
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.NetUtil
import com.elvevia.elvevia.widget.ConfirmDialog

import org.jetbrains.anko.toast
import org.jetbrains.anko.startActivity

class AppStartActivity : BaseActivity() {

    private var perference: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    override fun getLayout(): Int {
        // Steep() runs each time the layout id is asked for, before the id is returned.
        Steep()
        return R.layout.appstart_activity
    }

    override fun init() {
        // This is the same "login" file that ASCA reads its access_token from.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference?.edit()
    }

    override fun onResume() {
        super.onResume()
        if (!NetUtil.isNetworkAvailable(this)) {
            val dialog = ConfirmDialog(
                this
                , "提示!"
                , "您的手机当前处于未联网状态，需要跳转设置吗？"
                , "取消"
                , "确认"
            )
            dialog.show()
            dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                override fun doCancel() {
                    dialog.dismiss()
                    finish()
                    toast("请连接您的网络~")
                }

                override fun doConfirm() {
                    // The screen is not finished here, so coming back from settings calls onResume
                    // again and repeats the network check.
                    startActivity(Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS))
                    dialog.dismiss()
                }
            })
        } else {
            // "start" defaults to true, so a fresh install goes to LeadActivity once. commit()
            // stores the false value before the screen is left, and the next start skips the
            // guide.
            if (perference?.getBoolean("start", true)!!) {
                editor?.putBoolean("start", false)?.commit()
                startActivity<LeadActivity>()
                finish()
            } else {
                // Only a stored true counts as logged in. A missing key or no preferences go to
                // LoginActivity.
                if (perference?.getBoolean("Login", false) == true) {
                    val token = perference?.getString("access_token","")
                    HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/getAuthInfo"))
                        .putKeyCode("access_token",token.toString())
                        .AskHead("m_api/User/getAuthInfo", object : HttpUtil.OnDataListener {
                            override fun Success(content: String?) {
                                // If the content cannot be parsed, the callback returns and no
                                // screen is opened.
                                val data_info = Gson().fromJson(content, Start::class.java) ?: return
                                if (data_info.header.rspCode == 0){
                                    // With rspCode 0, an is_complete_info of 0 opens
                                    // RegisterActivity with key 1.
                                    if (data_info.body.is_complete_info == 0){//未完善信息
                                        showToast("您还没有完善信息哦~")
                                        startActivity<RegisterActivity>("key" to 1)
                                        finish()
                                        return
                                    }
                                    if (data_info.body.is_complete_info == 1){
                                        // With a complete profile, an is_check of 0 opens
                                        // AuthenticationActivity with key 1, and 2 opens
                                        // MainActivity. Any other value, such as 1, opens
                                        // ExamineActivity with is_check and check_desc.
                                        if(data_info.body.is_check == 0){//未认证信息
                                            showToast("您还没有认证信息哦~")
                                            startActivity<AuthenticationActivity>("key" to 1)
                                            finish()
                                            return
                                        }
                                        if(data_info.body.is_check == 2){//审核通过
                                            val mainIntent = Intent(this@AppStartActivity, MainActivity::class.java)
                                            // EXTRA_BUNDLE from the intent that launched this
                                            // screen is handed on unchanged, so MainActivity gets
                                            // the same bundle.
                                            if (intent.getBundleExtra("EXTRA_BUNDLE") != null) {
                                                mainIntent.putExtra("EXTRA_BUNDLE", intent.getBundleExtra("EXTRA_BUNDLE"))
                                            }
                                            startActivity(mainIntent)
                                            finish()
                                            return
                                        }
                                        startActivity<ExamineActivity>("isCheck" to data_info.body.is_check,"checkDesc" to data_info.body.check_desc)
                                        finish()
                                        return
                                    }
                                }
                                // If rspCode is 0 but is_complete_info is neither 0 nor 1, control
                                // reaches these checks too. Neither matches, so nothing happens.
                                if(data_info.header.rspCode == 401){
                                    showToast(data_info.header.rspMsg)
                                    return
                                }
                                // For 1002, LoginActivity goes to BaseActivity's skip, and finish
                                // is not called in this branch.
                                if (data_info.header.rspCode == 1002){//令牌失效
                                    skip(LoginActivity::class.java)
                                }
                            }
                            // A network error only shows a toast and leaves this screen open.
                            override fun Error(e: String?) {
                                showToast("网络异常,请检查您的网络~")
                            }
                        })
                } else {
                    startActivity<LoginActivity>()
                    finish()
                }
            }
        }
    }

    override fun setListener() {
    }
}
