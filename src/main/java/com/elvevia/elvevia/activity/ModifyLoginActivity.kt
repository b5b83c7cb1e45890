/*
 * Lets a logged-in user change the login password by entering the old password and the new one
 * twice. BaseActivity drives the screen through getLayout, init and setListener, and init loads
 * the login SharedPreferences from which post later reads the access token. The submit button runs
 * showDialog, which checks the three fields locally. Only after the user confirms the dialog does
 * post send the request and act on the server's response code.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.DialogUtil

class ModifyLoginActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    /**
     * One ClickUtils instance guards all four buttons; each action runs only when
     * isFastDoubleClick returns true.
     */
    private val clickutil = ClickUtils()

    override fun getLayout(): Int = R.layout.modify_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("修改登录密码", "")
        // This is the same "login" preferences file from which the map screen reads access_token.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
    }

    override fun setListener() {

        // Each clear icon empties its matching password field.
        findViewById<ImageView>(R.id.modify_error).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                findViewById<EditText>(R.id.modify_pass).setText("")
        }
        findViewById<ImageView>(R.id.modify_new_error).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                findViewById<EditText>(R.id.modify_new_pass).setText("")
        }
        findViewById<ImageView>(R.id.modify_again_error).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                findViewById<EditText>(R.id.modify_again_pass).setText("")
        }

        findViewById<Button>(R.id.modify_button).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                showDialog()
        }
    }

    /**
     * 显示提示框
     */
    private fun showDialog() {
        // The checks run in order and stop at the first failure: an empty old password, a new
        // password under 6 characters (5 fails, 6 passes), then a repeated entry that does not
        // match.
        if (findViewById<EditText>(R.id.modify_pass).text.toString() == "") {
            showToast("请输入原密码~")
            return
        }
        if (findViewById<EditText>(R.id.modify_new_pass).text.length < 6) {
            showToast("请输入6-20位密码~")
            return
        }
        if (findViewById<EditText>(R.id.modify_new_pass).text.toString() != findViewById<EditText>(R.id.modify_again_pass).text.toString()) {
            showToast("请再次确认您的密码~")
            return
        }
        // post runs only from the dialog's confirm listener.
        DialogUtil.show(this, "温馨提示", "您是否确认修改密码，确认后，您要用新密码登录", View.OnClickListener {
            post()
        })
    }

    /**
     * 发送请求
     */
    private fun post() {
        val access_token = perference?.getString("access_token", "")
        // The request is skipped only when the preferences were never loaded; a missing token is
        // sent as an empty string.
        access_token?.let {
            // The sec header is an MD5 of the endpoint path, which matches the AskHead path.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updatePasswordByOld"))
                    .putKeyCode("access_token", it)
                    .putKeyCode("old_password", findViewById<EditText>(R.id.modify_pass).text.toString()) //原密码
                    .putKeyCode("new_password", findViewById<EditText>(R.id.modify_new_pass).text.toString())   //新密码
                    .putKeyCode("re_password", findViewById<EditText>(R.id.modify_again_pass).text.toString()) //再次输入新密码
                    .AskHead("m_api/User/updatePasswordByOld", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val code = Gson().fromJson(content, Code::class.java)
                            // Codes 0 and 1002 both show a toast and then go to LoginActivity; 401
                            // only shows the server's message; any other code shows a generic busy
                            // message.
                            when {
                                code.header.rspCode == 0 -> {
                                    showToast("修改成功")
                                    skip(LoginActivity::class.java)
                                }
                                code.header.rspCode == 401 -> {
                                    showToast(code.header.rspMsg)
                                }
                                code.header.rspCode == 1002 -> {
                                    showToast(code.header.rspMsg)
                                    skip(LoginActivity::class.java)
                                }
                                else -> {
                                    showToast("服务器繁忙，稍后再试~")
                                }
                            }
                        }

                        // Transport failures show a network error toast and leave the screen as it
                        // is.
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }

                    })
        }
    }

}
