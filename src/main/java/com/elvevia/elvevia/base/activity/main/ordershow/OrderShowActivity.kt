/*
 * Loads one order's details from the server and configures the screen's action buttons according
 * to the order stage passed in the "key" extra. init reads the access token from the "login"
 * preferences and the order id and key from the intent. Every onResume calls post, which signs the
 * request path, shows a progress dialog and sends the token and order id. A successful response
 * fills the detail views and the image grid, then sets status text and a button target for the
 * current key. Phone links go through a confirmation dialog before a call is placed.
 */
package com.elvevia.elvevia.base.activity.main.ordershow

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.Html
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.Imageshower.ImageShower
import com.elvevia.elvevia.base.activity.main.InAppointment.InAppointmentActivity
import com.elvevia.elvevia.base.activity.main.doorsign.DoorSignActivity
import com.elvevia.elvevia.base.activity.main.inconfirm.InConfirmActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.pricechange.PriceChageActivity
import com.elvevia.elvevia.base.activity.main.recly.ReclyActivity
import com.elvevia.elvevia.base.bean.OrderInfo
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.ShowDialogUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.ordershow_activity.*
import org.jetbrains.anko.startActivity

/**
 * 订单详情
 */
class OrderShowActivity : BaseActivity() {
    /**
     * Filled from the "orderId" extra and defaults to 0 when that extra is absent; it is sent to
     * the server as a string.
     */
    private var orderId: Int = 0
    /**
     * Selects which branch of the when in post runs; init replaces the "door" default with the
     * "key" intent extra.
     */
    var key: String = "door"
    private var access_token: String = ""//token
    /**
     * Holds the most recently parsed response; the click listeners read it when clicked, so they
     * use whatever order data is loaded at that moment.
     */
    var body: OrderInfo? = null//实体类
    /**
     * Created on the first successful response and reused on later reloads, so the grid keeps one
     * adapter and only swaps its list.
     */
    var adapter: HomeBaseAdapter<String>? = null
    private lateinit var perference: SharedPreferences//获取缓存
    /**
     * Shown before each request and hidden in both the success and error callbacks.
     */
    var dialog: CustomDialog? = null//圆圈

    override fun setListener() {

    }

    override fun getLayout(): Int {
        return R.layout.ordershow_activity
    }

    override fun init() {
        showActionBar("订单详情", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The token comes from the same "login" preferences file the login flow uses; a missing
        // token becomes an empty string and is still sent.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        orderId = intent.getIntExtra("orderId", 0)//订单id
        key = intent.getStringExtra("key")
        // The dialog must exist before post runs, because post only shows it through a safe call
        // and skips it when it is null.
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    /**
     * Reloading on every resume means that returning from the price change, sign-in or confirm
     * screens shows fresh order data.
     */
    override fun onResume() {
        super.onResume()
        post()
    }

    /**
     * Dismissing before super.onDestroy keeps the progress dialog from staying attached after the
     * activity goes away.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * 接口请求数据
     */
    private fun post() {
        // The same path string is signed here and requested below; the hash travels in the "sec"
        // header alongside the token and order id.
        val setMD5 = HttpUtil.setMD5("Master/Corder/getOrderInfo_v105")
        dialog?.show()
        HttpUtil.putHead("sec", setMD5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderId", orderId.toString())
                .AskHead("Master/Corder/getOrderInfo_v105", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        body = Gson().fromJson(content, OrderInfo::class.java)
                        // Collects this response's image URLs; the grid item listener captures
                        // this list, so a tapped position maps to the URL shown at that position.
                        var list = arrayListOf<String>()
                        // A response code of 0 means success; only then are the detail views
                        // filled.
                        if (body!!.header.rspCode == 0) {
                            order_show_kind.text = body!!.body.orderName
                            order_show_type.text = body!!.body.orderType
                            order_show_money.text = "订单金额：${body!!.body.orderPrice}元"
                            order_show_orderNo.text = "订单号：${body!!.body.orderNo}"
                            order_show_service.text = body!!.body.serviceTime
                            order_adress.text = body?.body?.address
                            order_show_pay.text = "${body!!.body.orderEstimatedprice}元"
                            order_show_demand.text = body!!.body.demandContent
                            customerName.text = "客户姓名:${body?.body?.customerName}"
                            contactName.text = "订单联系人:${body?.body?.contactName}"
                            contactPhone.setOnClickListener {
                                CallPhone(body?.body?.contactPhone, "呼叫订单联系人", "确认拨打客户电话")
                            }
                            customerPhone.setOnClickListener {
                                CallPhone(body?.body?.customerPhone, "呼叫客户", "确认拨打客户电话")
                            }
                            pickupAddress.text = "提货地址：${body?.body?.pickupAddress}"
                            //订单是否可以申请价格变更
                            if (body!!.body.isRaisePrice() == 0) {
                                order_show_change.visibility = View.GONE
                            } else {
                                order_show_change.setOnClickListener {
                                    startActivity<PriceChageActivity>("order" to body?.body?.orderId!!)
                                }
                            }
                            for (data in body!!.body.img) {
                                list.add(data.url)
                            }
                            // On the first load the adapter is built and attached; on later loads
                            // only its list is replaced and the grid is told to redraw.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<String>(list, this@OrderShowActivity, R.layout.image_item) {
                                    override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                        view_holder.glideimage(R.id.order_image, item)
                                    }

                                }
                                ordershow_grid.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            ordershow_grid.setOnItemClickListener { parent, view, position, id ->
                                startActivity<ImageShower>("img" to list[position])
                            }
                        } else if (body?.header?.rspCode == 401) {
                            showToast(body?.header?.rspMsg!!)
                        } else if (body?.header?.rspCode == 1002) {
                            showToast(body?.header?.rspMsg!!)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                        // Stops here for any non-zero code, so the stage-specific buttons below
                        // are configured only after a successful load.
                        if (body?.header?.rspCode != 0) return
                        // A key that matches none of these branches leaves the buttons and status
                        // text as the layout defines them.
                        when (key) {
                            "appoint" -> {
                                order_show_appointment.setOnClickListener {
                                    startActivity<InAppointmentActivity>("orderId" to body!!.body.orderId)
                                    finish()
                                }
                                // Shows the server's appointmentTime text after the countdown
                                // label; its format comes from the server.
                                order_show_timer.text = "距离预约还剩${body!!.body.appointmentTime}"
                            }
                            "close" -> {
                                order_show_appointment.visibility = View.GONE
                                order_show_timer.visibility = View.GONE
                                order_show_lin.visibility = View.VISIBLE
                                order_show_line.visibility = View.GONE
                                order_show_reply.visibility = View.GONE
                                ordershow_state.text = body?.body?.closeTime
                                order_show_work.text = Html.fromHtml("<font color='#f0a760'>师傅回复：</font>" + body!!.body.masterEvaluate)
                                // An empty user evaluation hides the master reply even when one
                                // exists; for example user "" and master "ok" shows only the
                                // placeholder text.
                                if (body!!.body.userEvaluate == "") {
                                    ordershow_userEvaluate.text = "用户暂无评论~~"
                                    order_show_work.visibility = View.GONE
                                    order_show_reply.visibility = View.GONE
                                } else if (body!!.body.masterEvaluate == "") {
                                    ordershow_userEvaluate.text = body!!.body.userEvaluate
                                    order_show_work.visibility = View.GONE
                                    order_show_reply.visibility = View.GONE
                                } else {
                                    ordershow_userEvaluate.text = body!!.body.userEvaluate
                                    order_show_work.text = Html.fromHtml("<font color='#f0a760'>师傅回复：</font>" + body!!.body.masterEvaluate)
                                }
                            }
                            "door" -> {
                                // At this stage the main button becomes a sign-in button that
                                // opens DoorSignActivity and closes this screen.
                                ordershow_state.text = "请在预约时间内上门签到"
                                order_show_appointment.text = "上门签到"
                                order_show_appointment.setOnClickListener {
                                    startActivity<DoorSignActivity>("orderId" to body?.body?.orderId!!)
                                    finish()
                                }
                                order_show_timer.text = "距上门还剩${body?.body?.visitTime}"
                            }
                            "confirm" -> {
                                // Completion is awaiting customer acceptance, so no action button
                                // or timer is shown.
                                order_show_appointment.visibility = View.GONE
                                ordershow_state.text = "已申请完工，待客户验收确认"
                                order_show_timer.visibility = View.GONE
                            }
                            "finish" -> {
                                ordershow_state.text = "与客户确认工作完成后，申请完工"
                                order_show_appointment.text = "申请完工"
                                order_show_timer.visibility = View.GONE
                                order_show_appointment.setOnClickListener {
                                    // Passes both the order id and the customer name to the
                                    // completion screen.
                                    startActivity<InConfirmActivity>("orderId" to body?.body?.orderId!!, "customerName" to body?.body?.customerName!!)
                                    finish()
                                }
                            }
                            "complete" -> {
                                // Finished orders show the finish time and the evaluation section;
                                // the reply button opens ReclyActivity with the user's evaluation
                                // under "Name".
                                ordershow_state.text = "订单已在${body?.body?.finishTime}"
                                order_show_appointment.visibility = View.GONE
                                order_show_lin.visibility = View.VISIBLE
                                order_show_timer.visibility = View.GONE
                                order_show_reply.setOnClickListener {
                                    startActivity<ReclyActivity>("orderId" to body?.body?.orderId!!, "Name" to body?.body?.userEvaluate!!)
                                }
                                // The reply button stays visible only when the user has evaluated
                                // and the master has not yet replied; it is hidden when either the
                                // user text is empty or a master reply already exists.
                                if (body?.body?.userEvaluate == "") {
                                    ordershow_userEvaluate.text = "用户暂无评论~~"
                                    order_show_work.visibility = View.GONE
                                    order_show_reply.visibility = View.GONE
                                } else if (body?.body?.masterEvaluate == "") {
                                    ordershow_userEvaluate.text = body?.body?.userEvaluate
                                } else {
                                    ordershow_userEvaluate.text = body?.body?.userEvaluate
                                    order_show_work.text = Html.fromHtml("<font color='#f0a760'>师傅回复：</font>" + body?.body?.masterEvaluate)
                                    order_show_reply.visibility = View.GONE
                                }
                            }
                        }
                    }

                    // A failed request only hides the dialog and shows a toast; the views keep
                    // whatever the previous load put in them.
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("系统繁忙，请稍后再试~~")
                    }
                })
    }

    /**
     * 拨打电话弹出确定取消对话框
     */
    internal fun CallPhone(customerPhone: String?, s: String, s1: String) {
        // The two text arguments are handed to the confirmation dialog as they are; the call is
        // started only from the dialog's confirm click.
        ShowDialogUtil.createConfirmDialog(this, s, s1, "", View.GONE, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only when the app holds the call phone permission.
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$customerPhone"))
                startActivity(intent)
            }
        })
    }
}
