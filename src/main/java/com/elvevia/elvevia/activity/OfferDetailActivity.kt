/*
 * Shows one order's details. The launching intent supplies key and order_id, each onResume fetches
 * the detail record through HttpUtil and fills the views, and the click listeners open a promise
 * dialog, a map or a follow-up screen. key selects the mode: 2 replaces the waiting text with
 * status_desc and hides detail_rl, and 1 enables detail_button. The listeners and getPromise read
 * values stored by the latest successful getMessage response. A "detail" string on EventBus closes
 * the screen, and the registration made in init is undone in onDestroy.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.ImageLookAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Detail
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.MyUtil
import com.elvevia.elvevia.widget.CloseDialogUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.offer_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/*
* 报价详情页面
* */
class OfferDetailActivity : BaseActivity() {
    override fun getLayout() = R.layout.offer_detail

    /**
     * Mode read from the intent, 0 when absent; only 1 and 2 change behaviour here.
     */
    private var key: Int = 0
    private var imageadapter: ImageLookAdapter? = null
    /**
     * Login preferences, the source of access_token.
     */
    private var perference: SharedPreferences? = null
    private var access_token = ""
    private var order_id = 0
    /**
     * One throttle shared by all three click listeners.
     */
    private val clickutil = ClickUtils()
    private var location = ""
    private var locationcity = ""
    /**
     * Copied from the last successful detail response; 0 sends detail_button to ASCA, and any
     * other value sends it to OfferDoorActivity with order_id.
     */
    private var is_complete = 0

    public override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("订单详情", "")
        // Must be registered before onEvent can receive posts.
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login", 0)
        key = intent.getIntExtra("key", 0)
        order_id = intent.getIntExtra("order_id", 0)
        val statusdesc = intent.getStringExtra("status_desc")
        if (key == 2) {
            offer_wait.text = statusdesc
            detail_rl.visibility = View.GONE
        }
        // Created once here, and getMessage dereferences it with !!, so init must run before the
        // first response arrives.
        imageadapter = ImageLookAdapter()
    }

    override fun onResume() {
        // Requesting on every resume refreshes the page after returning from a screen opened here.
        super.onResume()
        getMessage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "detail") {
            finish()
        }
    }

    //获取数据
    private fun getMessage() {
        // Reread on each request, so a token stored by a later login is used; getPromise reuses
        // this value.
        access_token = perference?.getString("access_token", "")!!
        // The sec header is setMD5 of the same path passed to AskHead, so the two strings must
        // change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/quoteDecorationOrderDetail_v2"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("order_id", order_id.toString())
            .AskHead("m_api/Index/quoteDecorationOrderDetail_v2", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    val body = Gson().fromJson<Detail>(content, Detail::class.java)
                    // rspCode 0 is success; 401 shows the server message, 1002 shows it and opens
                    // LoginActivity, and any other code shows a generic busy message.
                    if (body.header.rspCode == 0) {
                        // With key 2 this view gets the quoted price and is then hidden; otherwise
                        // it shows the quote end date.
                        if (key == 2) {
                            offer_time.text = "报价金额" + body.body.quote_price + "元"
                            offer_time.visibility = View.GONE
                        } else {
                            offer_time.text = body.body.quote_end_date  //报名结束时间
                        }
                        offer_kind.text = body.body.order_name  //服务品类
                        offer_no.text = body.body.order_no
                        offer_name.text = body.body.release_name  //客户姓名
                        offer_expect.text = body.body.expect_date  //期望时间
                        is_complete = body.body.is_complete
                        locationcity = body.body.service_address
                        offer_addre.text = locationcity  //地址
                        offer_demand.text = body.body.demand_desc  //需求说明
                        offer_estimat.text = body.body.estimat_price  //预算说明
                        // The details layout and the button become visible only after a successful
                        // response.
                        offer_layout.visibility = View.VISIBLE
                        detail_button.visibility = View.VISIBLE
                        location = body.body.location
                        val ptdate = body.body.demand_img  //图片
                        // An empty list hides the image section; a non-empty one gets a horizontal
                        // LinearLayoutManager and the adapter returned by steadapter.
                        if (ptdate.size == 0) {
                            offer_image_layout.visibility = View.GONE
                        }
                        if (ptdate.size > 0) {
                            val layoutManager = LinearLayoutManager(this@OfferDetailActivity)
                            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                            offer_image_recyview.layoutManager = layoutManager
                            offer_image_recyview.adapter = imageadapter!!.steadapter(
                                ptdate,
                                this@OfferDetailActivity
                            )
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

                // Network failures only show a toast; the views keep their earlier content.
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }
            })
    }

    override fun setListener() {
        detail_service.setOnClickListener {
            // The action runs only when isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()) {
                getPromise()
            }
        }
        // key is checked once, when the listeners are set, so detail_button gets no handler unless
        // key is already 1 at that point.
        if (key == 1) {
            detail_button.setOnClickListener {
                if (clickutil.isFastDoubleClick()) {
                    if (is_complete == 0) {
                        startActivity<ASCA>()
                    } else {
                        startActivity<OfferDoorActivity>("order_id" to order_id)
                    }
                }
            }
        }
        offer_location.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Uses location and locationcity from the last detail response; both are empty
                // strings until one arrives.
                MyUtil.showMap(this@OfferDetailActivity, this, location, locationcity)
            }

        }
    }

    /**
     * Fetches the promise list and shows its entries in CloseDialogUtil, using access_token as
     * last set by getMessage.
     */
    private fun getPromise() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
            .putKeyCode("access_token", access_token)
            .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    val body = Gson().fromJson<Promise>(content, Promise::class.java)
                    if (body.header.rspCode == 0) {
                        // Keeps only each entry's content string, in the order the server sent
                        // them.
                        val closelist = ArrayList<String>()
                        for (it in body.body.promise_list) {
                            closelist.add(it.content)
                        }
                        CloseDialogUtil.show(this@OfferDetailActivity, closelist)
                    } else if (body.header.rspCode == 401) {
                        showToast(body.header.rspMsg)
                    } else if (body.header.rspCode == 1002) {
                        showToast(body.header.rspMsg)
                        skip(LoginActivity::class.java)
                    } else {
                        showToast("服务器繁忙，请稍后再试~")
                    }
                }

                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus stops holding this destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
