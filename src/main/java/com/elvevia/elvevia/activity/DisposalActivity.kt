/*
 * Shows one refund request's details and opens the screen for handling it. init registers with
 * EventBus, opens the login preferences, then calls getMessage, which reads order_id from the
 * intent and requests the refund detail with the stored access token. A successful response fills
 * the labels, stores price and refund_type, and points the header at one of two order screens
 * according to order_service_type. setListener's button passes order_id, price and refund_type on
 * to DisposalFeedActivity. The "disposal" event that screen posts after a successful submit closes
 * this one, and onDestroy unregisters.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Disposal
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.disposal_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 退款详情
 *
 */
class DisposalActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    private var order_id: Int = 0
    /**
     * Filled from the response, so it stays empty, and refund_type stays 0, until Success runs;
     * the button passes those defaults if it is pressed earlier.
     */
    var price: String = ""
    var refund_type: Int = 0
    /**
     * The header and button click handlers share this instance, and each opens its screen only
     * when isFastDoubleClick returns true.
     */
    var clickutils = ClickUtils()
    /**
     * 获取布局ID
     */
    override fun getLayout(): Int {
        return R.layout.disposal_activity
    }

    /**
     * 初始化界面
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("退款详情", "")
        // Pairs with unregister in onDestroy and lets onEvent receive the string that
        // DisposalFeedActivity posts.
        EventBus.getDefault().register(this)
        // Must be set before getMessage runs, because getMessage reads the access token from it.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        getMessage()
    }

    /**
     * 获取信息
     */
    private fun getMessage() {
        // A missing extra gives 0, which is still sent as refund_id.
        order_id = intent.getIntExtra("order_id", 0)
        val access_token: String = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/refundOrderDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("refund_id", order_id.toString())
                .AskHead("m_api/User/refundOrderDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, Disposal::class.java)
                        // 0 is success. 401 only shows the server message, 1002 also sends the
                        // user to LoginActivity, and any other code shows a generic busy message.
                        if (body.header.rspCode == 0) {
                            disposal_no.text = "订单编号：${body.body.order_no}"
                            disposal_type.text = "服务类型：${body.body.order_name}"
                            price = body.body.refund_price
                            refund_type = body.body.refund_type
                            // refund_type 0 is shown as a partial refund; any other value, such as
                            // 1, is shown as a full refund.
                            if (body.body.refund_type == 0) {
                                disposal_price.text = "申请金额：${body.body.refund_price}元（部分退款）"
                                disposal_kind.text = "部分退款"
                            } else {
                                disposal_price.text = "申请金额：${body.body.refund_price}元（全额退款）"
                                disposal_kind.text = "全额退款"
                            }
                            // Only the first entry of list is read, so the response must hold at
                            // least one.
                            disposal_create.text = body.body.list[0].create_date
                            disposal_money.text = body.body.list[0].refund_price
                            disposal_remark.text = body.body.list[0].refund_remark
                            disposal_end.text = body.body.list[0].end_date
                            // order_service_type 0 opens OrderProductActivity and any other value
                            // opens OrderHardActivity, both with the order_id from the response
                            // rather than from the intent.
                            if (body.body.order_service_type == 0) {
                                disposal_header.setOnClickListener {
                                    if (clickutils.isFastDoubleClick())
                                        startActivity<OrderProductActivity>("order_id" to body.body.order_id)
                                }
                            } else {
                                disposal_header.setOnClickListener {
                                    if (clickutils.isFastDoubleClick())
                                        startActivity<OrderHardActivity>("order_id" to body.body.order_id)
                                }
                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    //定义处理接收的方法
    fun onEvent(string: String) {
        // Any other string is ignored.
        if (string == "disposal") {
            finish()
        }
    }

    override fun setListener() {
        disposal_button.setOnClickListener {
            if (clickutils.isFastDoubleClick())
                // order_id is forwarded under the key refund_id, matching the key getMessage sent.
                startActivity<DisposalFeedActivity>("refund_id" to order_id,
                        "price" to price, "refund_type" to refund_type)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
