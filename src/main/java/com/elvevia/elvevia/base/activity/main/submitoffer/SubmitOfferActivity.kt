/*
 * Collects a price quote for an order and submits it to the quoteOrder endpoint. init reads the
 * access token and shows order details from intent extras. A tap on submint_offer checks that an
 * amount was typed and opens a confirm dialog whose callback runs post. post sends orderId, price
 * and quoteDesc while a CustomDialog is shown. On code 0 it closes with a result, on 1002 it logs
 * out, and otherwise it shows a message.
 */
package com.elvevia.elvevia.base.activity.main.submitoffer

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.ShowDialogUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.submint_activity.*

class SubmitOfferActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    private var access_token: String = ""
    // Created in init and shown only while the quote request is pending.
    private var dialog: CustomDialog? = null

    override val layout: Int
        get() = R.layout.submint_activity

    override fun init() {
        showActionBar("输入报价", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        submint_name.text = intent.getStringExtra("orderName")
        submint_type.text = intent.getStringExtra("orderType")
        // The customerName extra is displayed in submint_count.
        submint_count.text = intent.getStringExtra("customerName")
        submint_adress.text = intent.getStringExtra("address")
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        submint_offer.setOnClickListener { v: View? ->
            if (submint_money.getText().toString().equals("")) {
                showToast("请输入您的报价金额~~")
            } else {
                initDialog()
            }
        }
    }

    private fun initDialog() {
        // The typed amount is placed in the confirm text; nothing is sent until the user confirms
        // and the callback calls post.
        ShowDialogUtil.createConfirmDialog(this, "报价确认", "您的报价为：￥" + submint_money.text.toString() + "元确定提交吗？", "一旦提交将无法修改，虚假报价将受到惩罚", 0) {
            post()
        }
    }

    private fun post() {
        // Checked again because post runs later, from the dialog callback.
        if (submint_money.getText().toString().equals("")) {
            showToast("请输入报价金额~~")
        } else {
            val sec = HttpUtil.setMD5("Master/Corder/quoteOrder")
            // Falls back to 0 when the starting intent has no orderId extra.
            val orderid = intent.getIntExtra("orderId", 0)
            dialog?.show()
            HttpUtil.putHead("sec", sec)
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("orderId", orderid.toString())
                    .putKeyCode("price", submint_money.getText().toString())
                    .putKeyCode("quoteDesc", submint_message.getText().toString())
                    .AskHead("Master/Corder/quoteOrder", object : HttpUtil.OnDataListener{
                        override fun Success(content: String?) {
                            // Dismissed before the code is checked, so every result branch leaves
                            // the progress dialog closed.
                            dialog?.dismiss()
                            var body = Gson().fromJson(content, Code::class.java)
                            if (body.header.rspCode == 0) {
                                showToast("报价成功~~")
                                setResult(RESULT_CANCELED, intent)
                                finish()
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

                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    })
        }
    }

}
