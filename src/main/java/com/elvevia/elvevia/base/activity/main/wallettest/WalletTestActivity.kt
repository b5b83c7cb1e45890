/*
 * Collects the cardholder's name, ID-card number and phone for a bank card whose name and number
 * arrive as intent extras, then submits them to Master/Cusers/verifyBank. Each request carries a
 * "sec" header, which is the MD5 of its endpoint path; verifyBank also sends the access token from
 * the "login" preferences. On success it opens WalletPhoneActivity with the returned phone number
 * and bank id, then closes itself. Code 1002 clears the login state and redirects to login. Two
 * other controls fetch a protocol link for ShowLinkActivity and open a help dialog.
 */
package com.elvevia.elvevia.base.activity.main.wallettest

import android.app.Dialog
import android.content.SharedPreferences
import android.view.Gravity
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.showlink.ShowLinkActivity
import com.elvevia.elvevia.base.activity.main.walletphone.WalletPhoneActivity
import com.elvevia.elvevia.base.bean.WalletTest
import com.elvevia.elvevia.base.bean.protocol
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.wallettest_activity.*
import org.jetbrains.anko.startActivity

class WalletTestActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.wallettest_activity
    }

    /**
     * Created in init. It is shown only while verifyBank is in flight, and the ?. calls cover the
     * period before init runs.
     */
    private var dialog: CustomDialog? = null
    private lateinit var perference: SharedPreferences

    private var access_token: String = ""
    override fun init() {
        showActionBar("验证银行卡", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", 0)
        // The token has to be loaded here, before the button can trigger post(); a missing key
        // gives an empty string.
        access_token = perference.getString("access_token", "")
        // These two views hold the card name and number from the caller, and post() sends them
        // back unchanged.
        wallettest_name.text = intent.getStringExtra("bankName")
        wallettest_code.text = intent.getStringExtra("bankNo")
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        wallettest_button.setOnClickListener {
            post()
        }
        wallet_question.setOnClickListener {
            initDialog()
        }
        wall_test.setOnClickListener {
            showLink()
        }
    }

    /**
     * This request sends no access token, only the "sec" header. rspCode 0 opens the returned
     * link; any other code shows the server's message.
     */
    private fun showLink() {
        var md5 = HttpUtil.setMD5("Master/Cusers/userProtocols")
        HttpUtil.putHead("sec", md5).AskHead("Master/Cusers/userProtocols", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                val fromJson = Gson().fromJson(content, protocol::class.java)
                if (fromJson.header.rspCode == 0) {
                    startActivity<ShowLinkActivity>("link" to fromJson.body.link)
                } else {
                    showToast(fromJson.header.rspMsg)
                }
            }
        })
    }

    private fun post() {
        // The checks run in order: empty name, ID shorter than 15 characters, then phone not
        // exactly 11 characters. The first failure shows a toast and sends no request. For
        // example, an 18-character ID passes but a 10-digit phone stops the request. The name is
        // not trimmed, so spaces alone pass.
        if (wallettest_preson.text.toString() == "") {
            showToast("请输入您的姓名")
        } else if (wallettest_IDcard.text.length < 15) {
            showToast("请输入正确的身份证号")
        } else if (wallettest_phone.text.length != 11) {
            showToast("请输入正确的手机号码")
        } else {
            var md5 = HttpUtil.setMD5("Master/Cusers/verifyBank")
            // The dialog is shown only after every check has passed.
            dialog?.show()
            HttpUtil.putHead("sec", md5)
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("bankName", wallettest_name.text.toString())
                    .putKeyCode("bankNo", wallettest_code.text.toString())
                    .putKeyCode("IDCard", wallettest_IDcard.text.toString())
                    .putKeyCode("name", wallettest_preson.text.toString())
                    .putKeyCode("phoneNo", wallettest_phone.text.toString())
                    .AskHead("Master/Cusers/verifyBank", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("系统繁忙，请稍后再试~~")
                        }

                        override fun Success(content: String?) {
                            dialog?.dismiss()
                            val fromJson = Gson().fromJson(content, WalletTest::class.java)
                            if (fromJson.header.rspCode == 0) {
                                // The next screen receives the server's phoneNo and bankId, and
                                // finish() removes this screen from the back stack.
                                startActivity<WalletPhoneActivity>("phoneNo" to fromJson.body.phoneNo, "bankId" to fromJson.body.bankId)
                                finish()
                            } else if (fromJson.header.rspCode == 401) {
                                showToast(fromJson.header.rspMsg)
                            } else if (fromJson.header.rspCode == 1002) {
                                showToast(fromJson.header.rspMsg)
                                // The login flag is cleared before the redirect, and finish()
                                // keeps Back from returning to this screen.
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                finish()
                            } else {
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                        }
                    })
        }

    }

    private fun initDialog() {
        // A new local dialog is created on each tap; it shadows the CustomDialog field.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.wallettest_dialog)
        val dialogWindow = dialog.window
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_style))
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialogWindow.attributes as android.view.WindowManager.LayoutParams

        // The width is 80% of the display width, so a 1080-pixel display gives 864. The dialog's
        // centre gravity keeps it in the middle.
        p.width = (d.width * 0.8).toInt()
        dialogWindow.attributes = p

        dialog.show()
        // The content view was set above, so this button exists; its only job is to close the
        // dialog.
        dialog.findViewById<TextView>(R.id.wallettest_know).setOnClickListener {
            dialog.dismiss()
        }
    }

}
