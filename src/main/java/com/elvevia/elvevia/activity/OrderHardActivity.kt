/*
 * Shows one decoration order's details and offers the follow-up actions its status allows. Each
 * onResume calls getMessage, which posts the stored access token and the intent's order_id to the
 * detail endpoint. On success it fills the views from the parsed OrderHard body and rebinds every
 * click listener that depends on that body. Other screens talk back through EventBus strings:
 * "close" finishes the page and "disposal" refetches it. Calls to the order's contact go through
 * postPhone, which checks CALL_PHONE first and only dials after the user confirms a dialog.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.ImageLookAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AddList
import com.elvevia.elvevia.bean.OrderHard
import com.elvevia.elvevia.bean.OrderLog
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MyUtil
import com.elvevia.elvevia.widget.CloseDialogUtil
import com.elvevia.elvevia.widget.DialogUtil

import kotlinx.android.synthetic.main.oredrhard_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Registers with EventBus in init and unregisters in onDestroy, so onEvent only receives strings
 * while the activity is alive.
 */
class OrderHardActivity : BaseActivity(){
    override fun getLayout(): Int {
        return R.layout.oredrhard_activity
    }
    /**
     * These fields are copied from the last successful detail response and passed on when the
     * status-1 button opens BespeakActivity.
     */
    var appoint_result=0
    var order_id: Int = 0
    var imageadapter: ImageLookAdapter? = null
    /**
     * Shared by most click handlers here; each guarded action runs only when isFastDoubleClick
     * returns true.
     */
    val clickutil = ClickUtils()
    /**
     * Reused on every tap of hard_rl: it is cleared and refilled from the response's order_log
     * before being sent to OrderFlowActivity.
     */
    val list = ArrayList<OrderLog>()
    var name = ""
    var phone = ""
    private var showdialog: Dialog? = null
    var visit_date = ""
    var visit_time_interval = ""
    /**
     * Opened in init on the "login" preferences file; getMessage later writes "orderId" back to
     * the same file.
     */
    private var perference: SharedPreferences? = null
    /**
     * Falls back to an empty string when no token is stored, and is sent as-is with both requests.
     */
    private var access_token: String = ""
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this value.
     */
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
    /**
     * location holds the address used for the map, and locationcity holds service_address; both
     * are passed to MyUtil.showMap when hard_addre_location is tapped.
     */
    var location = ""
    var locationcity = ""
    var appoint_picture=""

    var appoint_fail_reason=""

    /**
     * Does one-time setup only; the order itself is loaded in onResume, so init must leave the
     * token and adapter ready before that first fetch.
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("订单详情", "")
        // Registered before any fetch so a "close" or "disposal" event sent by a child screen
        // reaches onEvent.
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // The !! only guards the preferences handle opened on the line above; a missing key still
        // yields the "" default.
        access_token = perference?.getString("access_token", "")!!
        imageadapter = ImageLookAdapter()

    }

    /**
     * Binds only the two listeners that need no order data; every response-driven listener is set
     * inside getMessage's success callback.
     */
    override fun setListener() {
        hard_service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if(clickutil.isFastDoubleClick()){
                                getPromise()
                }
            }
        })
        hard_addre_location.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Uses a fresh ClickUtils instead of the shared clickutil, so this button's check
                // starts from a new instance on each tap.
                if (ClickUtils().isFastDoubleClick()) {
                    MyUtil.showMap(this@OrderHardActivity, this@OrderHardActivity, location, locationcity)
                }
            }

        })
    }

    //获取订单消息
    private fun getMessage() {
        // Read again on every fetch; with no "order_id" extra it becomes 0 and that value is sent
        // to the server.
        order_id = intent.getIntExtra("order_id", 0)
        // commit writes synchronously, so "orderId" is already in the login preferences when the
        // request below is sent.
        perference!!.edit().putInt("orderId", order_id).commit()
        // The "sec" header is HttpUtil's MD5 of the endpoint path, and the same path is passed to
        // AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/decorationOrderDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("m_api/Order/decorationOrderDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // Gson fills OrderHard from the raw response; branching on header.rspCode
                        // below assumes the body parsed.
                        var body = Gson().fromJson(content, OrderHard::class.java)
                        // rspCode 0 fills the page; 401 only shows the server message; 1002 shows
                        // it and then goes to LoginActivity; any other code shows a generic busy
                        // toast.
                        if (body.header.rspCode == 0) {
                            name = body.body.release_name
                            phone = body.body.release_phone
                            appoint_picture=body.body.appoint_picture
                            appoint_fail_reason=body.body.appoint_fail_reason
                            visit_date = body.body.visit_date
                            visit_time_interval = body.body.visit_time_interval
                            appoint_result=body.body.appoint_result
                            hard_wait.text = body.body.status_desc
                            hard_time.text = body.body.status_remark
                            hard_kind.text = body.body.order_name
                            // location feeds the map query, while service_address is both shown in
                            // hard_addre and passed as the second map argument.
                            location = body.body.location//定位地址
                            locationcity = body.body.service_address//具体地址
                            hard_no.text = body.body.order_no
                            hard_price.text = body.body.order_price
                            // This listener opens RdsMActivity with no extras; for statuses 1, 13,
                            // 2, 3 and 4 it is replaced further down by one that also passes the
                            // order id.
                            hard_reduce.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View) {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<RdsMActivity>()
                                    }
                                }
                            })
                            hard_expect.text = body.body.expect_date
                            hard_addre.text = body.body.service_address
                            hard_demand.text = body.body.demand_desc
                            hard_estimat.text = body.body.estimat_price + "元"
                            // 0 shows the releasing user and dials release_phone. 1 shows the
                            // business name plus phone when both are non-empty. Otherwise it
                            // labels the contact as customer service and still dials
                            // release_phone.
                            if (body.body.is_business_order === 0) {
                                hard_name.text = body.body.release_name
                                hard_nametv.setText("下单用户：")
                                hard_phone1.setText("联系用户")
                                hard_phone1.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        postPhone(body.body.release_phone)
                                    }

                                })
                            } else if (body.body.is_business_order === 1) {
                                // Both fields must be non-empty; if either is "" the
                                // customer-service branch below is used instead.
                                if (body.body.business_name!=""&&body.body.business_phone!="") {
                                    hard_nametv.setText("下单商家：")
                                    hard_phone1.setText("联系商家")
                                    hard_name.setText(body.body.business_name+body.body.business_phone)
                                    hard_phone1.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(p0: View) {
                                            postPhone(body.body.business_phone)
                                        }

                                    })
                                }else{
                                    // Hides the "下单商家：" label and puts "客服" in the name view, yet
                                    // the call still goes to release_phone.
                                    hard_name.text="客服"
                                    hard_phone1.setText("联系客服")
                                    hard_nametv.visibility=View.GONE
                                    hard_phone1.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(p0: View) {
                                            postPhone(body.body.release_phone)
                                        }

                                    })
                                }
                            }
                            // order_log is read from this response when tapped, so the flow screen
                            // shows the data from the latest fetch.
                            hard_rl.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View) {
                                    if (clickutil.isFastDoubleClick()) {
                                        // Cleared first so repeated taps or refetches do not
                                        // append duplicate log entries to the shared list.
                                        list.clear()
                                        for (item in body.body.order_log) {
                                            list.add(OrderLog(item.create_date, item.log_status, item.appoint_date,
                                                    item.title, item.desc, item.remark))
                                        }
                                        startActivity<OrderFlowActivity>("order_log" to list)
                                    }
                                }

                            })
                            // With a refund present, refund_status 0 shows hard_refund with a
                            // countdown line and opens DisposalActivity; any other status shows
                            // hards_refund1 and opens DisposalStatusActivity. Both pass refund_id
                            // under the key "order_id".
                            if(body.body.is_has_refund==1){
                                if(body.body.refund_info.refund_status==0){
                                    hard_refund_title.text=body.body.refund_info.title
                                    // The server's desc is placed inside a red font tag, and
                                    // Html.fromHtml renders it as styled text within the sentence.
                                    hard_refund_time.text=Html.fromHtml("若不处理，系统将在<font color='#E72121'>"+body.body.refund_info.desc+"</font>之后默认处理")
                                    hard_refund.visibility=View.VISIBLE
                                    hard_refund.setOnClickListener(object:View.OnClickListener{
                                        override fun onClick(p0: View?) {
                                            if(clickutil.isFastDoubleClick()){
                                                startActivity<DisposalActivity>("order_id" to body.body.refund_id )
                                            }
                                        }

                                    })
                                }
                                else{
                                    // This branch never hides hard_refund; that view is hidden
                                    // only by the "disposal" event in onEvent.
                                    hards_refund1.visibility=View.VISIBLE
                                    hard_refund_des.text=body.body.refund_info.title
                                    hards_refund1.setOnClickListener(object:View.OnClickListener{
                                        override fun onClick(p0: View?) {
                                            if(clickutil.isFastDoubleClick()){
                                                startActivity<DisposalStatusActivity>("order_id" to body.body.refund_id )
                                            }
                                        }

                                    })
                                }
                            }
                            // is_refund equal to 1 hides hard_rll; any other value shows it.
                            if (body.body.is_refund === 1) {
                                hard_rll.visibility = View.GONE
                            } else {
                                hard_rll.visibility = View.VISIBLE
                            }
                            // When is_raise_reduce is 1, tapping hard_raise copies
                            // raise_info.list_price into AddList items and sends them with the
                            // total, initial price and initial description to AddPriceActivity.
                            if (body.body.is_raise_reduce === 1) {
                                hard_raise.visibility = View.VISIBLE
                                hard_raise.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            // This local list shadows the field of the same name,
                                            // so the order-log list is not touched here.
                                            val list = ArrayList<AddList>()
                                            for (item in body.body.raise_info.list_price) {
                                                list.add(AddList(item.raise_price, item.create_date, item.remark, item.type))
                                            }
                                            startActivity<AddPriceActivity>("list" to list,
                                                    "total_price" to body.body.raise_info.total_price,
                                                    "initial_price" to body.body.raise_info.initial_price,
                                                    "initial_desc" to body.body.raise_info.initial_desc)
                                        }
                                    }

                                })
                            } else {
                                hard_raise.visibility = View.GONE
                            }
                            // A null demand_img leaves the image area as it is; an empty list
                            // hides it; a non-empty list gets a horizontal layout manager and the
                            // adapter built by steadapter.
                            var ptdate = body.body.demand_img
                            if (ptdate != null) {
                                if (ptdate.isEmpty()) {
                                    hard_image_layout.visibility = View.GONE
                                }
                                if (!ptdate.isEmpty()) {
                                    val layoutmanager = LinearLayoutManager(this@OrderHardActivity)
                                    layoutmanager.orientation = LinearLayoutManager.HORIZONTAL
                                    hard_image_recyview.layoutManager = layoutmanager
                                    hard_image_recyview.adapter = imageadapter!!.steadapter(ptdate, this@OrderHardActivity)
                                }
                            }
                            // Picks the main button for the status: 1 opens BespeakActivity, 13
                            // opens SignActivity, 2 opens SigninActivity, and 3 opens
                            // FulfilDetailActivity. For example, status 2 labels the button "上门签到"
                            // and sends visit_date and visit_time_interval.
                            if (body.body.status == 1) {
                                hard_button.text = "预约客户"
                                hard_button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<BespeakActivity>("order_id" to order_id,
                                                    "name" to name,"phone" to phone,"appoint_result" to appoint_result,
                                                    "appoint_fail_reason" to appoint_fail_reason,"img" to appoint_picture)
                                        }
                                    }
                                })
                            } else if (body.body.status == 13) {
                                hard_button.text = "提货验收"
                                hard_button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<SignActivity>("order_id" to order_id)
                                        }
                                    }
                                })
                            } else if (body.body.status == 2) {
                                hard_button.text = "上门签到"
                                hard_button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<SigninActivity>("order_id" to order_id,
                                                    "visit_date" to visit_date,
                                                    "visit_time_interval" to visit_time_interval,
                                                    "is_show_text" to body.body.is_show_text)
                                        }
                                    }
                                })
                            } else if (body.body.status == 3) {
                                hard_button.text = "申请完工"
                                hard_button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<FulfilDetailActivity>("order_id" to order_id,
                                                    "measure_img_type" to 0,"is_measure_img" to 0,"money" to body.body.actual_payment)
                                        }
                                    }
                                })
                            }
                            // Statuses 4 to 7 hide the main button. Only 6 also shows the comment
                            // rows, where comment_type 1 shows "中评", 2 shows "差评", and any other
                            // value shows "好评".
                            if (body.body.status == 4 || body.body.status == 5 || body.body.status == 6 ||
                                    body.body.status == 7) {
                                hard_button.visibility = View.GONE
                                if (body.body.status == 6) {
                                    hard_comment1.visibility = View.VISIBLE
                                    hard_comment2.visibility = View.VISIBLE
                                    if (body.body.comment_type === 1) {
                                        hard_comment_kind.text = "中评"
                                    } else if (body.body.comment_type === 2) {
                                        hard_comment_kind.text = "差评"
                                    } else {
                                        hard_comment_kind.text = "好评"
                                    }
                                    hard_quality.text = body.body.service_quality.toString()
                                    hard_attitude.text = body.body.service_attitude.toString()
                                    hard_efficiency.text = body.body.service_efficiency.toString()
                                }
                            }
                            // The content layout is shown only after a response with rspCode 0 has
                            // filled the views above.
                            hard_layout.visibility = View.VISIBLE
                            // For these statuses hard_reduce is made visible and its earlier
                            // listener is replaced; for other statuses its visibility is left
                            // unchanged.
                            if (body.body.status == 1 || body.body.status == 13 || body.body.status == 2 || body.body.status == 3 || body.body.status == 4) {
                                hard_reduce.visibility = View.VISIBLE
                                hard_reduce.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<RdsMActivity>("id" to body.body.order_id)
                                        }
                                        // Runs on every tap, even when the fast-click guard blocks
                                        // the start; "price" in the "mark" preferences is
                                        // overwritten with order_price.
                                        val sp = getSharedPreferences("mark", Context.MODE_PRIVATE)
                                        val edit = sp.edit()
                                        edit.putString("price", body.body.order_price)
                                        edit.commit()
                                    }

                                })
                            }
                        }else if (body.header.rspCode == 401) {
                            // A 401 response only shows the server message and stays on the page.
                            showToast(body.header.rspMsg)
                        }  else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            // Runs after the toast, so the user sees the server message while
                            // LoginActivity opens.
                            skip(LoginActivity::class.java)
                        }else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * Because the fetch runs on each resume, returning from any child screen reloads the order and
     * rebinds its listeners.
     */
    override fun onResume() {
        super.onResume()
        getMessage()
    }

    //通信
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        // Exact string matches decide the action; any other string posted on EventBus is ignored.
        if (string.equals("close")) {
            finish()
        } else if (string.equals("disposal")) {
            // Hides the pending-refund banner at once, before the refetch below updates the rest
            // of the page.
            hard_refund.visibility=View.GONE
            getMessage()
        }
    }

    //打电话
    fun postPhone(release_phone: String) {
        // Without CALL_PHONE this method never dials. It either opens the app's settings page or
        // asks for the permission, and the user must tap again once it is granted.
        if (ContextCompat.checkSelfPermission(this@OrderHardActivity, Manifest.permission.CALL_PHONE) !== PackageManager.PERMISSION_GRANTED) {
            // When the rationale should be shown, the app's details settings screen is opened
            // through a package: URI built from packageName.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@OrderHardActivity, Manifest.permission.CALL_PHONE)) {
                showToast("请设置拨打电话权限~")
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            } else {
                // The result comes back in onRequestPermissionsResult with
                // MY_PERMISSIONS_REQUEST_CALL_PHONE as its request code.
                ActivityCompat.requestPermissions(this@OrderHardActivity, arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_CALL_PHONE)
            }
        } else {
            // The dialog is kept in showdialog so the confirm handler can dismiss it; the number
            // is only dialed when the confirm button is clicked.
            showdialog = DialogUtil.show(this@OrderHardActivity, "联系下单方", "你确定要联系下单方吗？", object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(Intent.ACTION_CALL)
                    // The number is appended to "tel:" unchanged, so a number such as "10086"
                    // becomes the URI tel:10086.
                    val data = Uri.parse("tel:" + release_phone)
                    intent.data = data
                    this@OrderHardActivity.startActivity(intent)
                    // Dismissed after startActivity so the dialog is closed once the call intent
                    // has been sent.
                    showdialog!!.dismiss()
                }

            })
        }
    }

    //服务承诺
    private fun getPromise() {
        // Same header and token scheme as getMessage, but with no order id, so the result does not
        // depend on the order being shown.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    // On rspCode 0 every promise_list entry's content goes into closelist in
                    // server order before CloseDialogUtil shows it; other codes are handled as in
                    // getMessage.
                    override fun Success(content: String?) {
                        var body = Gson().fromJson(content, Promise::class.java)
                        if (body.header.rspCode == 0) {
                            var closelist = ArrayList<String>()
                            for (item in body.body.promise_list) {
                                closelist.add(item.content)
                            }
                            CloseDialogUtil.show(this@OrderHardActivity, closelist)
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        }  else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })

    }

    /**
     * The superclass runs first; only results with the call request code are passed on to
     * onCallPermissionResult.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) onCallPermissionResult(grantResults)
    }

    /**
     * Unregistering here matches the register in init, so no EventBus event reaches this activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
