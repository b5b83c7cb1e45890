/*
 * Shows the signed-in user's refund orders in a paged list and opens a refund screen when a row is
 * tapped. Each onResume clears the list, resets the paging cursor to empty and calls post for the
 * first page. A successful response is appended to the shared list, which backs a single adapter
 * created on the first load. Reaching the bottom of the list loads the next page, with the last
 * loaded orderId as the cursor, but only while isbreak allows it. The response code 1002 signs the
 * user out and moves to the login screen.
 */
package com.elvevia.elvevia.base.activity.main.refund

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.ViewStub
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.refundshow.RefundShowFailActivity
import com.elvevia.elvevia.base.activity.main.refundshow.RefundShowInActivity
import com.elvevia.elvevia.base.bean.Appoint
import com.elvevia.elvevia.base.bean.Appointitem
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.OnScrollBottom
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.setOnScrollBottomListener
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.appoint_activity.*
import org.jetbrains.anko.startActivity

class RefundActivity : BaseActivity() {
    /**
     * Backs both the adapter and the item-click handler, so the click handler reads a row as
     * list[position - 1].
     */
    val list = ArrayList<Appointitem>()
    private lateinit var perference: SharedPreferences
    /**
     * Paging cursor sent as lastOrderId. It is empty for the first page and holds the orderId of
     * the last loaded row for later pages.
     */
    private var index = ""
    var adapter: HomeBaseAdapter<Appointitem>? = null
    /**
     * Gate for loading more rows. The scroll listener sets it to false before it requests a page,
     * and only a response with exactly 15 orders sets it back to true. After a shorter page,
     * scrolling loads nothing more until onResume reloads the list.
     */
    var isbreak = true
    var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }

    override fun init() {
        showActionBar("退款订单", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The empty header row makes each ListView position one higher than its index in list.
        appoint_list.addHeaderView(ViewStub(this))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page every time the screen becomes visible again, for example
        // after returning from a refund screen, so rows are not duplicated.
        list.clear()
        adapter?.notifyDataSetChanged()
        index = ""
        post()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    private fun post() {
        val access_token = perference.getString("access_token", "")
        // The sec header is derived from the endpoint path and sent together with the token on
        // every page request.
        val sec = HttpUtil.setMD5("Master/Corder/getOrderList")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderType", "REFUND")
                .putKeyCode("lastOrderId", index)
                .AskHead("Master/Corder/getOrderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // The dialog is only hidden here, so later page loads can show it again;
                        // onDestroy dismisses it.
                        dialog?.hide()
                        showToast("哎呦，没有订单喽~~")
                    }

                    @SuppressLint("SetTextI18n")
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson(content, Appoint::class.java)
                        if (bean.header.rspCode == 0) {
                            // A full page of 15 means more orders may follow
                            if (bean.body.orderList.size == 15) {
                                isbreak = true
                            }
                            // Rows accumulate across pages. For example, a first page of 15
                            // followed by a page of 7 gives 22 rows, and isbreak stays false after
                            // the second page.
                            for (i in bean.body.orderList) {
                                list.add(Appointitem(i.orderId, i.hireTime, i.orderName, i.orderType, i.price, i.status, i.appointmentTime, i.visitTime, i.customerName))
                            }
                            // The adapter is built once, on the first successful load. Later loads
                            // pass it the same list and refresh it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Appointitem>(list, this@RefundActivity, R.layout.confirm_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                        view_holder.setText(R.id.confirm_timer, "雇佣时间：" + item.hireTime)
                                        view_holder.setText(R.id.hire_light, item.orderName)
                                        view_holder.setText(R.id.confirm_type, item.orderType)
                                        // Status 10, 11 and 12 show as refund requested, refund
                                        // succeeded and refund failed.
                                        if (item.status == 10) {
                                            view_holder.setText(R.id.confirm_state, "退款申请中")
                                        } else if (item.status == 11) {
                                            view_holder.setText(R.id.confirm_state, "退款成功")
                                        } else if (item.status == 12) {
                                            view_holder.setText(R.id.confirm_state, "退款失败")
                                        }
                                        view_holder.setbackcolor(R.id.confirm_state, 0)
                                        view_holder.setText(R.id.hire_money, "客户信息：" + item.customerName)
                                        view_holder.setText(R.id.hire_order1, "${item.price}元")
                                    }
                                }
                                appoint_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast("哎呦，没有订单喽~~")
                        }
                    }
                })
    }

    override fun setListener() {
        appoint_list.emptyView = order_down
        // Positions are shifted by one because of the header view
        appoint_list.setOnItemClickListener({ parent, view, position, id ->
            val state = list[position - 1].status
            if (state == 10) {
                startActivity<RefundShowInActivity>("orderId" to list[position - 1].orderId)
            } else if (state == 11 || state == 12) {
                startActivity<RefundShowFailActivity>("orderId" to list[position - 1].orderId)
            }
        })
        appoint_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                if (isbreak && list.isNotEmpty()) {
                    isbreak = false
                    // If the last loaded row has orderId 5321, the next request sends lastOrderId
                    // "5321".
                    index = list[list.size - 1].orderId.toString()
                    post()
                }
            }
        })
    }
}
