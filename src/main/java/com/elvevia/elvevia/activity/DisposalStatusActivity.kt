/*
 * Shows the details of one refund request. On start it reads the access token from the "login"
 * preferences and posts it, with the id from the launching Intent, to
 * m_api/User/refundOrderDetail. It then fills the screen from the Disposal reply: a reply with
 * code 0 sets the order number, service type and amount labels, makes the header open one of two
 * order screens, and passes the history list to a HomeBaseAdapter whose rows change layout by
 * info_type. The adapter is built on the first such reply and only refreshed after that.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.content.Context
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Disposal
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder

import kotlinx.android.synthetic.main.disposal_status.*
import org.jetbrains.anko.startActivity

class DisposalStatusActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.disposal_status

    override fun init() {
        // Sets a light status bar tinted with the pager_back colour so it matches the page
        // background.
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("退款详情", "")
        // This must run before getMessage, which reads the token from this field and throws if it
        // is still null.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        getMessage()
    }

    /**
     * No listeners are set here, because the header's click target depends on order_service_type
     * and order_id, which only arrive in Success.
     */
    override fun setListener() {}

    private var perference: SharedPreferences? = null

    /**
     * Stays null until the first reply with code 0. Every later reply reuses the same adapter
     * instead of building a new one.
     */
    var adapter: HomeBaseAdapter<Disposal.Body.DisList>? = null

    private fun getMessage() {
        // A missing token becomes an empty string, which is still sent as access_token.
        val token: String = perference?.getString("access_token", "") ?: throw NullPointerException()
        // The Intent extra is named order_id but is sent as refund_id. A missing extra gives 0,
        // which is sent as "0".
        val order_id: Int = intent.getIntExtra("order_id", 0)
        // The sec header is computed by HttpUtil.setMD5 from the endpoint path, so it must change
        // whenever the path passed to AskHead changes.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/refundOrderDetail"))
                .putKeyCode("access_token", token).putKeyCode("refund_id", order_id.toString())
                .AskHead("m_api/User/refundOrderDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // On a network error only a toast is shown. Views and adapter keep
                        // whatever they showed before.
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body: Disposal = Gson().fromJson(content, Disposal::class.java)
                        // rspCode 0 fills the page. 401 only shows the server's message. 1002
                        // shows it and then moves to LoginActivity. Any other code shows a generic
                        // busy message.
                        if (body.header.rspCode == 0) {
                            disposal_no.text = "订单编号：" + body.body.order_no;                 //订单编号
                            disposal_type.text = "服务类型：" + body.body.order_name;               //服务类型

                            // Service type 0 opens OrderProductActivity; every other value opens
                            // OrderHardActivity. Both get the order_id from the reply. Each reply
                            // replaces the previous click listener.
                            if (body.body.order_service_type == 0) {
                                disposal_status_header.setOnClickListener {
                                    startActivity<OrderProductActivity>(
                                            "order_id" to body.body.order_id
                                    )
                                }
                            } else {
                                disposal_status_header.setOnClickListener {
                                    startActivity<OrderHardActivity>(
                                            "order_id" to body.body.order_id
                                    )
                                }
                            }


                            // Only refund_type 0 gets the partial-refund suffix; any other value,
                            // such as 1 or 2, is labelled as a full refund.
                            if (body.body.refund_type == 0) {
                                disposal_price.text = "申请金额：" + body.body.refund_price + "元（部分退款）"
                            } else {
                                disposal_price.text = "申请金额：" + body.body.refund_price + "元（全额退款）"
                            }

                            if (adapter == null) {
                                // Creates the list adapter from the reply's history list;
                                // initialise fills one row from its item.
                                adapter = object : HomeBaseAdapter<Disposal.Body.DisList>(body.body.list, this@DisposalStatusActivity, R.layout.disposal_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Disposal.Body.DisList, position: Int) {
                                        view_holder.setText(R.id.disposal_item_create, item.create_date)
                                        // In this and every later branch, the row sets the
                                        // visibility of the views it uses itself instead of
                                        // relying on layout defaults. Types 0, 2 and 3 use the
                                        // left-hand layout, type 1 and unknown types use the
                                        // right-hand one.
                                        if (item.info_type == 0) {
                                            val type_text: String = if (item.refund_type == 0) {
                                                "部分退款"
                                            } else {
                                                "全额退款"
                                            }
                                            // Type 0 is the applicant's request: it shows the
                                            // refund kind, the price with a 元 suffix and the
                                            // reason text.
                                            view_holder.setStatus(R.id.disposal_right, View.GONE).setStatus(R.id.disposal_left, View.VISIBLE)
                                                    .setStatus(R.id.disposal_item_kind, View.VISIBLE).setStatus(R.id.disposal_remark_lin, View.VISIBLE)
                                                    .setText(R.id.disposal_item_type, type_text)
                                                    .setText(R.id.disposal_item_kind, "申请方式：")
                                                    .setText(R.id.disposal_item_remark, "退款原因：")
                                                    .setStatus(R.id.disposal_item_lin, View.VISIBLE)
                                                    .setText(R.id.disposal_item_price, item.refund_price + "元")
                                                    .setText(R.id.disposal_item_message, item.refund_remark)
                                        } else if (item.info_type == 1) {
                                            // Type 1 is the handling result. refund_status 1 hides
                                            // the remark line; any other status shows it with
                                            // refund_master_remark.
                                            val status: String
                                            if (item.refund_status == 1) {
                                                status = "同意退款"
                                                view_holder.setStatus(R.id.disposal_remark_lin, View.GONE)
                                            } else {
                                                status = "不同意退款"
                                                view_holder.setStatus(R.id.disposal_remark_lin, View.VISIBLE)
                                                        .setText(R.id.disposal_item_message, item.refund_master_remark)
                                            }
                                            view_holder.setStatus(R.id.disposal_left, View.GONE).setStatus(R.id.disposal_right, View.VISIBLE)
                                                    .setStatus(R.id.disposal_ping, View.GONE).setStatus(R.id.disposal_item_lin, View.GONE)
                                                    .setStatus(R.id.disposal_me, View.VISIBLE).setStatus(R.id.disposal_item_kind, View.VISIBLE)
                                                    .setText(R.id.disposal_item_kind, "处理结果:")
                                                    .setText(R.id.disposal_item_type, status)
                                                    .setText(R.id.disposal_item_remark, "处理说明:")
                                        } else if (item.info_type == 2) {
                                            // Type 2 shows only the date and a fixed label, with
                                            // the kind, amount and remark lines all hidden.
                                            view_holder.setStatus(R.id.disposal_right, View.GONE).setStatus(R.id.disposal_left, View.VISIBLE)
                                                    .setStatus(R.id.disposal_item_lin, View.GONE).setStatus(R.id.disposal_remark_lin, View.GONE)
                                                    .setStatus(R.id.disposal_item_kind, View.GONE)
                                                    .setText(R.id.disposal_item_type, "取消申请")
                                        } else if (item.info_type == 3) {
                                            // Type 3 differs from type 2 only in keeping
                                            // disposal_item_kind visible and using a different
                                            // label.
                                            view_holder.setStatus(R.id.disposal_right, View.GONE).setStatus(R.id.disposal_left, View.VISIBLE)
                                                    .setStatus(R.id.disposal_item_lin, View.GONE).setStatus(R.id.disposal_remark_lin, View.GONE)
                                                    .setStatus(R.id.disposal_item_kind, View.VISIBLE)
                                                    .setText(R.id.disposal_item_type, "申请仲裁")
                                        } else {
                                            // For any other info_type, disposal_ping replaces
                                            // disposal_me on the right side, and the row's text
                                            // comes straight from item.remark.
                                            view_holder.setStatus(R.id.disposal_left, View.GONE).setStatus(R.id.disposal_right, View.VISIBLE)
                                                    .setStatus(R.id.disposal_me, View.GONE).setStatus(R.id.disposal_ping, View.VISIBLE).setStatus(R.id.disposal_item_lin, View.GONE)
                                                    .setStatus(R.id.disposal_remark_lin, View.GONE).setText(R.id.disposal_item_type, item.remark)


                                        }
                                    }

                                }
                                // The adapter is attached only once, here. Later replies go
                                // through the else branch instead.
                                disposal_list.adapter = adapter
                            } else {
                                // Swaps the list on the existing adapter, then notifies it so the
                                // rows are redrawn with the new data.
                                adapter?.list = body.body.list
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg);
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg);
                            // Code 1002 is the only case that leaves this screen, and it goes
                            // through BaseActivity's skip helper.
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })

    }
}
