/*
 * Lets a logged-in user replace their emergency phone number. The entered text is checked for
 * length, then sent with the stored access token to the updateUserInfo endpoint, and the server's
 * response code decides whether the screen closes or the user is sent back to login. post relies
 * on init having run first, because init sets up the preferences and the loading dialog that post
 * uses.
 */
package com.elvevia.elvevia.base.activity.main.emergency

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.emergency_activity.*

class EmergencyActivity : BaseActivity() {
    private lateinit var  perference: SharedPreferences
    private var dialog: CustomDialog? = null
    override fun getLayout() = R.layout.emergency_activity

    override fun init() {
        showActionBar("修改紧急联系号码", "确定")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The token is read from here in post with an empty default, so a missing token is still
        // sent, as an empty value.
        perference=getSharedPreferences("login",Context.MODE_PRIVATE)
        dialog= CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {

        revise_error.setOnClickListener {
            revies_edit.setText("")
        }
    }

    // The endpoint is generic: key names the field to change (emergencyPhone) and value carries
    // the new number as typed.
    private fun post()
    {
        val token=perference.getString("access_token","")
        val sec = HttpUtil.setMD5("Master/Cusers/updateUserInfo")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token",token)
                .putKeyCode("key","emergencyPhone")
                .putKeyCode("value",revies_edit.text.toString())
                .AskHead("Master/Cusers/updateUserInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean =  Gson().fromJson<Code>(content, Code::class.java)
                        // rspCode 0 shows success and closes the screen. 1002 clears the login
                        // flag and opens LoginActivity without finishing. Any other code shows the
                        // server's message and closes the screen.
                        if (bean.header.rspCode==0)
                        {
                            showToast("修改成功")
                            finish()
                        }
                        else if (bean.header.rspCode==1002)
                        {
                            showToast(bean.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                        }
                        else
                        {
                            showToast(bean.header.rspMsg)
                            finish()
                        }
                    }

                })
    }
    // It takes a View, so it can be bound as a layout onClick handler. Only the length is checked,
    // so any 11 characters pass, digits or not, while 10 or 12 characters stop at the toast.
    fun enter(view: View)
    {
        if (revies_edit.text.length!=11)
        {
            showToast("请输入正确的电话号码~~")
        }
        else
        {
            post()
        }
    }


    // The dialog is dismissed before super.onDestroy so that its window does not outlive the
    // activity.
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }
}
