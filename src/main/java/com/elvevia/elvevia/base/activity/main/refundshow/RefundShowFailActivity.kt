/*
 * Shows a read-only refund record for one order, including how the master handled it. init() reads
 * the saved access token and the "orderId" extra, creates the progress dialog and then calls
 * get(). get() sends a signed request to the refund-info endpoint and branches on the response
 * code: 0 fills the text views, 1002 sends the user back to login, and other codes only show a
 * toast. The dialog is shown before the request, hidden in both callbacks and dismissed in
 * onDestroy().
 */
package com.elvevia.elvevia.base.activity.main.refundshow

import android.content.Context
import android.content.SharedPreferences
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.refund
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

class RefundShowFailActivity : BaseActivity() {

    /**
     * Stays "" if the "login" preferences have no token; the empty value is still sent with the
     * request.
     */
    private var access_token = "";
    /**
     * Defaults to 0 when the intent has no "orderId" extra, and "0" is then sent as the order id.
     */
    private var orderId = 0

    private lateinit var perference: SharedPreferences
    private var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.refundshowfail_activity
    }

    override fun init() {
        showActionBar("退款详情", "")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        orderId = intent.getIntExtra("orderId", 0)
        // Created before get() runs, so the null-safe show() call there actually displays the
        // dialog.
        dialog = CustomDialog(this, R.style.CustomDialog)
        get()
    }

    override fun setListener() {
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    private fun get(){
        // The value from HttpUtil.setMD5 over the same path passed to AskHead goes out as the
        // "sec" header; if one of the two path strings is changed, the other must change with it.
        val sec = HttpUtil.setMD5("Master/Corder/refundOrderInfo")
        dialog?.show()
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",access_token).putKeyCode("orderId",orderId.toString()).AskHead("Master/Corder/refundOrderInfo",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                dialog?.hide()
                showToast("系统繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                dialog?.hide()
                // The whole reply is parsed into the refund bean; header carries rspCode/rspMsg
                // and body carries the displayed fields.
                var refund = Gson().fromJson(content,refund::class.java)
                if(refund.header.rspCode == 0){
                    findViewById<TextView>(R.id.refund_name).text = refund.body.customName
                    findViewById<TextView>(R.id.refund_phone).text = refund.body.customPhoneNo
                    // refundPrice is joined with the currency unit as text, so "120" is shown as
                    // "120元".
                    findViewById<TextView>(R.id.refund_apply).text = refund.body.refundPrice+"元"
                    findViewById<TextView>(R.id.refund_question).text = refund.body.refundCause
                    findViewById<TextView>(R.id.refund_timer).text = refund.body.refundCreateTime
                    findViewById<TextView>(R.id.refund_orderNo).text = refund.body.orderNo
                    // Always shows a dash placeholder, whatever the response holds.
                    findViewById<TextView>(R.id.refund_money).text = "——"
                    findViewById<TextView>(R.id.refund_custom).text = refund.body.refundCustomRemark

                    findViewById<TextView>(R.id.refund_fail_timer).text = refund.body.masterActionTime
                    // Only status values 0, 1 and 2 get a label; any other value leaves this view
                    // with its layout text.
                    if(refund.body.status == 0){
                        findViewById<TextView>(R.id.refund_fail_reason).text = "发起申请"
                    }else if(refund.body.status == 1){
                        findViewById<TextView>(R.id.refund_fail_reason).text = "同意退款"
                    }else if(refund.body.status == 2){
                        findViewById<TextView>(R.id.refund_fail_reason).text = "拒绝退款"
                    }
                    findViewById<TextView>(R.id.refund_fail_message).text = refund.body.refundMasterRemark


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

}
