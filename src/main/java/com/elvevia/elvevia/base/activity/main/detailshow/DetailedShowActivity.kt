/*
 * Shows the details of one income or expense record whose id and type arrive as intent extras.
 * init picks one of four endpoints by type (0 order, 1 withdraw, 2 commission, 3 deposit) and
 * hides the views that type does not use. It stores the path in str and its setMD5 value in md5,
 * then calls post. post sends the access token and id to str and fills the text views from the
 * parsed body. A type outside 0 to 3 sends no request.
 */
package com.elvevia.elvevia.base.activity.main.detailshow

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.bean.detailedshow
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import kotlinx.android.synthetic.main.detailedshow_activity.*

// 收支详情
class DetailedShowActivity : BaseActivity() {

    private lateinit var perference: SharedPreferences
    // Record id from the "id" extra, 0 if missing; sent as a string parameter.
    private var id: Int = 0
    // Chooses the endpoint and the hidden views; a missing extra gives 0, the order endpoint.
    private var type: Int = 0
    private var md5: String = ""
    // Endpoint path that post passes to AskHead, so it must be set before post runs.
    private var str: String = ""

    // 初始化
    override fun init() {
        // 设置顶部栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        showActionBar("收支详情", "")
        // 拿到sharedperference
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        id = intent.getIntExtra("id", 0)
        type = intent.getIntExtra("type", 0)
        // Withdraw and deposit hide the same three views, while commission hides two and relabels
        // show_name_text.
        if (type == 1) {
            show_all_money.visibility = View.GONE
            show_name.visibility = View.GONE
            show_order.visibility = View.GONE
            str = "Master/Cusers/tradingRecordWithdraw"
            md5 = HttpUtil.setMD5("Master/Cusers/tradingRecordWithdraw")
            post(md5)
        } else if (type == 2) {
            show_all_money.visibility = View.GONE
            show_name_text.text = "被推荐人"
            show_order.visibility = View.GONE
            str = "Master/Cusers/tradingRecordCommission"
            md5 = HttpUtil.setMD5("Master/Cusers/tradingRecordCommission")
            post(md5)
        } else if (type == 0) {
            str = "Master/Cusers/tradingRecordOrder"
            md5 = HttpUtil.setMD5("Master/Cusers/tradingRecordOrder")
            post(md5)

        } else if (type == 3) {
            show_all_money.visibility = View.GONE
            show_name.visibility = View.GONE
            show_order.visibility = View.GONE
            str = "Master/Cusers/tradingRecordDeposit"
            md5 = HttpUtil.setMD5("Master/Cusers/tradingRecordDeposit")
            post(md5)

        }

    }

    // m becomes the "sec" header; every branch passes the md5 computed from the same path stored
    // in str.
    private fun post(m: String) {
        val access_token = perference.getString("access_token", "")
        HttpUtil
                .putHead("sec", m)
                .putKeyCode("access_token", access_token)
                .putKeyCode("id", id.toString())
                .AskHead(
                        str,
                        object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                showToast("服务器繁忙，请稍后再试")
                            }

                            override fun Success(content: String?) {
                                val body = Gson().fromJson(content, detailedshow::class.java)
                                // A null parse result or a missing body is reported like a network
                                // error, and the views stay unchanged.
                                if (body?.body == null) {
                                    showToast("服务器繁忙，请稍后再试")
                                    return
                                }
                                // amount fills both show_money and show_amount.
                                show_money.text = body.body.amount
                                show_serviceMoney.text = body.body.serviceMoney
                                show_infoMoney.text = body.body.infoMoney
                                show_amount.text = body.body.amount
                                show_tradeName.text = body.body.tradeName
                                show_customer.text = body.body.customer
                                show_time.text = body.body.time
                                show_serialNumber.text = body.body.serialNumber
                            }
                        }
                )
    }

    override fun setListener() {

    }

    override fun getLayout(): Int {
        return R.layout.detailedshow_activity
    }

}
