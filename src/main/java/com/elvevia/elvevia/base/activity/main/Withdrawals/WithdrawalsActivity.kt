/*
 * Runs a withdrawal to a bank card. The screen shows the card holder's name and masked card number
 * from the intent and takes an amount. It then asks for a six-digit wallet password in a bottom
 * sheet before submitting. Control goes from the button in setListener to showpassword, then to
 * post once the code view reports six characters. post sends the stored access token, the intent's
 * bankId, the password and the amount to the extract endpoint. On success a notice dialog leads to
 * WalletActivity; response code 1002 logs the user out.
 */
package com.elvevia.elvevia.base.activity.main.Withdrawals

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.password.PassWordActivity
import com.elvevia.elvevia.base.activity.main.wallet.WalletActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.DoorSignDialog
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import com.elvevia.elvevia.base.widget.IdentifyingCodeView

import kotlinx.android.synthetic.main.withdrawals_activity.*
import org.jetbrains.anko.startActivity

class WithdrawalsActivity : BaseActivity() {
    /**
     * Loading indicator shown around the request in post. It is created in init, so post depends
     * on init having run. Inside showpassword this name is shadowed by that method's local sheet
     * Dialog.
     */
    private var dialog: CustomDialog? = null
    private lateinit var perference: SharedPreferences
    /**
     * Read once in init from the "login" preferences, empty when the key is absent, and sent
     * unchanged with the withdrawal request.
     */
    private var access_token = ""
    /**
     * Password typed into the sheet. post sends code.toString(), so a null value would go out as
     * the text "null".
     */
    private var code: String? = null
    override fun getLayout(): Int {
        return R.layout.withdrawals_activity
    }

    override fun init() {
        showActionBar("体现银行卡", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        with_name.setText(intent.getStringExtra("name"))
        // The masked groups are fixed text; whatever the bankNo extra holds is appended after them
        // as the visible tail.
        with_bankNo.setText("**** **** **** " + intent.getStringExtra("bankNo"))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        dialog= CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        with_complete.setOnClickListener {
            // Only an empty field is rejected here. Any other text, numeric or not, goes on to the
            // password sheet and is sent as typed.
            if (with_money.text.toString() == "") {
                showToast("请输入您的提现金额")
            } else {
                showpassword()
            }
        }
    }

    private fun showpassword() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.pay_dialog, null)
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        window.setWindowAnimations(R.style.anim_style)
        val lp = window.attributes
        lp.x = 0
        // The sheet spans the full width with wrapped height and is offset downward by the whole
        // display height, which keeps it against the bottom edge.
        lp.y = windowManager.defaultDisplay.height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The edited attributes are handed back to the dialog here, before show(), so the
        // placement applies when it first appears.
        dialog.onWindowAttributesChanged(lp)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The sheet stays open while the password screen is started; it is not dismissed first.
        dialog.findViewById<TextView>(R.id.pay_forget).setOnClickListener {
            startActivity<PassWordActivity>()
        }
        dialog.findViewById<IdentifyingCodeView>(R.id.icv).setInputCompleteListener(object : IdentifyingCodeView.InputCompleteListener {
            override fun inputComplete() {
                code = dialog.findViewById<IdentifyingCodeView>(R.id.icv).getTextContent()
                // Shorter input does nothing and the user keeps typing. The view's content is read
                // again on each completion callback.
                if (code.toString().length==6){
                    // The sheet is dismissed before post() so the loading dialog is not covered by
                    // it.
                    dialog.dismiss()
                    post()
                }
            }

            override fun deleteContent() {

            }
        })
    }

    private fun post() {
        // Falls back to 0 when the intent carries no bankId, and that 0 is still sent.
        val bankId = intent.getIntExtra("bankId", 0)
        // The sec header is the MD5 helper applied to the same path string that AskHead is given
        // below.
        val md5 = HttpUtil.setMD5("Master/cusers/extract")
        dialog?.show()
        HttpUtil.putHead("sec", md5)
            .putKeyCode("access_token", access_token)
            .putKeyCode("bankId", bankId.toString())
            .putKeyCode("walletPwd", code.toString())
            .putKeyCode("price", with_money.text.toString())
            .AskHead("Master/cusers/extract", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("服务器繁忙，请稍后再试~~")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    // Gson maps the reply onto Code, and header.rspCode picks the branch below.
                    val body = Gson().fromJson(content, Code::class.java)
                    if (body.header.rspCode == 0) {
                        showToast("您已提现成功~~")
                        initDialog()
                    } else if (body.header.rspCode == 401) {
                        showToast(body.header.rspMsg)
                    } else if (body.header.rspCode == 1002) {
                        showToast(body.header.rspMsg)
                        LoginUtil.setLogin(false)
                        skip(LoginActivity::class.java)
                        finish()
                    } else {
                        showToast("服务器繁忙，请稍后再试~~")
                    }
                }
            })
    }

    private fun initDialog() {
        // The notice's button opens the wallet screen and finishes this activity, so going back
        // does not return to the completed withdrawal.
        DoorSignDialog.doorSignDialog(this@WithdrawalsActivity, "温馨提示",
            "您已成功提现，我们会尽快给您审核~~",
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity<WalletActivity>()
                    finish()
                }
            })
    }
}
