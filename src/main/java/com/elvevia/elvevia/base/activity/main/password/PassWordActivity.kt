/*
 * Lets a signed-in user set a wallet password on a screen reached after login, using the phone
 * number and access token saved in the "login" preferences. Tapping pass_code starts a 60-second
 * countdown that locks the button and asks the server to send a verification code to the shown
 * phone number. Tapping password_next checks the entered code and password, then posts them with
 * the token. The reply's rspCode decides whether to open the wallet, return to login or only show
 * the server's message. The countdown is stored in a field so onDestroy can stop it.
 */
package com.elvevia.elvevia.base.activity.main.password

import android.content.SharedPreferences
import android.os.CountDownTimer
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.wallet.WalletActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.password_activity.*
import org.jetbrains.anko.startActivity

class PassWordActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    /**
     * Read once in init and sent with both the send-code and set-password requests.
     */
    private var access_token = ""
    private var dialog: CustomDialog? = null
    /**
     * Holds the running countdown so onDestroy can cancel it.
     */
    private var timer: CountDownTimer? = null

    override fun getLayout(): Int {
        return R.layout.password_activity
    }

    override fun init() {
        showActionBar("设置钱包密码", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // Mode 0 is private mode, and the same "login" file is read by the profile screens.
        perference = getSharedPreferences("login", 0)
        val phone = findViewById<TextView>(R.id.pass_phone) as TextView
        phone.text = perference.getString("phone", "")
        access_token = perference.getString("access_token", "")
        // Built once here and reused as the busy indicator while post() waits for the server.
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        pass_code.setOnClickListener {
            ShowTimer()
        }
        password_next.setOnClickListener {
            post()
        }
    }

    private fun post() {
        // The code must be exactly six characters; any other length, including none, stops here
        // with a toast and sends nothing.
        if (pass_card.length() != 6) {
            showToast("请您输入正确的验证码")
            return
        }
        if (pass_money.text.toString() == "") {
            showToast("请输入您的钱包密码")
            return
        }
        // The sec header value is derived from the same endpoint string passed to AskHead below,
        // so both must change together.
        val sec = HttpUtil.setMD5("Master/cusers/setWalletPassword");
        dialog?.show()
        HttpUtil.putHead("sec", sec).putKeyCode("access_token",access_token).putKeyCode("code",pass_card.text.toString())
            .putKeyCode("password",pass_money.text.toString()).AskHead("Master/cusers/setWalletPassword", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("服务器繁忙，请稍后再试~~")
                }
                override fun Success(content: String?) {
                    dialog?.hide()
                    val code = Gson().fromJson(content, Code::class.java)
                    // 0 means success and leaves for WalletActivity, 1002 sends the user back to
                    // login, and any other code only shows rspMsg.
                    if (code.header.rspCode == 0) {
                        showToast("您已成功获取钱包密码")
                        startActivity<WalletActivity>()
                        finish()
                    } else {
                        if (code.header.rspCode==1002){
                            showToast(code.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else{
                            showToast(code.header.rspMsg)
                        }
                    }
                }
            })
    }

    /**
     * 发送验证码
     */
    private fun ShowTimer() {
        // Runs 60000 ms and ticks every 1000 ms; with 42000 ms left, onTick shows 42, because of
        // integer division.
        val timer1 = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                pass_code.isEnabled = true
                pass_code.text = "获取验证码"
            }
            override fun onTick(millisUntilFinished: Long) {
                pass_code.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
        timer1.start()
        timer = timer1
        // The button is disabled before the request and re-enabled only in onFinish, so it stays
        // locked for the full minute even if the request fails.
        pass_code.isEnabled = false
        val sec = HttpUtil.setMD5("Master/Cusers/sendWalletCode");
        // The phone number comes from the TextView that init filled from preferences.
        HttpUtil.putHead("sec", sec).putKeyCode("access_token",access_token).putKeyCode("phoneNo",pass_phone.text.toString()).AskHead("Master/Cusers/sendWalletCode", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器繁忙，请稍后再试~~")
            }
            override fun Success(content: String?) {
                val code = Gson().fromJson(content, Code::class.java)
                // The server's message is shown whatever rspCode says, so success and failure both
                // reach the user the same way.
                showToast(code.header.rspMsg)
            }
        })
    }

    override fun onDestroy() {
        // Cancelling before super stops onTick and onFinish from writing to views of a destroyed
        // screen.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

}
