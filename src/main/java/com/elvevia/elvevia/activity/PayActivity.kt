/*
 * Runs a deposit-payment screen: it lists three payment methods, records the tapped one in type,
 * checks the amount typed into pay_money, and posts it to the payDepositMoney endpoint. The server
 * reply decides what happens next. A wallet payment finishes the screen straight away. An Alipay
 * payment passes the returned sign string to PayUtil11.ALiPay, which reports back through handler.
 * A WeChat payment builds a WXPayUtils request from the returned fields. list, adapter and type
 * are shared by init, the item click listener, post and update, and type stays empty until a row
 * has been tapped.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.ALI
import com.elvevia.elvevia.bean.Pay
import com.elvevia.elvevia.bean.PayBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.PayUtil11
import com.elvevia.elvevia.util.WXPayUtils
import com.elvevia.elvevia.widget.ConfirmDialog
import kotlinx.android.synthetic.main.pay_activity.*

class PayActivity : BaseActivity() {
    // Assigned in init and read by update for the access_token, so update must not run before
    // init.
    private var perference: SharedPreferences? = null
    private var iwxapi: IWXAPI? = null

    override fun getLayout(): Int {
        return R.layout.pay_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("交纳保证金", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)

        // The balance from the starting intent only labels the wallet row; it is not checked
        // against the amount.
        balance = intent.getStringExtra("balance")
        // The order of these three rows fixes positions 0, 1 and 2, which the click listener maps
        // to wallet, alipay and wxpay.
        list.add(Pay(R.mipmap.pay_wallet, "钱包支付(余额：${balance}元）", false))
        list.add(Pay(R.mipmap.pay_pay, "支付宝支付", false))
        list.add(Pay(R.mipmap.pay_wei, "微信支付", false))

        if (adapter == null) {
            adapter = object : HomeBaseAdapter<Pay>(list, this, R.layout.pay_item) {
                override fun initialise(view_holder: ViewHolder, item: Pay, position: Int) {
                    view_holder.setText(R.id.pay_item_text, item.string)
                    view_holder.setImage(R.id.pay_item_image, item.int)
                    // The status flag decides the checkbox state, so the checked row always
                    // follows the flags in list.
                    if (item.status) {
                        view_holder.setCheck(R.id.pay_item_box, true)
                    } else {
                        view_holder.setCheck(R.id.pay_item_box, false)
                    }
                }
            }
            pay_list.adapter = adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        pay_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                post()
            }
        }

        pay_list.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // Clearing every flag before setting the tapped row keeps at most one method
                // checked.
                for (item in list) {
                    item.status = false
                }
                list[position].status = true
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
                // Any position other than 0 or 1 becomes wxpay, so the third row, at position 2,
                // selects WeChat Pay.
                type = when (position) {
                    0 -> {
                        "wallet"
                    }
                    1 -> {
                        "alipay"
                    }
                    else -> {
                        "wxpay"
                    }
                }
            }
        }
    }

    private fun post() {
        var strtext = pay_money.text.toString()
        // An empty field is read as "0", which then fails the minimum check below with the
        // 1000-yuan message.
        if (strtext == "") {
            strtext = "0"
        }
        // The amount is checked before the method, so 999 with no method chosen shows only the
        // minimum-amount toast.
        if (strtext.toInt() < 1000) {
            showToast("保证金最少1000元")
        } else if (type == "") {
            showToast("请选择您的付款方式~")
        } else if (type == "wallet") {
            val dialog = ConfirmDialog(this, "提示", "您确定使用钱包余额支付？", "确定", "取消")
            dialog.show()
            dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                override fun doConfirm() {
                    dialog.dismiss()
                }

                override fun doCancel() {
                    dialog.dismiss()
                    update()
                }
            })
        } else {
            // Alipay and WeChat Pay skip the confirmation dialog and send the request at once.
            update()
        }
    }

    private fun update() {
        // The token comes from the "login" preferences and is empty when none is stored; the !!
        // throws only if perference is still null.
        val accessToken = perference?.getString("access_token", "")!!
        // The sec header is an MD5 of the endpoint path, and price is sent as the raw text of the
        // field, not as the parsed number.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/payDepositMoney")).putKeyCode("access_token", accessToken)
                .putKeyCode("price", pay_money.text.toString()).putKeyCode("type", type)
                .AskHead("m_api/User/payDepositMoney", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body: PayBean = Gson().fromJson(content, PayBean::class.java)

                        when {
                            // rspCode 0 is handled per method, 401 only shows the server message,
                            // 1002 also opens the login screen, and any other code shows a generic
                            // busy message.
                            body.header.rspCode == 0 -> {
                                if (type == "wallet") {
                                    showToast("交纳成功~")
                                    finish()
                                } else if (type == "alipay") {
                                    // For Alipay, the sign field carries the whole order string
                                    // given to the SDK.
                                    val info: String = body.body.sign as String
                                    // The 1 passed here is the msg.what value that handler checks
                                    // when the Alipay result comes back.
                                    PayUtil11.ALiPay(this@PayActivity, info, 1, handler)
                                } else if (type == "wxpay")
                                    // Every WeChat field is cast straight to String from the
                                    // response body, and only the package value is fixed in code.
                                    WXPayUtils.WXPayBuilder()
                                            .setAppId(body.body.appid as String)
                                            .setPartnerId(body.body.partnerid as String)
                                            .setPrepayId(body.body.prepayid as String)
                                            .setPackageValue("Sign=WXPay")
                                            .setNonceStr(body.body.noncestr as String)
                                            .setTimeStamp(body.body.timestamp as String)
                                            .setSign(body.body.sign as String)
                                            .build().toWXPayNotSign(this@PayActivity)
                            }
                            body.header.rspCode == 401 -> showToast(body.header.rspMsg)
                            body.header.rspCode == 1002 -> {
                                showToast(body.header.rspMsg)
                                skip(LoginActivity::class.java)
                            }
                            else -> showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }


    // The index of each row here is the position the click listener receives and maps to a type.
    val list = ArrayList<Pay>()
    private var adapter: HomeBaseAdapter<Pay>? = null
    private var type = ""
    private var balance = ""

    private val clickutil: ClickUtils = ClickUtils()


    // Bound to the main looper, so the toast and finish calls in handleMessage run on the UI
    // thread.
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                when {
                    // Only what == 1 is handled, matching the value given to PayUtil11.ALiPay; any
                    // other message is ignored.
                    msg.what == 1 -> {
                        val map = msg.obj as HashMap<*, *>
                        val resultStatus = map["resultStatus"]
                        // resultStatus is compared as a string, and any other status shows the
                        // payment-failed toast.
                        if (resultStatus == "9000") {
                            val content = map["result"] as String?
                            val gson: Gson? = Gson()
                            val bean: ALI? = gson!!.fromJson<ALI>(content, ALI::class.java)
                            bean?.alipay_trade_app_pay_response?.code
                            finish()
                        } else {
                            this@PayActivity.showToast("支付失败")
                        }
                    }
                }
            }
        }
    }
}
