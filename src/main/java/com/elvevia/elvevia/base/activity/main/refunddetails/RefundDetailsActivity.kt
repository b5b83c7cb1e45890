/*
 * Shows the details of one refund order, whose id comes from the "orderId" intent extra (0 if
 * absent). init reads the token from the "login" preferences and fetches the details once through
 * get. On success, the response body fills the screen's text views, and its status picks the
 * labels for the user's decision. Error codes are handled the same way as in the refund list: 1002
 * signs the user out and moves to the login screen.
 */
package com.elvevia.elvevia.base.activity.main.refunddetails

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.refund
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.refunddetails_activity.*

class RefundDetailsActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    // Read once in init and reused by get, so a token changed later is not picked up until the
    // screen is recreated.
    private var access_token = ""
    private var orderId = 0
    private var dialog: CustomDialog? = null


    override fun getLayout(): Int {
        return R.layout.refunddetails_activity
    }

    override fun init() {
        showActionBar("退款详情", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        // orderId must be set before get runs, because the request sends it as text.
        orderId = intent.getIntExtra("orderId", 0)
        dialog = CustomDialog(this, R.style.CustomDialog)
        get()
    }

    // Called only from init, so the details load once per creation of the screen. Unlike the list
    // screen, nothing reloads them in onResume.
    @SuppressLint("SetTextI18n")
    private fun get() {
        // Like the list screen, the sec header comes from the endpoint path.
        val sec = HttpUtil.setMD5("Master/Corder/refundOrderInfo")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderId", orderId.toString())
                .AskHead("Master/Corder/refundOrderInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // The dialog is dismissed rather than hidden because this screen makes
                        // only one request.
                        dialog?.dismiss()
                        showToast("系统繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        val bean = Gson().fromJson(content, refund::class.java)
                        if (bean.header.rspCode == 0) {
                            refund_name.setText(bean.body.customName)
                            refund_phone.setText(bean.body.customPhoneNo)
                            // The refund amount is shown with the 元 suffix appended to the raw
                            // value from the response.
                            refund_apply.setText("${bean.body.refundPrice}元")
                            refund_question.setText(bean.body.refundCause)
                            refund_timer.setText(bean.body.refundCreateTime)
                            refund_orderNo.setText(bean.body.orderNo)
                            refund_money.setText("——")
                            refund_custom.setText(bean.body.refundCustomRemark)
                            refund_me_timer.setText(bean.body.masterActionTime)
                            // Status 1 means the refund was agreed and status 2 means it was
                            // refused. Any other status leaves both labels as the layout sets
                            // them.
                            if (bean.body.status == 1) {
                                refund_agree.setText("同意退款")
                                refund_reason.setText("师傅同意退款原因")
                            } else if (bean.body.status == 2) {
                                refund_agree.setText("拒绝退款")
                                refund_reason.setText("师傅不同意退款原因")
                            }
                            refund_Remark.setText(bean.body.refundMasterRemark)
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    }
                })
    }

    override fun setListener() {
    }
}
