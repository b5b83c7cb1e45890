/*
 * Settings screen that reads the saved access token from the "login" preferences in init and opens
 * the about screen. Its logout button shows a confirm dialog whose OK handler calls post(). post()
 * sends a logout request; when rspCode is 0 it sets result 1, opens the login screen, clears the
 * login flag and finishes. The shared CustomDialog is shown during the request, hidden in both
 * callbacks and dismissed in onDestroy.
 */
package com.elvevia.elvevia.base.activity.main.setted

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.about.AboutActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.ShowDialogUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.set_activity.*
import org.jetbrains.anko.startActivity

class SetedActivity: BaseActivity() {
    override fun getLayout(): Int = R.layout.set_activity
    private lateinit var perference: SharedPreferences
    private var access_token = ""
    private var dialog: CustomDialog? = null
    override fun init() {
        showActionBar("设置", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        set_check.isChecked = true
        perference = getSharedPreferences("login",
                Context.MODE_PRIVATE)
        // The token is read once here with an empty-string default, so post() sends whatever value
        // was stored when the screen opened.
        access_token = perference.getString("access_token", "")
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        set_about.setOnClickListener {
            startActivity<AboutActivity>()
        }
        set_edit.setOnClickListener {
            ShowDialogUtil.createConfirmDialog(this, "退出登陆", "您确定要退出登陆","",8,View.OnClickListener {
                post()
            })
        }
    }

    private fun post() {
        // The "sec" header is HttpUtil.setMD5 of the same endpoint path that AskHead calls below,
        // so both strings must change together.
        val key = HttpUtil.setMD5("Master/Cusers/Logout")
        dialog?.show()
        HttpUtil
                .putHead("sec", key)
                .putKeyCode("access_token", access_token)
                .AskHead("Master/Cusers/Logout", object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val code = Gson().fromJson(content, Code::class.java)
                        if (code.header.rspCode == 0){
                            // Result code 1 lets the screen that started this one tell a logout
                            // apart from a plain back press.
                            setResult(1)
                            skip(LoginActivity::class.java)
                            LoginUtil.setLogin(false)
                            finish()
                            showToast("已退出当前账号~~")

                        }else{
                            // Any non-zero rspCode keeps the user logged in and only shows the
                            // server's message.
                            showToast(code.header.rspMsg)
                        }
                    }

                })

    }

    override fun onDestroy() {
        // Dismissing before super releases the dialog window while the activity is still alive.
        dialog?.dismiss()
        super.onDestroy()
    }
}
