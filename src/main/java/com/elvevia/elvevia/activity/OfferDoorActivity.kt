/*
 * Collects a worker's quote for an order and submits it to the quoteOrder_v2 endpoint. init reads
 * the login preferences, and setListener wires two controls: the radio group that picks the quote
 * type, and the submit button that calls post. post checks the amount, then sends the token, order
 * id, price, quote type and description through HttpUtil's chained builder. The listener callbacks
 * route the reply by rspCode to a success dialog, a toast, or the login screen. The submit button
 * stays disabled while a request is in flight.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.text.Html
import android.view.View
import android.widget.RadioGroup

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.widget.OfferDialogUtil

import kotlinx.android.synthetic.main.offer_money.*

import org.greenrobot.eventbus.EventBus

class OfferDoorActivity : BaseActivity() {
    /**
     * Set in init and read in post; post throws NullPointerException if it is still null.
     */
    private var perference: SharedPreferences? = null
    /**
     * Sent as quote_type: 1 when detail_rdb1 is checked and 0 when detail_rdb2 is checked. It
     * starts at 0, so before any change it matches the detail_rdb2 case.
     */
    private var quote_tyep = 0
    override fun getLayout(): Int {
        return R.layout.offer_money
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("订单报价", "")
        // Must run before post, which takes the access token from these preferences.
        perference = getSharedPreferences("login", MODE_PRIVATE)
    }

    override fun setListener() {
        details_money_button.setOnClickListener(object : View.OnClickListener  {
            override fun onClick(v: View) {
                // Disabling the button first stops repeated taps from sending duplicate quotes.
                // Validation failure, network error, 401 and unknown codes re-enable it; the 1002
                // branch leaves it disabled while it opens the login screen.
                details_money_button.setEnabled(false)
                details_money_button.setText("提交中...")
                post()
            }
        })
        detail_rdg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener  {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Check ids other than the two buttons leave both the hint and the quote type
                // unchanged.
                when (checkedId) {
                    R.id.detail_rdb1 -> {
                        detail_money.hint = "输入服务总费用"
                        quote_tyep = 1
                    }
                    R.id.detail_rdb2 -> {
                        quote_tyep = 0
                        detail_money.hint = "输入上门费"
                    }
                }
            }
        })

    }

    private fun post() {
        // Rejects empty, non-numeric and non-positive input: "abc" parses to null and becomes 0.0,
        // "0" fails the test, "12.5" passes. The raw text, not the parsed number, is what gets
        // sent as price.
        if (detail_money.text.toString() == "" || (detail_money.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            details_money_button.setEnabled(true)
            details_money_button.setText("提交")
            showToast("请输入您的上门费~")
        } else {
            // If the order_id extra is missing, it defaults to 0 and is still sent.
            val order_id = intent.getIntExtra("order_id", 0)
            val access_token = perference?.getString("access_token", "") ?: throw NullPointerException()
            // The sec header is computed from the same path string passed to AskHead below;
            // changing one without the other makes them disagree.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/quoteOrder_v2"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("order_id", order_id.toString())
                    .putKeyCode("price", detail_money.text.toString())
                    .putKeyCode("quote_type", quote_tyep.toString())
                    .putKeyCode("desc", assess_edit.text.toString())
                    .AskHead("m_api/Index/quoteOrder_v2", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                            details_money_button.setEnabled(true)
                            details_money_button.setText("提交")
                        }

                        override fun Success(content: String?) {
                            val body = Gson().fromJson<Code>(content, Code::class.java)
                            // rspCode 0 means success. A 401 or an unknown code re-enables the
                            // button and shows a toast; 1002 shows a toast and opens
                            // LoginActivity.
                            if (body.header.rspCode == 0) {
                                val str = Html.fromHtml("您提交了上门费金额：<font color='#fe0000'>" + detail_money.text.toString() + "元</font>")
                                OfferDialogUtil.show(this@OfferDoorActivity, str.toString(), "提交成功", true, "请耐心等待雇佣结果，一旦雇佣\n平台将第一时间通知您", object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Posts the plain string "detail" on the default EventBus
                                        // before finishing, so subscribers for String events
                                        // receive it.
                                        EventBus.getDefault().post("detail")
                                        finish()
                                    }
                                })
                            } else {
                                if (body.header.rspCode == 401) {
                                    details_money_button.setEnabled(true)
                                    details_money_button.setText("提交")
                                    showToast(body.header.rspMsg)
                                } else if (body.header.rspCode == 1002) {
                                    showToast(body.header.rspMsg)
                                    skip(LoginActivity::class.java)
                                } else {
                                    details_money_button.setEnabled(true)
                                    details_money_button.setText("提交")
                                    showToast("服务器繁忙，请稍后再试~")
                                }
                            }
                        }
                    })
        }
    }
}
