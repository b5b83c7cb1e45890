/*
 * Shows the settings screen with the app version label, feedback and about entries, and a logout
 * entry. The logout entry is shown only when the "login" preferences file has Login set to true.
 * Tapping logout passes a click check, a network check and a confirmation dialog before editLogin
 * sends the stored access_token to m_api/User/Logout. Only a response rspCode of 0 clears the
 * Login flag and moves to LoginActivity. editLogin relies on perference and editor having been set
 * in init.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.NetUtil
import com.elvevia.elvevia.widget.DialogUtil
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    /**
     * Handle to the private "login" preferences file, which holds both the Login flag and the
     * access_token read at logout.
     */
    private var perference: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var login = false
    /**
     * Shared by all three click listeners, so the same isFastDoubleClick check guards every entry
     * on this screen.
     */
    val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.set_activity
    }

    override fun init() {
        //设置状态栏
        Eyes.setStatusBarLightMode(
            this,
            resources.getColor(R.color.pager_back)
        )//白底黑字
        showActionBar("设置", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference?.edit()
        // The label is built from versionName, so a version of 1.2 shows as "V1.2".
        findViewById<TextView>(R.id.set_sum).text =
            "V${packageManager.getPackageInfo(packageName, 0).versionName}"
        // Login defaults to false, so the logout entry stays hidden when the flag has never been
        // written.
        login = perference!!.getBoolean("Login", false)
        if (login == false) {
            findViewById<TextView>(R.id.set_edit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.set_edit).visibility = View.VISIBLE
        }
    }

    override fun setListener() {
        findViewById<TextView>(R.id.set_feedback).setOnClickListener({
            // The activity starts only when isFastDoubleClick returns true; otherwise the tap does
            // nothing.
            if (clickutil.isFastDoubleClick()) startActivity<FeedbackActivity>()
        })
        findViewById<TextView>(R.id.set_about).setOnClickListener({
            if (clickutil.isFastDoubleClick()) startActivity<AboutActivity>()
        })
        findViewById<TextView>(R.id.set_edit).setOnClickListener({
            if (clickutil.isFastDoubleClick()) {
                // With no network, a toast is shown and the listener returns before any dialog
                // opens.
                if (!NetUtil.isNetworkAvailable(this)) {
                    showToast("网络状态异常~请检查您的网络~", 1)
                    return@setOnClickListener
                }
                DialogUtil.show(this@SettingActivity,
                        "温馨提示",
                        "您确定要退出登录？",
                        {
                            // Only the dialog's confirm callback runs the logout request.
                            editLogin()
                        }
                )
            }
        })
    }

    fun editLogin() {
        var ac_token = perference?.getString("access_token", "")!!
        // The sec header is the MD5 of the same path string passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/Logout"))
                .putKeyCode("access_token", ac_token)
                .AskHead("m_api/User/Logout", object : HttpUtil.OnDataListener {
                    override fun Error(text: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(text: String?) {
                        val code = Gson().fromJson(text, Code::class.java)
                        // A rspCode of 0 logs out, 401 shows the server's own rspMsg, and any
                        // other code shows a generic busy message.
                        if (code.header.rspCode == 0) {
                            // commit writes synchronously, so the flag is already false when
                            // LoginActivity opens.
                            editor?.putBoolean("Login", false)?.commit()
                            skip(LoginActivity::class.java)
                        } else if (code.header.rspCode == 401) {
                            showToast(code.header.rspMsg)
                        } else showToast("服务器繁忙，稍后再试~")
                    }
                }
                )
    }

}
