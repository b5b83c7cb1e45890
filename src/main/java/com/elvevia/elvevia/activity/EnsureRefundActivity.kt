/*
 * Lets the user ask for a full refund of their deposit. The amount arrives in init as the
 * "deposit_money" intent extra and is shown in red. Tapping the button sends that amount together
 * with the saved access token. A successful reply posts the string "Refund" on the default
 * EventBus so subscribers can react. Failures become toasts, and code 1002 also opens
 * LoginActivity.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import org.greenrobot.eventbus.EventBus

class EnsureRefundActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    /**
     * Filled in init from the intent before any click can call post, and sent unchanged as the
     * "amount" value.
     */
    private var deposit_money = ""
    private val clicktuli = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.ensure_refund
    }

    override fun init() {
        Eyes.setStatusBarLightMode(
            this,
            resources.getColor(R.color.pager_back)
        )
        showActionBar("退还保证金", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Throws if the caller started this screen without the "deposit_money" extra.
        deposit_money = intent.getStringExtra("deposit_money")!!
        var ensure_money = findViewById<TextView>(R.id.ensure_refund_money)
        // The amount is placed inside a font tag with a yen sign, and the fixed note after it says
        // only full refunds are supported.
        ensure_money.setText(Html.fromHtml("<font color='#E72121'>¥$deposit_money</font> （只支持全额退还）"))
    }


    override fun setListener() {
        var confirm = findViewById<Button>(R.id.ensure_refund_button)
        confirm.setOnClickListener {
            if (clicktuli.isFastDoubleClick()) {
                post()
            }
        }
    }

    private fun post() {
        var token = perference?.getString("access_token", "")!!
        // Uses the same signing as the records screen: the "sec" header is the MD5 of this
        // endpoint path.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userDepositRefundRecord"))
            .putKeyCode("access_token", token)
            .putKeyCode("amount", deposit_money)
            .AskHead("m_api/User/userDepositRefundRecord",
                object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        var pagers = Gson().fromJson(content, Code::class.java)
                        if (pagers.header.rspCode == 0) {
                            showToast("请求成功~")
                            // The screen stays open after success; notifying other screens is left
                            // to whatever subscribes to the "Refund" string event.
                            EventBus.getDefault().post("Refund")
                        } else {
                            if (pagers.header.rspCode == 401) {
                                showToast(pagers.header.rspMsg)
                            } else if (pagers.header.rspCode == 1002) {
                                showToast(pagers.header.rspMsg)
                                skip(LoginActivity::class.java)
                            } else {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }
                })
    }

}
