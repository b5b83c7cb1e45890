/*
 * Lets a user reset the account password using the phone number passed in the "phone" intent
 * extra. The screen shows that number, can ask for a new SMS code, and sends the code and new
 * password to m_api/User/updatePassword. post checks the input locally first, so a request goes
 * out only when the code has 6 characters, the password has 6 to 16, and both password fields
 * match. Each server reply is parsed with Gson into Code and handled by header.rspCode, and a
 * reply of 0 on the update closes the screen.
 */
package com.elvevia.elvevia.activity

import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.SendCodeTimerUtil

import kotlinx.android.synthetic.main.forget_activity.*

class ForgetActivity :BaseActivity(){
    override fun getLayout(): Int = R.layout.forget_activity
    // Set once in init from the intent and used by both requests. It stays empty until init runs.
    private var phone:String=""
    // One instance is shared by all four click handlers. Each handler acts only when
    // isFastDoubleClick returns true.
    private val clickutil= ClickUtils()

    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("重置密码","")
         // The launching screen must supply the "phone" extra. This screen has no fallback value
         // for it.
         phone=intent.getStringExtra("phone")

        forget_phone.text="验证码已发送至${phone}请注意查收"
    }

    override fun setListener() {
        forget_code_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // This only resends the code. SendCodeTimerUtil.myTimer is applied to this button
                // in sendCode, and only after a reply with rspCode 0.
                if (clickutil.isFastDoubleClick()){
                    sendCode()
                }
            }

        })
        forget_pass_error.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()){
                    forget_pass.setText("")
                }
            }
        })
        forget_again_error.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()){
                    forget_again.setText("")
                }
            }

        })
        forget_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // There are no braces here, so the condition guards only the post call.
                if (clickutil.isFastDoubleClick())
                post()
            }
        })
    }

    private fun post() {
        // The checks run in order, and the first one that fails shows a toast and stops. For
        // example, a 5-character code is reported even if the two passwords also differ.
        if (forget_code.text.length!=6){
            showToast("请输入正确的验证码~")
        }else if (forget_pass.text.length>16||forget_pass.text.length<6){
            showToast("请输入6-20位密码~")
        }else if (forget_pass.text.toString()!=forget_again.text.toString()){
            showToast("两次密码输入不一致~")
        }else{
            // The "sec" header value comes from HttpUtil.setMD5 of the same path that AskHead
            // receives. If the endpoint changes, both strings must change together.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updatePassword"))
                .putKeyCode("phone",phone)
                .putKeyCode("code",forget_code.text.toString())
                .putKeyCode("password",forget_pass.text.toString())
                .putKeyCode("rePassword",forget_again.text.toString())
                .AskHead("m_api/User/updatePassword",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("密码修改失败~")
                    }

                    override fun Success(content: String?) {
                        val data=Gson().fromJson<Code>(content,Code::class.java)
                        // A code of 0 is treated as success: a toast is shown and finish closes
                        // this screen. For 401 the server's rspMsg is shown as is, and any other
                        // code gets a generic failure toast.
                        if (data.header.rspCode==0){
                            showToast("密码修改成功，请用新密码登陆~")
                            finish()
                        }else if(data.header.rspCode==401) {
                            showToast(data.header.rspMsg)
                        }else{
                            showToast("密码修改失败~")
                        }
                    }

                })
        }
    }

    private fun sendCode() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/send_update_sms"))
            .putKeyCode("phone",phone)
            .AskHead("m_api/User/send_update_sms",object :HttpUtil.OnDataListener{
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    val data=Gson().fromJson<Code>(content,Code::class.java)
                    if (data.header.rspCode==0){
                        // The timer is attached to the button only once the server replies with 0.
                        // A failed or rejected request leaves the button without it.
                        SendCodeTimerUtil.myTimer(this@ForgetActivity,forget_code_button,R.drawable.register_true,"重发",R.color.white,R.color.gray_texte)
                        showToast("验证码已发送~")
                    }else if (data.header.rspCode==401){
                        showToast(data.header.rspMsg)
                    }else{
                        showToast("验证码发送失败~")
                    }
                }

            })


    }



}
