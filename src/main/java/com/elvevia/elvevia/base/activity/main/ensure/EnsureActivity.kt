/*
 * Lets the user pay a deposit through Alipay. A bottom sheet of fixed amounts fills ensure_money,
 * and the agreement checkbox must be ticked before post strips that text down to its digits and
 * asks payDepositMoney for a signed order string. That string goes to PayUtil11.ALiPay together
 * with handler, which finishes the activity on a successful result or shows a failure toast. Two
 * other taps fetch the agreement and deposit-explanation links and open them in ShowLinkActivity,
 * with the shared CustomDialog shown around every request.
 */
package com.elvevia.elvevia.base.activity.main.ensure

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.showlink.ShowLinkActivity
import com.elvevia.elvevia.base.bean.ALI
import com.elvevia.elvevia.base.bean.Pay
import com.elvevia.elvevia.base.bean.protocol
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.PayUtil11
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.ensure_activity.*
import org.jetbrains.anko.startActivity

class EnsureActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    /**
     * Filled once in init from the "login" preferences and reused by every post call, so a token
     * changed later in that file is not seen until the activity is recreated.
     */
    private var access_token = ""
    private var dialog: CustomDialog? = null
    override fun getLayout() = R.layout.ensure_activity

    @SuppressLint("SetTextI18n")
    override fun init() {
        showActionBar("缴纳保证金", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        ensure_text.text = Html.fromHtml("<u>诚信保证金缴纳说明</u>")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        dialog = CustomDialog(this, R.style.CustomDialog)
        // 判断缴纳的保证金是否是宝类型的
        if (intent.getIntExtra("isDeposit", 0) == 1) {
            ensure_isDeposit.setImageDrawable(resources.getDrawable(R.mipmap.ensure_bao))
            ensure_change.text = "价格变更："
        }
    }

    override fun setListener() {
        // 选择保证金的金额
        ensure_down.setOnClickListener { shareDialog() }
        ensure_button.setOnClickListener {
            post()
        }


        ensure_protocol.setOnClickListener {
            getprotocol()
        }

        //说明点击
        ensure_text.setOnClickListener {
            explain()
        }
    }

    //获取保证金说明
    private fun explain() {
        val sec = HttpUtil.setMD5("Master/Cusers/marginProtocols")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .AskHead("Master/Cusers/marginProtocols", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson<protocol>(content, protocol::class.java)
                        if (bean.header.rspCode == 0) {
                            startActivity<ShowLinkActivity>("link" to bean.body.link)
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                })
    }

    //获取用户协议
    private fun getprotocol() {
        val sec = HttpUtil.setMD5("Master/Cusers/userProtocols")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .AskHead("Master/Cusers/userProtocols", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson<protocol>(content, protocol::class.java)
                        if (bean.header.rspCode == 0) {
                            startActivity<ShowLinkActivity>("link" to bean.body.link)
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                })
    }

    // 支付保证金
    private fun post() {
        if (ensure_box.isChecked) {
            val sec = HttpUtil.setMD5("Master/Cusers/payDepositMoney")
            // The price is built by keeping only the characters '0' to '9'. For example, "2000元"
            // becomes "2000" and " 1,000元 " becomes "1000". An empty or digit-free field leaves r
            // empty, and the request is still sent with an empty price.
            var s = ensure_money.text.toString()
            var out = s.trim()
            var r = ""
            if (out != "") {
                for (f in out.indices) {
                    if (out[f] in '0'..'9') {
                        r += out[f]
                    }
                }

            }
            dialog?.show()
            HttpUtil.putHead("sec", sec)
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("price", r)
                    .putKeyCode("payType", "alipay")
                    .AskHead("Master/Cusers/payDepositMoney", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("服务器繁忙，请稍后再试~~")
                        }

                        override fun Success(content: String?) {
                            dialog?.dismiss()
                            val bean = Gson().fromJson<Pay>(content, Pay::class.java)
                            // rspCode 0 hands body.sign to PayUtil11.ALiPay with flag 1 and
                            // handler. 401 only shows the message and stays. 1002 clears the
                            // login, opens LoginActivity and finishes. Any other code shows a
                            // generic busy toast.
                            if (bean.header.rspCode == 0) {
                                val order = bean.body.sign
                                PayUtil11.ALiPay(this@EnsureActivity, order, 1, handler)
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                LoginUtil.setLogin(false)
                                startActivity<LoginActivity>()
                                finish()
                            } else {
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                        }
                    })
        } else {
            this.showToast("请阅读微活平台用户协议")
        }
    }

    /**
     * The handler is bound to the main looper, so handleMessage runs on the UI thread and may call
     * finish and showToast even when the payment result is posted from another thread. Only
     * messages with what 1 are handled; all others are ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == 1) {
                    // A message with what 1 must carry a HashMap in obj; any other object type
                    // makes this cast throw.
                    val obj = msg.obj as HashMap<*, *>
                    val status = obj["resultStatus"] as String?
                    if (status == "9000") {
                        val result = obj["result"] as String?
                        val ali = Gson().fromJson<ALI>(result, ALI::class.java!!)
                        // 支付成功
                        if (ali != null) {
                            ali.alipay_trade_app_pay_response?.code
                        }

                        // The screen closes after a 9000 status whatever the parsed code is. A
                        // null result makes Gson return null, so ali is null and the activity
                        // still finishes.
                        finish()
                    } else {
                        showToast("支付失败")
                    }

                }
            }
        }
    }

    /**
     * Opens a full-width bottom sheet listing the preset amounts. Picking one writes it into
     * ensure_money, where post later reads it.
     */
    private fun shareDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.applyrefund_dialog, null)
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        // 设置弹出动画
        window!!.windowAnimations = R.style.anim_style
        // 设置对话框大小
        val lp = window.attributes
        lp.x = 0 // 新位置X坐标
        lp.y = windowManager.defaultDisplay.height // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Applies the edited position and size to the dialog's window before it is shown.
        dialog.onWindowAttributesChanged(lp)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // The labels are copied into ensure_money verbatim. The "元" suffix is only removed in
        // post, so "3000元" is sent as "3000".
        val list = arrayListOf("1000元", "2000元", "3000元", "4000元", "5000元")
        val adapter = object : HomeBaseAdapter<String>(list, this, R.layout.applyrefund_item) {
            override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                view_holder.setText(R.id.apply_item_text, item)
                // Here dialog is the local sheet, which shadows the class's loading dialog, so
                // dismiss closes only the amount picker.
                view_holder.setClickListener(R.id.apply_item_text, View.OnClickListener {
                    ensure_money.text = item
                    dialog.dismiss()
                })

            }
        }
        // The list is looked up inside the dialog's inflated content rather than the activity
        // layout, so the ListView must exist in applyrefund_dialog.
        val iv = dialog.findViewById<ListView>(R.id.applyrefund_list) as ListView
        iv.adapter = adapter

    }
}
