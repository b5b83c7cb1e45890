/*
 * Lets a worker submit a price for an order, either by typing their own amount or by accepting a
 * fixed price the user set; the type extra read in init decides which. init also starts
 * getPromise, which fills a RecyclerView with promise texts from the server, and tapping the
 * notice text opens a web page whose address comes from getLink. The submit button runs
 * getMessage, which posts the price to quoteOrder_v2 and routes the reply by rspCode to a success
 * dialog, a toast or the login screen. Every request goes through HttpUtil's chained builder with
 * a sec header derived from the endpoint path.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.text.Html
import android.view.View

import android.support.v7.widget.LinearLayoutManager

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseRecyclerAdapter
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.OfferWeb
import com.elvevia.elvevia.bean.Promise
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.OfferDialogUtil

import kotlinx.android.synthetic.main.offer_door.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class OfferMoneyActivity : BaseActivity() {
    /**
     * 0 means the worker types a price into offer_money_price1. Any other value shows the fixed
     * price from the pricing extra in offer_money_price and submits that instead.
     */
    private var key: Int = 0
    /**
     * Set in init; getMessage throws NullPointerException if it is null.
     */
    private var perference: SharedPreferences? = null
    /**
     * Assigned only after a successful servicePromise_v2 reply; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: BaseRecyclerAdapter<String>
    /**
     * Held as a field so the same instance sees every tap on offer_door_text.
     */
    private val clickutil = ClickUtils()

    override fun getLayout(): Int {
        return R.layout.offer_door
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("输入报价", "")
        perference = getSharedPreferences("login", MODE_PRIVATE)
        // Html.fromHtml turns the font tag into a colored span, so the rules title shows in that
        // color inside the TextView.
        offer_door_text.text = Html.fromHtml("报价之后将不能修改报价金额，若因虚假报价产生的不良后果，平台将依据<font color='#2897e4'>《违规处罚规则》</font>处罚师傅。")
        // Read before the visibility switch and again by getMessage, so both agree on which price
        // field is live.
        key = intent.getIntExtra("type", 0)
        if (key == 0) {
            offer_door_money2.visibility = View.VISIBLE
            offer_door_money1.visibility = View.GONE
        } else {
            offer_door_money2.visibility = View.GONE
            offer_door_money1.visibility = View.VISIBLE
            // When key is nonzero, this text is what getMessage submits, and getMessage does not
            // check it for emptiness.
            offer_money_price.text = intent.getStringExtra("pricing")
            textView5.text = "用户设置了一口价"
        }
        // Runs once per init; if the request fails, no adapter is set and the list shows nothing.
        getPromise()
    }

    override fun setListener() {
        details_door_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                details_door_button.isEnabled = false
                details_door_button.text = "提交中..."
                getMessage()
            }
        })
        offer_door_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // getLink runs only when isFastDoubleClick returns true.
                if (clickutil.isFastDoubleClick()) getLink()
            }
        })
    }

    private fun getPromise() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/servicePromise_v2"))
                .putKeyCode("access_token", getSharedPreferences("login", MODE_PRIVATE).getString("access_token", ""))
                .AskHead("m_api/Order/servicePromise_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<Promise>(content, Promise::class.java)
                        if (body.header.rspCode == 0) {
                            // Keeps only each promise's content text, in the order the server
                            // returned them.
                            val closelist = ArrayList<String>()
                            for (promise in body.body.promise_list) {
                                closelist.add(promise.content)
                            }
                            // Each successful reply builds a new adapter that replaces any earlier
                            // one.
                            adapter = object : BaseRecyclerAdapter<String>(this@OfferMoneyActivity, closelist, R.layout.close_item) {
                                override fun initialise(holder: ViewHolder, item: String, position: Int) {
                                    holder.setText(R.id.close_text, item)
                                }
                            }
                            details_door_list.layoutManager = LinearLayoutManager(this@OfferMoneyActivity)
                            details_door_list.adapter = adapter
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

    private fun getLink() {
        // Sends no access token; the reply's url is passed to ShowLinkActivity under the key link.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/getPublishH5"))
                .AskHead("m_api/User/getPublishH5", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<OfferWeb>(content, OfferWeb::class.java)
                        if (body.header.rspCode == 0) {
                            startActivity<ShowLinkActivity>("link" to body.body.url)
                        } else {
                            showToast(body.header.rspMsg)
                        }
                    }
                })
    }

    private fun getMessage() {
        // If the order_id extra is missing, it defaults to 0 and is still sent.
        val order_id = intent.getIntExtra("order_id", 0)
        val access_token = perference?.getString("access_token", "") ?: throw NullPointerException()
        // Only the typed price is checked, and only for emptiness. With key 0, "" is rejected but
        // "0" or "abc" is sent as is; with any other key, the fixed price text is sent without
        // checks.
        if (key == 0 && offer_money_price1.text.toString() == "") {
            details_door_button.isEnabled = true
            details_door_button.text = "提交"
            showToast("请输入报价金额~")
        } else {
            val s = if (key == 0) offer_money_price1.text.toString() else offer_money_price.text.toString()
            // The sec header is computed from the same path string given to AskHead below.
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Index/quoteOrder_v2"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("order_id", order_id.toString())
                    .putKeyCode("price", s)
                    .putKeyCode("desc", assess_edit.text.toString())
                    .putKeyCode("quote_type", "0")
                    .AskHead("m_api/Index/quoteOrder_v2", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                            details_door_button.isEnabled = true
                            details_door_button.text = "提交"
                        }

                        override fun Success(content: String?) {
                            val body = Gson().fromJson<Code>(content, Code::class.java)
                            if (body.header.rspCode == 0) {
                                // Tapping the dialog posts "detail" on the default EventBus and
                                // then finishes the activity.
                                OfferDialogUtil.show(this@OfferMoneyActivity, "提交成功", "您提交了报价：" + s + "元", true, "请耐心等待雇佣结果，一旦雇佣\n平台将第一时间通知您", object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        EventBus.getDefault().post("detail")
                                        finish()
                                    }
                                })
                            } else {
                                // Re-enables the button for every non-zero rspCode, including
                                // 1002, where LoginActivity is opened afterwards.
                                details_door_button.isEnabled = true
                                details_door_button.text = "提交"
                                if (body.header.rspCode == 401) {
                                    showToast(body.header.rspMsg)
                                } else if (body.header.rspCode == 1002) {
                                    showToast(body.header.rspMsg)
                                    skip(LoginActivity::class.java)
                                } else {
                                    showToast("服务器繁忙，请稍后再试~")
                                }
                            }
                        }
                    })
        }
    }
}
