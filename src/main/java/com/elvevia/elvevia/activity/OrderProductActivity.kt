/*
 * Shows the detail page of one product order. `getMessage` fetches the order by the `order_id`
 * intent extra, fills the views and binds every action button to the follow-up screen that fits
 * the order's status, refund, price-raise and pickup state. The fetch runs again on each
 * `onResume` and on a "disposal" EventBus event, so the page is rebuilt from a fresh response
 * after any follow-up screen returns. Phone actions go through `postPhone`, which checks the call
 * permission before confirming and dialing. `setListener` binds the navigation and service-promise
 * buttons, which read fields stored by the latest fetch.
 */
package com.elvevia.elvevia.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.adapter.ImageLookAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AddList
import com.elvevia.elvevia.bean.OrderLog
import com.elvevia.elvevia.bean.OrderProduct
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MapUtil
import com.elvevia.elvevia.widget.CloseDialogUtil
import com.elvevia.elvevia.widget.DialogUtil
import kotlinx.android.synthetic.main.orderproduct_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OrderProductActivity : BaseActivity() {

    /**
     * Request code sent with the CALL_PHONE request in `postPhone` and matched in
     * `onRequestPermissionsResult`. It only has to differ from other request codes this activity
     * uses.
     */
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1// 拨打电话权限)
    /**
     * Read again from the intent on every reload. It is 0 when the extra is missing, and it is
     * forwarded to the booking, sign-in, pickup and completion screens.
     */
    var order_id = 0;
    /**
     * Shared buffer for the order-flow screen. Each tap on `product_layout` clears it and refills
     * it from the captured response, so it never mixes logs from two loads.
     */
    val list: MutableList<OrderLog> = ArrayList()
    /**
     * Copied from the latest successful detail response. The status-button handlers read these
     * fields when tapped, not when bound, so they always send the values from the most recent
     * load.
     */
    var name = ""
    private var access_token = ""
    var phone = ""
    var visit_date = ""
    var visit_time_interval = ""
    /**
     * Every handler in this screen proceeds only when `isFastDoubleClick()` returns true.
     */
    val clickutil = ClickUtils()
    /**
     * A "longitude,latitude"-style pair split on the comma in the navigation handler. It is
     * overwritten only when the response's location is non-empty, so an empty value keeps what an
     * earlier load stored.
     */
    var location = ""
    /**
     * Holds the order's `service_address`. It is shown as the address and passed to the map apps
     * as the destination label.
     */
    var locationcity = ""
    var appoint_picture = ""
    var appoint_result = 0;
    var appoint_fail_reason = ""
    var measure_img_type = 0;
    var is_measure_img = 0
    var price = ""
    private var imageadapter: ImageLookAdapter? = null
    /**
     * The "login" preferences. The token is read from them in `init`, and `getMessage` writes the
     * current order id under "orderId".
     */
    private var perference: SharedPreferences? = null
    /**
     * Created on the first successful load and reused afterwards. Later loads only replace its
     * list and notify it.
     */
    var adapter: HomeBaseAdapter<OrderProduct.Body.OrderGoods>? = null
    override fun getLayout(): Int {
        return R.layout.orderproduct_activity
    }

    /**
     * Registers with EventBus here, paired with the unregister in `onDestroy`. The token is read
     * only once, so a token changed while this screen is open is not picked up. `getString` with a
     * "" default yields "" rather than null when the key is absent.
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("订单详情", "")
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Activity.MODE_PRIVATE)
        access_token = perference?.getString("access_token", "")!!
        imageadapter = ImageLookAdapter()
    }

    /**
     * Reloads every time the screen comes back to the front. This way, changes made on booking,
     * sign-in, refund or completion screens appear without any event.
     */
    override fun onResume() {
        super.onResume()
        getMessage()
    }

    /**
     * Posts the order id and token to the detail endpoint and renders the parsed `OrderProduct` on
     * success. Every listener bound here captures this call's `body`. A later reload replaces
     * those listeners because `setOnClickListener` keeps only the last one.
     */
    private fun getMessage() {
        order_id = intent.getIntExtra("order_id", 0)
        // `commit()` writes synchronously, so "orderId" is stored before the request is sent.
        perference!!.edit().putInt("orderId", order_id).commit();
        // The "sec" header is derived from the same path string that `AskHead` posts to, so the
        // two literals must be changed together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/finishProductOrderDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", "" + order_id)
                .AskHead("m_api/Order/finishProductOrderDetail", object : HttpUtil.OnDataListener {
                    // A failed request closes the page, since there is no cached detail to show.
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                        finish()
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, OrderProduct::class.java)
                        // Only code 0 renders. Code 401 shows the server message, code 1002 shows
                        // it and opens `LoginActivity`, and any other code shows a generic busy
                        // toast while leaving the previous content in place.
                        if (body.header.rspCode == 0) {
                            name = body.body.customer_name
                            phone = body.body.customer_phone
                            appoint_picture = body.body.appoint_picture
                            visit_date = body.body.visit_date
                            measure_img_type = body.body.measure_img_type
                            is_measure_img = body.body.is_measure_img
                            price = body.body.order_price
                            visit_time_interval = body.body.visit_time_interval
                            if (body.body.location != "") {
                                location = body.body.location
                            }
                            appoint_result = body.body.appoint_result
                            appoint_fail_reason = body.body.appoint_fail_reason
                            product_wait.setText(body.body.status_desc)
                            product_end.setText(body.body.status_remark)
                            // With a refund, `refund_status` 0 shows the pending banner that opens
                            // `DisposalActivity`, and any other status shows the status row that
                            // opens `DisposalStatusActivity`. Both pass `refund_id` under the key
                            // "order_id". Without a refund both views are hidden.
                            if (body.body.is_has_refund == 1) {
                                if (body.body.refund_info.refund_status == 0) {
                                    product_refund.visibility = View.VISIBLE
                                    offer_refund1.visibility = View.GONE
                                    product_refund_title.text = body.body.refund_info.title
                                    // `fromHtml` renders the server's `desc` in red inside the
                                    // fixed sentence, for example a desc of "2天" shows that text
                                    // highlighted.
                                    product_refund_time.text = Html.fromHtml("若不处理，系统将在<font color='#E72121'>" + body.body.refund_info.desc + "</font>之后默认处理")
                                    product_refund.setOnClickListener {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<DisposalActivity>("order_id" to body.body.refund_id)
                                        }
                                    }
                                } else {
                                    offer_refund1.visibility = View.VISIBLE
                                    product_refund.visibility = View.GONE
                                    product_refund_content.text = body.body.refund_info.title
                                    offer_refund1.setOnClickListener {
                                        if (clickutil.isFastDoubleClick()) {
                                            startActivity<DisposalStatusActivity>("order_id" to body.body.refund_id)
                                        }
                                    }
                                }
                            } else {
                                product_refund.visibility = View.GONE
                                offer_refund1.visibility = View.GONE
                            }
                            // The raise entries are converted to `AddList` at tap time, not at
                            // load time. When there is no raise record the button is hidden.
                            if (body.body.is_raise_reduce == 1) {
                                hard_raise.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        val addList = ArrayList<AddList>()
                                        for (raise in body.body.raise_info.list_price) {
                                            addList.add(AddList(raise.raise_price, raise.create_date, raise.remark, raise.type))
                                        }
                                        startActivity<AddPriceActivity>(
                                                "list" to addList,
                                                "total_price" to body.body.raise_info.total_price,
                                                "initial_price" to body.body.raise_info.initial_price,
                                                "initial_desc" to body.body.raise_info.initial_desc
                                        )
                                    }
                                }
                            } else {
                                hard_raise.visibility = View.GONE
                            }
                            // Opens the order-flow screen with the current response's logs copied
                            // into the shared `list`.
                            product_layout.setOnClickListener {
                                if (clickutil.isFastDoubleClick()) {
                                    list.clear()
                                    for (log in body.body.order_log) {
                                        list.add(OrderLog(log.create_date, log.log_status, log.appoint_date, log.title, log.desc, log.remark))
                                    }
                                    startActivity<OrderFlowActivity>("order_log" to list)
                                }
                            }
                            product_type.text = body.body.order_type
                            product_kind.text = body.body.service_type
                            product_no.text = body.body.order_no
                            // When `trade_type` is 0 the price shows as `order_price` + "元", for
                            // example "120" becomes "120元". Any other trade type shows `pricing`
                            // with the fixed-price suffix.
                            if(body.body.trade_type == 0){
                                product_price.text = body.body.order_price + "元"
                            }else{
                                product_price.text = body.body.pricing +"元(一口价)"
                            }
                            // For a user order (0) the orderer's `release_name` is shown and
                            // `contact_phone` is dialed. For a business order (1) the business is
                            // shown and dialed only when both its name and phone are non-empty.
                            // Otherwise the row shows customer service, hides the caption and
                            // dials `contact_phone`.
                            when (body.body.is_business_order) {
                                0 -> {
                                    product_name.text = body.body.release_name
                                    product_nametv.text = "下单用户："
                                    product_phone1.text = "联系用户"
                                    product_phone1.setOnClickListener {
                                        if (clickutil.isFastDoubleClick()) {
                                            postPhone("联系下单用户", "你确定要联系下单用户吗？", body.body.contact_phone)
                                        }
                                    }
                                }
                                1 -> {
                                    if (body.body.business_name != "" && body.body.business_phone != "") {
                                        product_nametv.text = "下单商家："
                                        product_phone1.text = "联系商家"
                                        product_name.text = body.body.business_name
                                        product_phone1.setOnClickListener {
                                            if (clickutil.isFastDoubleClick()) {
                                                postPhone("联系下单商家", "你确定要联系下单商家吗？", body.body.business_phone)
                                            }
                                        }
                                    } else {
                                        product_name.text = "客服"
                                        product_phone1.text = "联系客服"
                                        product_nametv.visibility = View.GONE
                                        product_phone1.setOnClickListener {
                                            if (clickutil.isFastDoubleClick()) {
                                                postPhone("联系下单客服", "你确定要联系下单客服吗？", body.body.contact_phone)
                                            }
                                        }
                                    }
                                }
                            }
                            if (adapter == null) {
                                // Each row shows the goods' cover, type, quantity with unit,
                                // request text and remark.
                                adapter = object : HomeBaseAdapter<OrderProduct.Body.OrderGoods>(body.body.order_goods, this@OrderProductActivity, R.layout.detail_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OrderProduct.Body.OrderGoods, position: Int) {
                                        view_holder.glideimage(R.id.cover_img, item.cover_img, R.mipmap.order_detail)
                                        view_holder.setText(R.id.type_name, item.type_name)
                                        view_holder.setText(R.id.goods_num, "${item.goods_num}${item.unit}")
                                        view_holder.setText(R.id.ask, item.ask)
                                        view_holder.setText(R.id.remark, item.remark)
                                        // Shows how many detail images the goods item has. The
                                        // count view is made visible only when the item has a
                                        // cover.
                                        view_holder.setText(R.id.details_num, "${item.goods_img.size}")
                                        // An empty cover leaves the cover without a tap handler,
                                        // so no empty image list is opened.
                                        if ("" != item.cover_img) {
                                            view_holder.setVisble(R.id.details_num, View.VISIBLE)
                                            view_holder.setClickListener(R.id.cover_img, View.OnClickListener {
                                                if (clickutil.isFastDoubleClick()) {
                                                    startActivity<ImageActivity>("list" to item.goods_img)
                                                }
                                            })
                                        }
                                        // The request block is shown only for the two service
                                        // types that involve installation. `product_kind` is read
                                        // at bind time, and its text was already set from this
                                        // response before the adapter is created or refreshed.
                                        if ("配送到家并安装" == product_kind.text.toString() || "安装" == product_kind.text.toString()) {
                                            view_holder.setVisble(R.id.ask_linlayout, View.VISIBLE)
                                        } else {
                                            view_holder.setVisble(R.id.ask_linlayout, View.GONE)
                                        }
                                    }

                                }
                                product_list.setAdapter(adapter)
                            } else {
                                // On reload the existing adapter gets the new goods list instead
                                // of being recreated.
                                adapter?.setList(body.body.order_goods)
                                adapter?.notifyDataSetChanged()
                            }
                            product_phone2.setOnClickListener {
                                if (clickutil.isFastDoubleClick()) {
                                    postPhone("联系客户", "你确定要联系客户吗？", body.body.customer_phone)
                                }
                            }
                            product_customer.text = body.body.customer_name
                            locationcity = body.body.service_address
                            product_address.text = locationcity
                            // When `is_elevator` is 0, a floor of 3 reads "无电梯  3楼". Any other
                            // value shows only that there is an elevator.
                            if (body.body.is_elevator == 0) {
                                product_fool.text = "无电梯  " + body.body.floor_num + "楼"
                            } else {
                                product_fool.text = "有电梯"
                            }
                            product_expect_date.text = body.body.expect_date
                            product_demand_desc.text = body.body.demand_desc
                            // The pickup block appears only when `is_pick` is 1. `pickup_type` 0
                            // fills it from `pick_info` (logistics); any other type fills it from
                            // `warehouse_info`.
                            if (body.body.is_pick == 1) {
                                product_delivery.visibility = View.VISIBLE
                                if (body.body.pickup_type == 0) {
                                    pickup_product.text = "物流提货"
                                    if (body.body.pick_info.is_arrival == 0) {
                                        product_arrival.text = "未到货(预计到货时间" + body.body.pick_info.arrival_time + ")"
                                    } else {
                                        product_arrival.text = "已到货"
                                    }
                                    product_phone3.setOnClickListener {
                                        if (clickutil.isFastDoubleClick()) {
                                            postPhone("联系提货联系人", "你确定要联系提货联系人？", body.body.pick_info.pickup_phone)
                                        }
                                    }
                                    product_logistics_name.text = body.body.pick_info.logistics_name
                                    product_logistics_no.text = body.body.pick_info.logistics_no
                                    product_pickup_address.text = body.body.pick_info.pickup_address
                                    // With `is_other_pay` 0, 2 packages show as "2件-无需代付运费".
                                    // Otherwise the freight the worker must pay on delivery is
                                    // appended after the count.
                                    if (body.body.pick_info.is_other_pay == 0) {
                                        product_packages_num.text = "${body.body.pick_info.packages_num}件-无需代付运费"
                                    } else {
                                        product_packages_num.text = "${body.body.pick_info.packages_num}件-需代付运费${body.body.pick_info.other_pay_price}"
                                    }
                                } else {
                                    // The warehouse branch hides the logistics-only rows. It
                                    // reuses the logistics-number view for the contact name and
                                    // the package view for the phone, relabeling their captions.
                                    pickup_product.text = "仓库提货"
                                    pickup_product_lin.visibility = View.GONE
                                    product_arrival_lin.visibility =View.GONE
                                    product_name_lin.visibility =View.GONE
                                    product_contact_name.setText("提货联系人：")
                                    product_phone3.setOnClickListener {
                                        if (clickutil.isFastDoubleClick()) {
                                            postPhone("联系提货联系人", "你确定要联系提货联系人？", body.body.warehouse_info.contact_phone)
                                        }
                                    }
                                    product_logistics_no.text = body.body.warehouse_info.contact_name
                                    product_packages_name.text = "提货电话："
                                    product_packages_num.text = body.body.warehouse_info.contact_phone
                                    product_pickup_address.text = body.body.warehouse_info.detail_address
                                }
                            }
                            // The goods detail section is shown only when `is_refund` is 0.
                            if (body.body.is_refund == 0) {
                                product_details_rl.visibility = View.VISIBLE
                            } else {
                                product_details_rl.visibility = View.GONE
                            }
                            // The order status decides the main button. Status 1 books the
                            // customer, 13 opens pickup acceptance, 2 opens on-site sign-in, and 3
                            // applies for completion with the measurement flags and
                            // `actual_payment`. Other statuses not listed here leave the button
                            // untouched.
                            if (body.body.status == 1) {
                                product_button.setText("预约客户")
                                product_button.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<BespeakActivity>("order_id" to order_id, "name" to name, "phone" to phone, "appoint_result" to appoint_result, "appoint_fail_reason" to appoint_fail_reason, "img" to appoint_picture)
                                    }
                                }
                            } else if (body.body.status == 13) {
                                product_button.setText("提货验收")
                                product_button.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<SignActivity>("order_id" to order_id)
                                    }
                                }
                            } else if (body.body.status == 2) {
                                product_button.setText("上门签到")
                                product_button.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<SigninActivity>("order_id" to order_id, "visit_date" to visit_date, "visit_time_interval" to visit_time_interval)
                                    }
                                }
                            } else if (body.body.status == 3) {
                                product_button.setText("申请完工")
                                product_button.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<FulfilDetailActivity>("order_id" to order_id, "is_measure_img" to is_measure_img, "measure_img_type" to measure_img_type, "is_show_text" to 0, "money" to body.body.actual_payment)
                                    }
                                }
                            } else if (body.body.status == 4 || body.body.status == 5 || body.body.status == 6 || body.body.status == 7) {
                                // For statuses 4 to 7 the main button is hidden. Only status 6
                                // also shows the customer's rating.
                                product_button.visibility = View.GONE
                                if (body.body.status == 6) {
                                    product_ask_lin.visibility = View.VISIBLE
                                    product_good_lin.visibility = View.VISIBLE
                                    // `comment_type` 1 maps to a medium rating and 2 to a poor
                                    // one. Any other value, including 0, is shown as a good
                                    // rating.
                                    if (body.body.comment_type == 1) {
                                        product_good.text = "中评"
                                    } else if (body.body.comment_type == 2) {
                                        product_good.text = "差评"
                                    } else {
                                        product_good.text = "好评"
                                    }
                                    product_quality.text = body.body.service_quality.toString()
                                    product_attitude.text = body.body.service_attitude.toString()
                                    product_efficiency.text = body.body.service_efficiency.toString()
                                }
                            }
                            product_layout_view.visibility = View.VISIBLE
                            // For these statuses the reduce button is shown and rebound with this
                            // order's id. This replaces the id-less handler set in `setListener`.
                            if (body.body.status == 1 || body.body.status == 13 || body.body.status == 2 || body.body.status == 3 || body.body.status == 4) {
                                product_reduce.visibility = View.VISIBLE
                                product_reduce.setOnClickListener {
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<RdsMActivity>("id" to body.body.order_id)
                                    }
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

    /**
     * Receives string events on the main thread. "close" ends the page. "disposal" hides the
     * pending-refund banner at once, then reloads so the new refund state is rendered. Other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "close") {
            finish()
        } else if (string == "disposal") {
            product_refund.visibility = View.GONE
            getMessage()
        }
    }

    /**
     * Without CALL_PHONE, a pending rationale sends the user to this app's settings page, and
     * otherwise the permission is requested with `MY_PERMISSIONS_REQUEST_CALL_PHONE`. Neither path
     * dials, so the user has to tap again after granting. With the permission, a confirmation
     * dialog is shown and confirming starts `ACTION_CALL` to "tel:" + `contact_phone`.
     */
    fun postPhone(title: String, message: String, contact_phone: String) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                showToast("请设置拨打电话权限~")
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            DialogUtil.show(this, title, message, View.OnClickListener {
                var intent = Intent(Intent.ACTION_CALL)
                var data = Uri.parse("tel:" + contact_phone);
                intent.setData(data);
                startActivity(intent);
            })
        }
    }

    /**
     * Binds the buttons whose actions don't depend on a particular response object. The
     * service-promise button and navigation read state when tapped.
     */
    override fun setListener() {
        product_service.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                getPromise()
            }
        }
        product_location.setOnClickListener {
            if (ClickUtils().isFastDoubleClick()) {
                // For example, "120.1,30.2" splits into two parts that both parse as doubles. A
                // value with fewer than two parts or a non-numeric part, including the initial "",
                // shows the no-location toast and opens nothing.
                val str = location.split(",")
                if (str.size < 2 || str[0].toDoubleOrNull() == null || str[1].toDoubleOrNull() == null) {
                    showToast("暂无位置信息~")
                    return@setOnClickListener
                }
                //底部弹出对话框
                val view = LayoutInflater.from(this).inflate(R.layout.dialog_location, null)
                val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
                // The dialog spans the full width and is only as tall as its content.
                dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                val window = dialog.window!!
                window.setWindowAnimations(R.style.anim_style)
                val lp = window.attributes
                lp.x = 0
                // `y` is set to the full display height and `x` to 0, then applied through
                // `onWindowAttributesChanged`, so the window is pushed toward the bottom edge.
                val screenHeight = windowManager.defaultDisplay.height
                lp.y = screenHeight
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog.onWindowAttributesChanged(lp)
                dialog.setCanceledOnTouchOutside(true) //外部点击取消

                val gdview = dialog.findViewById<View>(R.id.dialog_location_gd)
                val bdview = dialog.findViewById<View>(R.id.dialog_location_bd)
                val txview = dialog.findViewById<View>(R.id.dialog_location_tx)
                val cancel = dialog.findViewById<View>(R.id.dialog_location_cancel)
                // Entries for map apps that are not installed are hidden, so only apps that can
                // handle the navigation are offered.
                if (!MapUtil.isGdMapInstalled()) {
                    gdview.visibility = View.GONE
                }
                if (!MapUtil.isBaiduMapInstalled()) {
                    bdview.visibility = View.GONE
                }
                if (!MapUtil.isTencentMapInstalled()) {
                    txview.visibility = View.GONE
                }
                gdview.setOnClickListener {
                    // Each map call gets start coordinates 0.0, 0.0 labeled as the current
                    // position. The second part of `location` is passed before the first, and
                    // `locationcity` is the destination name.
                    MapUtil.openGaoDeNavi(this, 0.0, 0.0, "当前位置", str[1].toDouble(), str[0].toDouble(), locationcity)
                }
                bdview.setOnClickListener {
                    MapUtil.openBaiDuNavi(this, 0.0, 0.0, "当前位置", str[1].toDouble(), str[0].toDouble(), locationcity)
                }
                txview.setOnClickListener {
                    MapUtil.openTencentMap(this, 0.0, 0.0, "当前位置", str[1].toDouble(), str[0].toDouble(), locationcity)
                }
                cancel.setOnClickListener {
                    dialog.dismiss()
                }
                // If all three entries are hidden, a toast replaces the dialog.
                if (gdview.visibility == View.GONE && bdview.visibility == View.GONE && txview.visibility == View.GONE) {
                    showToast("您的手机未安装导航软件~")
                } else {
                    dialog.show()
                }
            }
        }
        // Default handler opens `RdsMActivity` without an id. `getMessage` replaces it for
        // statuses 1, 13, 2, 3 and 4.
        product_reduce.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {

                startActivity<RdsMActivity>()
            }
        }
    }

    /**
     * Fetches the service-promise list with the same signed-header scheme and response-code
     * handling as `getMessage`. It shows each promise's content as one line in `CloseDialogUtil`.
     * A network error only shows a toast and keeps the page open.
     */
    private fun getPromise() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, Promise::class.java)
                        if (body.header.rspCode == 0) {
                            var closelist = ArrayList<String>()
                            for (promise in body.body.promise_list) {
                                closelist.add(promise.content)
                            }
                            CloseDialogUtil.show(this@OrderProductActivity, closelist)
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

    /**
     * Only results for the call-phone request code are forwarded, and other request codes go no
     * further than the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) onCallPermissionResult(grantResults)
    }

    /**
     * Matches the register in `init`, so this activity stops receiving "close" and "disposal"
     * events once destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
