/*
 * Shows a pending refund request and lets the master agree or refuse it. init() loads the token
 * and order id and calls get(), which fills the applicant's fields from the refund-info endpoint.
 * setListener() turns the radio choice into isAgree and wires the button to post(). post() checks
 * that a choice was made and that a refusal has a remark. It then sends orderId, isAgree and the
 * remark to the refund endpoint and, on rspCode 0, opens the details screen for the same order.
 * The one dialog is shown before each request and hidden in every callback.
 */
package com.elvevia.elvevia.base.activity.main.refundshow

import android.content.Context
import android.content.SharedPreferences
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.refunddetails.RefundDetailsActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.refund
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import org.jetbrains.anko.startActivity

class RefundShowInActivity : BaseActivity() {

    private var access_token = ""
    private var orderId = 0
    // 0 = nothing chosen, 1 = agree, 2 = refuse (a reason is then required)
    private var isAgree = 0

    private lateinit var perference: SharedPreferences
    private var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.refundshow_activity
    }

    override fun init() {
        showActionBar("退款详情", "")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        orderId = intent.getIntExtra("orderId", 0)
        dialog = CustomDialog(this, R.style.CustomDialog)
        get()
    }

    override fun setListener() {
        // refund_rb1 sets 2 (refuse) and refund_rb2 sets 1 (agree). Other ids leave the value
        // unchanged, so once a choice is made it never goes back to 0.
        findViewById<RadioGroup>(R.id.refund_rg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.refund_rb1 -> isAgree = 2
                    R.id.refund_rb2 -> isAgree = 1
                }
            }

        })
        // Every tap calls post(); the checks there decide whether a request goes out, and nothing
        // here blocks a second tap while one is running.
        findViewById<Button>(R.id.refundshow_button).setOnClickListener({
            post()
        })
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Fills only the applicant-side fields; the decision is entered by the user, not loaded.
     */
    private fun get(){
        val sec = HttpUtil.setMD5("Master/Corder/refundOrderInfo")
        dialog?.show()
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",access_token).putKeyCode("orderId",orderId.toString()).AskHead("Master/Corder/refundOrderInfo",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                dialog?.hide()
                showToast("系统繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                dialog?.hide()
                var refund = Gson().fromJson(content,refund::class.java)
                if(refund.header.rspCode == 0){
                    findViewById<TextView>(R.id.refund_name).text = refund.body.customName
                    findViewById<TextView>(R.id.refund_phone).text = refund.body.customPhoneNo
                    findViewById<TextView>(R.id.refund_apply).text = refund.body.refundPrice+"元"
                    findViewById<TextView>(R.id.refund_question).text = refund.body.refundCause
                    findViewById<TextView>(R.id.refund_timer).text = refund.body.refundCreateTime
                    findViewById<TextView>(R.id.refund_orderNo).text = refund.body.orderNo
                    // A fixed dash placeholder, not a value from the response.
                    findViewById<TextView>(R.id.refund_money).text = "——"
                    findViewById<TextView>(R.id.refund_custom).text = refund.body.refundCustomRemark
                }else if(refund.header.rspCode == 401){
                    showToast(refund.header.rspMsg)
                }
                else if(refund.header.rspCode == 1002){
                    showToast(refund.header.rspMsg)
                    LoginUtil.setLogin(false)
                    skip(LoginActivity::class.java)
                    finish()
                }else{
                    showToast("服务器繁忙，请稍后再试~~")
                }
            }

        })
    }

    private fun post(){
        // Computed before validation, so it is also built on taps that send nothing.
        val sec = HttpUtil.setMD5("Master/Corder/refund")
        if(isAgree == 0){
            showToast("请选择您是否同意退款")
        }else if(isAgree == 2 &&findViewById<EditText>(R.id.refund_message).text.toString() == ""){
            showToast("您必须填写不同意退款原因")
        }else{
            dialog?.show()
            // The remark is read from the field again at send time, so edits made after validation
            // are what gets sent.
            HttpUtil.putHead("sec",sec).putKeyCode("access_token",access_token).putKeyCode("orderId",orderId.toString()).putKeyCode("isAgree",isAgree.toString()).putKeyCode("remark",findViewById<EditText>(R.id.refund_message).text.toString()).AskHead("Master/Corder/refund",object : HttpUtil.OnDataListener{
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("系统繁忙，请稍后再试~~")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    // The reply is parsed as Code, and only its header is checked.
                    var body = Gson().fromJson(content,Code::class.java)
                    if(body.header.rspCode == 0){
                        // This activity is not finished, so it stays under the details screen with
                        // the choice still set.
                        startActivity<RefundDetailsActivity>("orderId" to orderId)
                        showToast("您已提交成功~~")
                    }else{
                        showToast(body.header.rspMsg)
                    }
                }

            })
        }
    }

}
