/*
 * Verifies the bank card's phone number with an SMS code. The phone number and bankId come from
 * the launching intent and the token from the "login" preferences; all are read once in init and
 * shared by both requests. The resend button starts a 60-second countdown and asks sendBankCode
 * for a new code, while the submit button sends the typed code to verifyBankPhoneNo. A zero
 * rspCode opens a confirmation dialog whose click leads to WalletActivity.
 */
package com.elvevia.elvevia.base.activity.main.walletphone

import android.content.SharedPreferences
import android.os.CountDownTimer
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.wallet.WalletActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.DoorSignDialog
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.walletphone_activity.*
import org.jetbrains.anko.startActivity

class WalletPhoneActivity : BaseActivity() {

    private var access_token = ""
    private var dialog: CustomDialog? = null
    private var phone =""
    private lateinit var perference : SharedPreferences
    private var bankId = 0
    private var timer: CountDownTimer? = null
    override fun getLayout(): Int {
        return R.layout.walletphone_activity
    }

    override fun init() {
        showActionBar("手机短信验证", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        wallet_phone.text = "请输入手机" + intent.getStringExtra("phoneNo") + "收到的短信验证码"
        perference = getSharedPreferences("login", 0)
        access_token= perference.getString("access_token", "")
        phone = intent.getStringExtra("phoneNo")
        // bankId becomes 0 when the extra is absent; it is sent as text with both the code request
        // and the verification.
        bankId=intent.getIntExtra("bankId",0)
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        walletphone_code.setOnClickListener {
            ShowTimer()
        }
        wall_phone_bt.setOnClickListener {
            post()
        }

    }

    private fun post() {
        // An empty code field stops here, before the dialog shows or any request goes out.
        if(wall_phone_code.text.toString()=="")
        {
            showToast("请输入验证码")
            return
        }
        var sec = HttpUtil.setMD5("Master/Cusers/verifyBankPhoneNo")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("bankId", bankId.toString())
                .putKeyCode("phoneNo", phone)
                .putKeyCode("code", wall_phone_code.text.toString())
                .AskHead("Master/Cusers/verifyBankPhoneNo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        var walletbean = Gson().fromJson(content, Code::class.java)
                        // On success the screen stays open; it only navigates once the user clicks
                        // the dialog built in initDialog.
                        if (walletbean.header.rspCode == 0) {
                            initDialog()
                            showToast("信息验证成功")
                        }
                        else if (walletbean.header.rspCode == 401)
                        {
                            showToast(walletbean.header.rspMsg)
                        } else if (walletbean.header.rspCode == 1002) {
                            showToast(walletbean.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        }
                        else {
                            showToast("服务器繁忙，请稍后再试~~")
                        }

                    }

                })
    }

    private fun initDialog() {
        // The click listener passed here is what opens WalletActivity and closes this screen.
        DoorSignDialog.doorSignDialog(this, "温馨提示", "信息验证成功", View.OnClickListener {
            startActivity<WalletActivity >()
            finish()
        })
    }

    // Starts the 60s resend countdown and requests a new SMS code
    private fun ShowTimer() {

        // Ticks every 1000 ms over 60000 ms; the label shows whole seconds left by integer
        // division, e.g. 59400 ms left gives 59.
        var time =object :CountDownTimer(60000,1000){
            override fun onFinish() {
                walletphone_code.isEnabled=true
                walletphone_code.text="获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                walletphone_code.text="${millisUntilFinished / 1000}"+"s后重新获取"
            }

        }
        // Disabled until onFinish re-enables it, so the countdown and the code request cannot be
        // started again while it runs.
        walletphone_code.isEnabled=false
        time.start()
        // Kept in the field so onDestroy can cancel it; a running timer would otherwise keep
        // writing to this screen's views after it is gone.
        timer = time
        var sec = HttpUtil.setMD5("Master/Cusers/sendBankCode")

        // The countdown is already running when this request goes out and keeps running whatever
        // the result.
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("phoneNo", phone)
                .putKeyCode("bankId", "$bankId")
                .AskHead("Master/Cusers/sendBankCode", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {

                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {

                        var walletbean = Gson().fromJson(content, Code::class.java)

                        // The server's rspMsg is shown for every response code, success or not.
                        showToast(walletbean.header.rspMsg)
                    }

                })
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no tick or finish callback runs after teardown.
        timer?.cancel()
        super.onDestroy()
    }

}
