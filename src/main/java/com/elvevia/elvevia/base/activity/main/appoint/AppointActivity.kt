/*
 * Lists orders of type UNAPPOINTMENT page by page and loads the next page when the list is
 * scrolled to its end. onResume empties the list and the cursor, then post fetches the first page.
 * Each reply is appended to list, which the single HomeBaseAdapter shares. index carries the last
 * loaded orderId as the paging cursor, and isbreak decides whether another page may be requested.
 * Rows open the order details, and their status button starts the appointment. Code 1002 sends the
 * user to the login screen.
 */
package com.elvevia.elvevia.base.activity.main.appoint

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.InAppointment.InAppointmentActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.ordershow.OrderShowActivity
import com.elvevia.elvevia.base.bean.Appoint
import com.elvevia.elvevia.base.bean.Appointitem
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.OnScrollBottom
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.setOnScrollBottomListener
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.appoint_activity.*
import org.jetbrains.anko.startActivity

class AppointActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    /**
     * Backing list shared with the adapter. Rows are appended page by page and cleared only in
     * onResume.
     */
    private val list = arrayListOf<Appointitem>()
    /**
     * Paging cursor sent as lastOrderId. It is empty for the first page, otherwise the orderId of
     * the last row already loaded.
     */
    private var index:String=""
    /**
     * True while another page may exist. It starts true and is set false when a next page is
     * requested. Only a reply holding exactly 15 orders sets it true again, so a page of, say, 7
     * leaves it false and paging stops.
     */
    private var isbreak=true
    var adapter:HomeBaseAdapter<Appointitem>?=null
    var dialog:CustomDialog?=null
    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }

    override fun init() {
        showActionBar("待预约客户订单", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // A blank header sits above the rows, so every row position is one higher than its index
        // in list.
        appoint_list.addHeaderView(ViewStub(this))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog= CustomDialog(this, R.style.CustomDialog)
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads from the first page: stale rows are cleared from view
        // and the cursor is reset before post runs.
        list.clear()
        adapter?.notifyDataSetChanged()
        index=""
        post()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    private fun post() {
        // Read on every call, so a token saved after init is still used.
        val access_token = perference.getString("access_token", "")
        val md5 = HttpUtil.setMD5("Master/Corder/getOrderList")
        dialog?.show()
        HttpUtil.putHead("sec", md5).putKeyCode("access_token", access_token)
            .putKeyCode("orderType","UNAPPOINTMENT")
            .putKeyCode("lastOrderId",index)
            .AskHead("Master/Corder/getOrderList", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("哎呦，没有订单喽~~")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    val body = Gson().fromJson(content, Appoint::class.java)
                    if (body.header.rspCode == 0) {
                        // A full page of 15 is taken to mean more may follow. Shorter pages leave
                        // the flag as the scroll handler set it.
                        if (body.body.orderList.size==15){
                            isbreak=true
                        }
                        for (i in body.body.orderList) {
                            list.add(
                                Appointitem(
                                i.orderId,
                                i.hireTime,
                                i.orderName,
                                i.orderType,
                                i.price,
                                i.status,
                                i.appointmentTime,
                                i.visitTime,
                                i.customerName
                                )
                            )
                        }

                        // The adapter is built on the first successful reply and reused
                        // afterwards. Later replies just refresh it over the same list.
                        if (adapter == null) {
                            adapter = object : HomeBaseAdapter<Appointitem>(list, this@AppointActivity, R.layout.order_item) {
                                @SuppressLint("SetTextI18n")
                                override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                    view_holder.setText(R.id.order_time,"雇佣时间："+item.hireTime)
                                    view_holder.setText(R.id.hire_light,item.orderName)
                                    view_holder.setText(R.id.hire_money,"客户信息："+item.customerName)
                                    view_holder.setText(R.id.hire_order1,item.price.toString()+"元")
                                    view_holder.setText(R.id.hire_timer,"距离预约还剩"+item.appointmentTime)
                                    // The status button starts the appointment for this row's
                                    // orderId, separate from the whole-row click set up in
                                    // setListener.
                                    view_holder.setClickListener(R.id.hire_state,View.OnClickListener {
                                        startActivity<InAppointmentActivity>("orderId" to item.orderId)
                                    })

                                }
                            }
                            appoint_list.adapter = adapter
                        } else {
                            adapter?.setList(list)
                            adapter?.notifyDataSetChanged()
                        }

                    }else if (body.header.rspCode==401){
                        showToast(body.header.rspMsg)
                    }else if (body.header.rspCode==1002){
                        showToast(body.header.rspMsg)
                        LoginUtil.setLogin(false)
                        skip(LoginActivity::class.java)
                        finish()
                    }else{
                        // Any other code is reported the same way as an empty result.
                        showToast("哎呦，没有订单喽~~")
                    }
                }
            })
    }

    override fun setListener() {
        // position counts the header view, so a tap at position 1 opens list[0].
        appoint_list.setOnItemClickListener { parent, view, position, id ->
            startActivity<OrderShowActivity>(
                "key" to "appoint",
                "orderId" to list[position-1].orderId
            )
        }
        appoint_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Trace: the first page returns 15, so isbreak is true. Reaching the bottom sets
                // it false, takes the 15th orderId as index and fetches the next page. Further
                // bottom events are ignored until a reply with 15 rows arrives again. An empty
                // list never triggers a page load.
                if (isbreak && list.isNotEmpty()){
                    isbreak=false
                    index=list[list.size-1].orderId.toString()
                    post()
                }
            }
        })
        // order_down is shown in place of the list while it has no rows.
        appoint_list.emptyView=order_down
    }
}
