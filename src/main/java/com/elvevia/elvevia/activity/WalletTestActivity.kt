/*
 * First step of verifying a bank card. It shows the bank name and number passed in the intent and
 * checks the holder's name, ID number, phone and agreement box locally. It then posts all of them
 * to verifyBank and, on success, opens WalletPhoneActivity with the phone and bank_id from the
 * response. It registers on EventBus in init and unregisters in onDestroy, and finishes when
 * WalletPhoneActivity posts "finsh" after the SMS step. A question button opens an informational
 * dialog.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.WalletTest
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.httputil.HttpUtil.OnDataListener
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.wallettest_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class WalletTestActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    private var bank_no: String = ""
    /**
     * One ClickUtils instance is shared by both buttons, so their isFastDoubleClick() checks use
     * the same object.
     */
    private val clickutil = ClickUtils()
    private var bank_name = ""
    override fun getLayout(): Int {
        return R.layout.wallettest_activity
    }

    override fun init() {
        showActionBar("验证银行卡", "")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        // Pairs with the unregister in onDestroy; without it onEvent would never receive "finsh".
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // bank_name and bank_no are only displayed here and forwarded unchanged in the verifyBank
        // request.
        bank_name = intent.getStringExtra("bank_name")
        bank_no = intent.getStringExtra("bank_no")
        wallettest_name.text = bank_name
        wallettest_code.text = bank_no
    }

    override fun setListener() {
        wallet_question.setOnClickListener() {
            if (clickutil.isFastDoubleClick()) {
                initDialog()
            }
        }
        wallettest_button.setOnClickListener() {
            if (clickutil.isFastDoubleClick()) {
                post()
            }
        }
    }

    /**
     * Checks run in order; the first failing one shows its toast and stops, and the request is
     * sent only when all pass.
     */
    private fun post() {
        if (wallettest_preson.text.toString() == "") {
            showToast("请输入持卡人姓名~")
        } else {
            // Lengths 15 to 19 inclusive are accepted, for example 18 passes while 14 or 20 are
            // rejected; the characters themselves are not checked.
            if (wallettest_IDcard.getText().length < 15 || wallettest_IDcard.getText().length > 19) {
                showToast("请输入正确的身份证号码~")
            } else if (wallettest_phone.text.length != 11) {
                showToast("请输入正确的手机号码~")
            } else if (!wall_chck.isChecked) {
                showToast("请勾选同意《用户服务协议》~")
            } else {
                // Token read at submit time from the "login" preferences, empty when missing.
                val access_token = perference?.getString("access_token", "")!!
                HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/verifyBank"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("bank_name", bank_name)
                    .putKeyCode("bank_no", bank_no)//银行卡号
                    .putKeyCode("id_card", wallettest_IDcard.text.toString())//身份证号码
                    .putKeyCode("user_name", wallettest_preson.text.toString())//银行卡姓名
                    .putKeyCode("phone", wallettest_phone.text.toString())//手机号
                    .AskHead("m_api/User/verifyBank", object : OnDataListener {
                        override fun Error(error: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }

                        override fun Success(content: String?) {
                            val code = Gson().fromJson(content, WalletTest::class.java)
                            // Same rspCode handling as WalletPhoneActivity: 0 continues to the SMS
                            // screen, 401 and 1002 show rspMsg, and 1002 also opens LoginActivity.
                            if (code.header.rspCode == 0) {
                                startActivity<WalletPhoneActivity>(
                                    "phone" to code.body.phone,
                                    "bank_id" to code.body.bank_id
                                )
                                //发送短信验证码页面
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
    }

    /**
     * Delivered on the main thread, so finish() can be called here; any other posted string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "finsh") {
            finish()
        }
    }

    /**
     * Builds a centered dialog from wallettest_dialog at 80% of the display width, for example
     * 1080 px gives 864; the wallettest_know view dismisses it.
     */
    private fun initDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.wallettest_dialog)
        val dialogWindow = dialog.window
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_style))
        val m = windowManager
        val d = m.defaultDisplay  // 获取屏幕宽、高用
        val p = dialogWindow.attributes  // 获取对话框当前的参数值
        p.width = (d.width * 0.8).toInt()
        // The attributes must be set back on the window for the new width to take effect.
        dialogWindow.attributes = p
        dialog.show()
        dialog.findViewById<TextView>(R.id.wallettest_know).setOnClickListener() {
            dialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
