/*
 * Shows the details of one quote order fetched from the server and lets the user open the quote
 * flow, the service-promise dialog or a map. init reads the login token from the "login"
 * preferences and the order id and key from the intent, then registers with EventBus. Every
 * onResume calls getMessage, which fills the views and the goods list. It also stores type, pric,
 * is_complete, location and locationcity, which the click handlers in setListener read later. A
 * "detail" string posted on EventBus closes the screen, and onDestroy unregisters.
 */
package com.elvevia.elvevia.activity

import android.app.Activity
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.OfferDetail
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MyUtil
import com.elvevia.elvevia.widget.CloseDialogUtil

import kotlinx.android.synthetic.main.offer_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OfferDetailsActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.offer_details
    //订单列表
    val list: ArrayList<OfferDetail.Body.Order> = ArrayList()
    //请求数据的http参数
    private var order_id: Int = 0
    var adapter: HomeBaseAdapter<OfferDetail.Body.Order>? = null
    private var access_token: String = ""
    private var perference: SharedPreferences? = null
    /**
     * Stays 0 until a successful response sets it; the bargain button opens ASCA while it is 0 and
     * OfferMoneyActivity otherwise.
     */
    var is_complete: Int = 0//用来判断是否需要ASCA页面
    /**
     * Comes from the intent; 2 shows the passed status text instead of details_rl and changes how
     * offer_end is handled in the response.
     */
    var key: Int = 0
    /**
     * Both are copied from the last successful response and forwarded unchanged to
     * OfferMoneyActivity.
     */
    var type: Int = 0
    var pric: String = ""
    /**
     * getMessage in onResume sends access_token and order_id, so both must be assigned here before
     * the first resume.
     */
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("订单详情", "")
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", Activity.MODE_PRIVATE)
        order_id = intent.getIntExtra("order_id", 0)
        // A missing token gives the empty default, and the request is still sent with it.
        access_token = perference?.getString("access_token", "")!!
        key = intent.getIntExtra("key", 0)
        var statusdesc: String? = intent.getStringExtra("status_desc")
        if (key == 2) {
            offer_wait.text = statusdesc
            details_rl.visibility = View.GONE
        }
    }

    /**
     * Requests again on every resume, so changes made while another screen was on top appear when
     * the user returns.
     */
    override fun onResume() {
        super.onResume()
        getMessage(access_token, order_id)
    }

    /**
     * Runs on the main thread; any string other than "detail" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "detail") {
            this.finish()
        }
    }

    /**
     * 订单详情
     */
    private fun getMessage(access_token: String, order_id: Int) {


        // The "sec" header is computed from the same path string passed to AskHead, so both must
        // change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/quoteFinishProductOrderDetail_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("m_api/Index/quoteFinishProductOrderDetail_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    // Branches on rspCode: 0 fills the screen, 401 shows a toast and reveals the
                    // layout, 1002 sends the user to LoginActivity, and any other code shows a
                    // toast and closes the screen.
                    override fun Success(content: String?) {
                        val body = Gson().fromJson<OfferDetail>(content, OfferDetail::class.java)
                        if (body.header.rspCode == 0) {
                            type = body.body.trade_type
                            pric = body.body.pricing
                            if (key == 2) {
                                offer_end.text = "报价金额" + body.body.quote_price + "元"
                                offer_end.visibility = View.GONE
                            }
                            offer_end.text = body.body.quote_end_date//到期时间
                            details_type.text = body.body.order_type//订单类型
                            details_kind.text = body.body.service_type//服务类型
                            is_complete = body.body.is_complete//用来判断是否需要ASCA页面
                            details_no.text = body.body.order_no //订单号
                            details_name.text = body.body.release_name //昵称
                            details_customer.text = body.body.customer_name //客户信息
                            // Kept for the map button; until the first success they stay empty.
                            location = body.body.location
                            locationcity = body.body.service_address
                            details_address.text = locationcity //服务地址
                            expect_date.text = body.body.expect_date   //时间
                            // Trade type 0 hides the fixed-price row; any other value labels it
                            // and shows the pricing string.
                            if (body.body.trade_type == 0) {
                                offer_pair.visibility = View.GONE   //一口价的显示
                            } else {
                                trade_type.text = "一口价:"
                                pricing.text = body.body.pricing
                            }
                            demand_desc.text = body.body.demand_desc    //客户留言
                            // is_elevator 0 with floor_num 3 gives "无电梯3楼"; any nonzero value
                            // drops the floor number.
                            if (body.body.is_elevator == 0) {
                                details_fool.text = "无电梯" + body.body.floor_num + "楼"
                            } else {
                                details_fool.text = "有电梯"
                            }
                            //        添加订单的商品信息
                            if (adapter == null) {


                                // Created only on the first successful response, bound straight to
                                // order_goods; later responses take the else branch and reuse this
                                // adapter.
                                adapter = object : HomeBaseAdapter<OfferDetail.Body.Order>(body.body.order_goods, this@OfferDetailsActivity, R.layout.detail_item) {

                                    override fun initialise(view_holder: ViewHolder, item: OfferDetail.Body.Order, position: Int) {
                                        view_holder.setText(R.id.type_name, item.type_name) //货物名称
                                        view_holder.setText(R.id.goods_num, item.goods_num.toString() + item.unit)//数量
                                        view_holder.setText(R.id.ask, item.ask)  //家具要求
                                        view_holder.setText(R.id.remark, item.remark)//货物备注
                                        view_holder.glideimage(R.id.cover_img, item.cover_img, R.mipmap.order_detail)
                                        // Shows the number of goods images, e.g. three images give
                                        // "3".
                                        view_holder.setText(R.id.details_num, item.goods_img.size.toString())//图片数
                                        // The count and the tap-to-preview only get enabled when a
                                        // cover image URL is present.
                                        if ("" != item.cover_img) {
                                            view_holder.setVisble(R.id.details_num, View.VISIBLE)
                                            view_holder.setClickListener(R.id.cover_img, View.OnClickListener {
                                                if (clickutil.isFastDoubleClick()) {
                                                    // Opens the preview with the images of the tapped
                                                    // row, read from the item currently bound to it.
                                                    startActivity<ImageActivity>("list" to item.goods_img)//预览图片
                                                }
                                            })
                                        }
                                        //        判断服务类型的不同，不同显示
                                        if ("配送到家并安装" == details_kind.text.toString() || "安装" == details_kind.text.toString()) {
                                            view_holder.setVisble(R.id.ask_linlayout, View.VISIBLE)
                                        } else {
                                            view_holder.setVisble(R.id.ask_linlayout, View.GONE)
                                        }
                                    }

                                }
                                detail_list.setAdapter(adapter)
                            } else {
                                // Clears before refilling so repeated resumes do not duplicate
                                // rows; a null order_goods leaves the list empty.
                                list.clear()
                                body.body.order_goods?.let { list.addAll(it) }
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }


                            //        提货信息
                            if (body.body.is_pick == 0) {
                                offer_delivery.visibility = View.GONE          //为0的时候为免提货，不显示信息
                            } else {
                                if (body.body.pickup_type == 0) {
                                    pickup_type.text = "物流提货"//提货类型
                                    if (body.body.pick_info.is_arrival == 0) {
                                        is_arrival.text = "未到货(预计到货时间" + body.body.pick_info.arrival_time + ")"
                                    } else {
                                        is_arrival.text = "已到货"
                                    }
                                    logistics_name.text = body.body.pick_info.logistics_name
                                    logistics_no.text = body.body.pick_info.logistics_no

                                    if (body.body.pick_info.is_other_pay == 0) {
                                        // packages_num 2 with is_other_pay 0 gives "2件|无需代付运费";
                                        // otherwise the freight amount to pay is appended.
                                        packages_num.text = body.body.pick_info.packages_num.toString() + "件|无需代付运费"//快递件数
                                    } else {
                                        packages_num.text = body.body.pick_info.packages_num.toString() + "件|需代付运费" + body.body.pick_info.other_pay_price
                                    }
                                    pickup_address.text = body.body.pick_info.pickup_address//收货地址
                                } else {
                                    pickup_type.text = "仓库提货"//提货类型
                                    // Warehouse pickup hides the arrival and carrier rows and
                                    // relabels the number rows to carry the contact's name and
                                    // phone.
                                    is_arrival_lin.visibility = View.GONE
                                    logistics_name_lin.visibility = View.GONE
                                    contact_name.text = "提货联系人:"
                                    logistics_no.text = body.body.warehouse_info.contact_name
                                    packages_name.text = "提货联系电话:"
                                    packages_num.text = body.body.warehouse_info.contact_phone
                                    pickup_address.text = body.body.warehouse_info.detail_address//收货地址
                                }
                            }

                            // Only rspCode 0 reveals the bargain button; 401 reveals the layout
                            // but not the button.
                            details_button.visibility = View.VISIBLE
                            details_layout_View.visibility = View.VISIBLE
                        } else if (body.header.rspCode == 401) {
                            this@OfferDetailsActivity.showToast(body.header.rspMsg)
                            details_layout_View.visibility = View.VISIBLE
                        } else if (body.header.rspCode == 1002) {
                            this@OfferDetailsActivity.showToast(body.header.rspMsg)
                            this@OfferDetailsActivity.skip(LoginActivity::class.java)
                        } else {
                            this@OfferDetailsActivity.showToast("服务器繁忙，请稍后再试~")
                            this@OfferDetailsActivity.finish()
                        }
                    }
                })
    }

    /**
     * Fetches the service promises with the saved token and shows their content strings, in server
     * order, in a dialog.
     */
    private fun showColse() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<Promise>(content, Promise::class.java)
                        if (body.header.rspCode == 0) {
                            val closelist: ArrayList<String> = ArrayList()
                            val promise = body.body.promise_list
                            // An empty promise list still opens the dialog, with no entries.
                            for (i in promise) {
                                closelist.add(i.content)
                            }
                            CloseDialogUtil.show(this@OfferDetailsActivity, closelist)

                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            this@OfferDetailsActivity.showToast(body.header.rspMsg)
                            this@OfferDetailsActivity.skip(LoginActivity::class.java)
                        } else {
                            this@OfferDetailsActivity.showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * Each handler acts only when clickutil.isFastDoubleClick returns true.
     */
    override fun setListener() {
        details_service.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                showColse()   //服务承诺
            }
        }
        //        议价
        details_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Uses is_complete from the latest response; before any success it is 0 and leads
                // to ASCA.
                if (is_complete == 0) {
                    startActivity<ASCA>()
                } else {
                    startActivity<OfferMoneyActivity>("type" to type, "pricing" to pric, "order_id" to order_id)
                }
            }
        }
        //地图显示
        details_location.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Passes the coordinates and address saved by getMessage; before a successful
                // response both are empty strings.
                MyUtil.showMap(this@OfferDetailsActivity, this@OfferDetailsActivity, location, locationcity)
            }
        }

    }

    var location: String = ""
    var locationcity: String = ""

    /**
     * Pairs with the register call in init so EventBus no longer holds this activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * One instance is shared by the button handlers and every goods row's image tap.
     */
    val clickutil: ClickUtils = ClickUtils()


}
