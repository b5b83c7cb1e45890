/*
 * Withdraws an amount from the user's wallet to a bank card. init shows the balance and card text
 * passed in the intent. The submit button checks that an amount is entered and the password has
 * six characters, disables itself and calls postMessage. postMessage sends the token, password and
 * amount to the extract endpoint. Every failure path re-enables the button, while success leaves
 * it disabled and opens a dialog whose button closes both the dialog and the screen. A separate
 * link opens ForgetWalletActivity for the wallet password.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.PasswordInputView

import org.jetbrains.anko.startActivity

/**
 *提现
 */
class CashActivity : BaseActivity(), PasswordInputView.OnFinishListener {
    private var clickutils = ClickUtils()
    private var perference: SharedPreferences? = null
    override fun setOnPasswordFinished() {

    }


    override fun getLayout(): Int {
        return R.layout.cash_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("提现", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // money and bank are shown exactly as passed, with no parsing or formatting.
        val money = intent.getStringExtra("money")
        val bank = intent.getStringExtra("bank")
        findViewById<TextView>(R.id.cash_money).text = "可提余额 ¥ ${money}"
        findViewById<TextView>(R.id.cash_title).text = "到账银行卡 $bank"
        (findViewById<View>(R.id.cash_pass) as? PasswordInputView)?.setOnFinishListener(this)
    }

    override fun setListener() {
        findViewById<Button>(R.id.register_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click is handled only when isFastDoubleClick returns true.
                if (clickutils.isFastDoubleClick()) {
                    if (findViewById<EditText>(R.id.cash_pay).text.toString() == "") {

                    }
                    if (findViewById<EditText>(R.id.cash_pay).text.toString() == "") {
                        showToast("请输入要提现的金额~")
                    } else if (findViewById<EditText>(R.id.cash_pass).text.length != 6) {
                        showToast("请输入6位数钱包密码~")
                    } else {
                        // Disabled before the request so repeated taps cannot send the withdrawal
                        // again while it is pending. Each failure branch in postMessage turns it
                        // back on.
                        findViewById<Button>(R.id.register_button).isClickable = false
                        postMessage()
                    }

                }
            }

        })
        findViewById<TextView>(R.id.cash_password).setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                // Uses the same isFastDoubleClick guard as submit and passes pass=1 to
                // ForgetWalletActivity.
                startActivity<ForgetWalletActivity>("pass" to 1)
            }
        }
    }

    private fun postMessage() {
        // perference is set in init, which runs before any click can reach this call.
        val access_token = perference?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/extract")).putKeyCode("access_token", access_token!!)
                .putKeyCode("wallet_password", findViewById<EditText>(R.id.cash_pass).text.toString())
                .putKeyCode("price", findViewById<EditText>(R.id.cash_pay).text.toString())
                .AskHead("m_api/User/extract", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // A network error re-enables the button so the user can retry with the
                        // same inputs.
                        findViewById<Button>(R.id.register_button).isClickable = true
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val gson = Gson()
                        val body = gson.fromJson(content, Code::class.java)
                        // rspCode 0 is the only branch that leaves the button disabled; it goes
                        // straight to the success dialog.
                        if (body.header.rspCode == 0) {
                            post()
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                            findViewById<Button>(R.id.register_button).isClickable = true
                        } else if (body.header.rspCode == 1002) {
                            findViewById<Button>(R.id.register_button).isClickable = true
                            showToast(body.header.rspMsg)
                            // 1002 re-enables the button, shows the server's message and sends the
                            // user to LoginActivity.
                            skip(LoginActivity::class.java)
                        } else {
                            findViewById<Button>(R.id.register_button).isClickable = true
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * The activity stays open behind the dialog until cash_know is tapped, which dismisses the
     * dialog and then finishes the activity.
     */
    private fun post() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.cash_dialog)
        dialog.show()
        dialog.findViewById<TextView>(R.id.cash_know).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                finish()
            }

        })
    }

}
