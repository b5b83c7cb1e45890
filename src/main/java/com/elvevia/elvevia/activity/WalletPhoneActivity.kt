/*
 * Second step of a bank-card check. It takes phone and bank_id from the intent, which
 * WalletTestActivity fills from its verifyBank response. Tapping walletphone_code starts a
 * 60-second countdown on that button and requests an SMS code from sendBankCode. Submitting a
 * six-character code calls verifyBankPhoneNo, and on success posts "finsh" so WalletTestActivity
 * closes, then shows a dialog whose button closes this screen. access_token, phone and bank_id are
 * read in init and reused by both requests.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.httputil.HttpUtil.OnDataListener
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.DoorSignDialog

import kotlinx.android.synthetic.main.walletphone_activity.*

import org.greenrobot.eventbus.EventBus

class WalletPhoneActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    private var phone: String = ""
    private var bank_id: Int = 0
    private var access_token = ""
    /**
     * Holds the running countdown so a new request can cancel it and onDestroy can stop it; null
     * when none is running.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun getLayout(): Int {
        return R.layout.walletphone_activity
    }

    override fun onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the button views after the
        // screen is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun init() {
        showActionBar("手机短信验证", "")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Token saved under the "login" preferences, empty when missing; both requests send it.
        access_token = perference?.getString("access_token", "")!!
        phone = intent.getStringExtra("phone")
        // bank_id falls back to 0 when the extra is absent and is sent as text in both requests.
        bank_id = intent.getIntExtra("bank_id", 0)
        wallet_phone.text = "请输入手机" + phone + "收到的短信验证码"
    }

    override fun setListener() {
        walletphone_code.setOnClickListener {
            // The action runs only when isFastDoubleClick() returns true.
            if (ClickUtils().isFastDoubleClick()) {
                ShowTimer()
            }
        }
        wall_phone_bt.setOnClickListener {
            if (ClickUtils().isFastDoubleClick()) {
                // Exactly six characters are required before submitting; for example 5 or 7
                // characters only produce a toast.
                if (wall_phone_code.getText().length != 6) {
                    showToast("请输入正确的验证码~")
                } else {
                    initDialog()
                }
            }
        }
    }

    /**
     * Starts the countdown before sending the request, so the button stays locked whether or not
     * the SMS request succeeds.
     */
    private fun ShowTimer() {
        val timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                walletphone_code.isEnabled = true
                walletphone_code.text = "重新获取"
            }

            override fun onTick(millisUntilFinished: Long) {
                walletphone_code.isEnabled = false
                // Integer division truncates: with 45300 ms left the label shows 45, and the
                // button stays disabled until onFinish re-enables it after 60 s.
                walletphone_code.text = (millisUntilFinished / 1000).toString() + "s" + "后重新获取"
            }
        }
        // Cancelling any earlier timer keeps two timers from writing to the same button.
        countDownTimer?.cancel()
        countDownTimer = timer
        timer.start()
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/sendBankCode"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("phone", phone)
            .putKeyCode("bank_id", bank_id.toString())
            .AskHead("m_api/User/sendBankCode", object : OnDataListener {
                override fun Error(error: String?) {
                    showToast("网络异常,请检查您的网络")
                }

                override fun Success(content: String?) {
                    val code = Gson().fromJson(content, Code::class.java)
                    // rspCode 0 counts as sent; 401 shows the server's rspMsg; 1002 shows rspMsg
                    // and opens LoginActivity; any other code shows a generic busy message.
                    if (code.header.rspCode == 0) {
                        showToast("验证码发送成功~")
                    } else if (code.header.rspCode == 401) {
                        showToast(code.header.rspMsg)
                    } else if (code.header.rspCode == 1002) {
                        showToast(code.header.rspMsg)
                        skip(LoginActivity::class.java)
                    } else {
                        showToast("服务器繁忙，请稍后再试~")
                    }

                }

            })
    }

    /**
     * Sends the entered code with token, bank_id and phone to verifyBankPhoneNo; the dialog
     * appears only when rspCode is 0.
     */
    private fun initDialog() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/verifyBankPhoneNo"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("bank_id", bank_id.toString())
            .putKeyCode("phone", phone)
            .putKeyCode("code", wall_phone_code.getText().toString())
            .AskHead("m_api/User/verifyBankPhoneNo", object : OnDataListener {
                override fun Error(error: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    val code = Gson().fromJson(content, Code::class.java)
                    if (code.header.rspCode == 0) {
                        // WalletTestActivity subscribes for this exact string and finishes itself,
                        // so both screens of the flow close.
                        EventBus.getDefault().post("finsh")
                        DoorSignDialog.doorSignDialog(this@WalletPhoneActivity,
                            "温馨提示", "信息验证成功", View.OnClickListener {
                            // The dialog's button finishes this screen as well.
                            finish()
                        })
                    } else if (code.header.rspCode == 401) {
                        showToast(code.header.rspMsg)
                    } else if (code.header.rspCode == 1002) {
                        showToast(code.header.rspMsg)
                        skip(LoginActivity::class.java)
                    } else {
                        showToast("服务器繁忙，请稍后再试~")
                    }

                }

            })
    }
}
