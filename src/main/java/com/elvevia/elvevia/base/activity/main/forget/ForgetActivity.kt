/*
 * Resets a password by phone number. One button sends a verification code and starts a 60-second
 * countdown on itself, and another checks the form and submits the phone, code and new password. A
 * reset that succeeds leads to the login screen. The timer and the loading dialog are released in
 * onDestroy.
 */
package com.elvevia.elvevia.base.activity.main.forget

import android.os.CountDownTimer

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.forget_activity.*

import org.jetbrains.anko.startActivity

//忘记密码
class ForgetActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.forget_activity
    }

    override fun init() {
        showActionBar("找回密码","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        dialog = CustomDialog(this,R.style.CustomDialog)
    }

    override fun setListener() {
        forget_code.setOnClickListener {
            ShowTimer()
        }
        forget_post.setOnClickListener {
            forget()
        }
    }

    private var dialog:CustomDialog? = null
    private var timer: CountDownTimer? = null

    /**
     * Cancelling the timer stops it from updating forget_code after the screen is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        dialog?.dismiss()
        super.onDestroy()
    }
    private fun forget(){
        // The checks run in order and stop at the first failure: an 11-character phone, a
        // 6-character code, a non-empty password, then a matching confirmation. Only a form that
        // passes all four reaches the request.
        if(forget_phone.text.length!=11) showToast("请输入正确的手机号")
        else if(forget_yanzheng.text.length!=6)showToast("请确认你的验证码")
        else if(forget_pass.text.toString()=="") showToast("请输入您的密码")
        else if(forget_again.text.toString()!=forget_pass.text.toString()) showToast("请确认您的新密码")
        else {
            val md5 = HttpUtil.setMD5("Master/Cusers/updatePassword")
            dialog?.show()
            HttpUtil.putHead("sec", md5)
                    .putKeyCode("phoneNo", forget_phone.text.toString())
                    .putKeyCode("newPassword", forget_pass.text.toString())
                    .putKeyCode("verifyCode", forget_yanzheng.text.toString())
                    .AskHead("Master/Cusers/updatePassword", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            dialog?.hide()
                            val str = Gson().fromJson(content,Code::class.java)
                            showToast(str.header.rspMsg)
                            // Success is recognised by comparing the message text, not a response
                            // code, so any other message leaves the user on this screen after the
                            // toast.
                            if(str.header.rspMsg=="请求成功") {
                                startActivity<LoginActivity>()
                                finish()
                            }
                        }
                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("服务器繁忙")
                        }
                    })
        }
    }

    private fun ShowTimer() {
        // The code is requested only for an 11-character phone, the same length rule that forget()
        // applies.
        if(forget_phone.text.length!=11) showToast("请输入正确的手机号")
        else {
            // 60000 ms in 1000 ms ticks. Each valid tap creates a new timer and overwrites the
            // field, so only the latest one is cancelled in onDestroy.
            timer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    forget_code.isEnabled = true
                    forget_code.setText("获取验证码")
                }

                override fun onTick(millisUntilFinished: Long) {
                    // millisUntilFinished is divided with integer division, so 59400 ms shows as
                    // 59.
                    forget_code.text = (millisUntilFinished / 1000).toString() + "s后重新获取"
                }
            }
            // re-enabled in onFinish once the countdown is over
            forget_code.isEnabled = false
            timer?.start()
            val md5 = HttpUtil.setMD5("Master/Cusers/sendUpdatePwdCode")
            // The request is sent after the countdown has started, and a failed send does not stop
            // it, so the user still waits out the 60 seconds.
            HttpUtil.putHead("sec",md5)
                    .putKeyCode("phoneNo",forget_phone.text.toString())
                    .AskHead("Master/Cusers/sendUpdatePwdCode",object  : HttpUtil.OnDataListener{
                        override fun Success(content: String?) {
                            val str = Gson().fromJson(content,Code::class.java)
                            showToast(str.header.rspMsg)
                        }

                        // Only a toast is shown, and the button stays disabled until the countdown
                        // ends.
                        override fun Error(e: String?) {
                            showToast("验证码获取失败，请重试")
                        }
                    })
        }
    }
}
