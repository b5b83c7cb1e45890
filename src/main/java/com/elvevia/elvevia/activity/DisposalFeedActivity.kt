/*
 * Lets the user accept or reject a refund and submits the choice. init fills the amount and refund
 * kind from the extras DisposalActivity passes and hides the reason panel. The radio group in
 * setListener sets i to 1 or 2 and shows the panel only for 2. post checks the choice, disables
 * the button while the request is in flight, and sends i as is_agree along with the remark. On
 * success it posts "disposal" to EventBus, so DisposalActivity closes as well, then finishes
 * itself.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes

import kotlinx.android.synthetic.main.disposal_feed.*

import org.greenrobot.eventbus.EventBus

/**
 * 退款处理
 *
 */
class DisposalFeedActivity : BaseActivity() {

    /**
     * Stays 0 until a radio button is chosen; it becomes 1 for disposal_rb1 and 2 for
     * disposal_rb2, and is sent unchanged as is_agree.
     */
    private var i: Int = 0
    private var perference: SharedPreferences? = null

    /**
     * 获取布局ID
     */
    override fun getLayout(): Int {
        return R.layout.disposal_feed
    }

    /**
     * 初始化界面
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("处理退款", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Hidden at start because no choice exists yet; only choosing disposal_rb2 shows it.
        disposal_lin.visibility = View.GONE
        disposal_price.text = intent.getStringExtra("price")
        // Same rule as DisposalActivity: 0 is shown as partial, any other value as full.
        val refund_type: Int = intent.getIntExtra("refund_type", 0)
        if (refund_type == 0) {
            disposal_class.text = "部分退款"
        } else {
            disposal_class.text = "全额退款"
        }
    }

    private fun post() {
        // Submission is refused until a choice has been made.
        if (i == 0) {
            showToast("请选择处理结果~")
        } else {
            // A rejection needs a non-empty reason; an agreement is sent with whatever
            // disposal_text holds.
            if (i == 2) {
                if (disposal_text.text.toString() == "") {
                    showToast("请输入不同意退款原因~")
                    return
                }
            }
            // Disabling the button blocks repeat submits. Every failure path below restores it,
            // while success and 1002 leave the screen instead.
            disposal_feed_button.text = "提交中..."
            disposal_feed_button.isEnabled = false
            val access_token: String = perference?.getString("access_token", "")!!
            // A missing extra falls back to 0.
            val refund_id: Int = intent.getIntExtra("refund_id", 0)
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/disposeRefundOrder"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("refund_id", refund_id.toString())
                    .putKeyCode("is_agree", i.toString())
                    .putKeyCode("remark", disposal_text.text.toString())
                    .AskHead("m_api/User/disposeRefundOrder", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                            disposal_feed_button.isEnabled = true
                            disposal_feed_button.text = "提交"
                        }

                        override fun Success(content: String?) {
                            val body = Gson().fromJson(content, Code::class.java)
                            if (body.header.rspCode == 0) {
                                showToast("提交成功~")
                                // Posted before finish so that DisposalActivity, subscribed on the
                                // main thread, closes too.
                                EventBus.getDefault().post("disposal")
                                finish()
                            } else if (body.header.rspCode == 401) {
                                showToast(body.header.rspMsg)
                                disposal_feed_button.isEnabled = true
                                disposal_feed_button.text = "提交"
                            } else if (body.header.rspCode == 1002) {
                                showToast(body.header.rspMsg)
                                // The button stays disabled here because the user is sent to
                                // LoginActivity.
                                skip(LoginActivity::class.java)
                            } else {
                                showToast("服务器繁忙，请稍后再试~")
                                disposal_feed_button.isEnabled = true
                                disposal_feed_button.text = "提交"
                            }
                        }
                    })
        }
    }

    override fun setListener() {
        disposal_rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.disposal_rb1 -> {
                    disposal_lin.visibility = View.GONE
                    i = 1
                }
                R.id.disposal_rb2 -> {
                    disposal_lin.visibility = View.VISIBLE
                    i = 2
                }
            }
        }
        disposal_feed_button.setOnClickListener { post() }
    }
}
