/*
 * Shows a paged list of orders waiting for an on-site sign-in and routes the user to sign-in,
 * order detail or login screens. Each resume clears the list and calls post, which fetches one
 * page of "UNVISIT" orders from Master/Corder/getOrderList and appends the rows to the shared
 * list. The list's scroll-to-bottom listener calls post again with the last row's orderId as a
 * cursor, guarded by isbreak. Tapping a row opens OrderShowActivity, and tapping the row's sign-in
 * button opens DoorSignActivity.
 */
package com.elvevia.elvevia.base.activity.main.door

import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.doorsign.DoorSignActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.ordershow.OrderShowActivity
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

class DoorActivity : BaseActivity() {
    /**
     * Backing list that the adapter also uses; each page's rows are appended here, and onResume
     * empties it.
     */
    val list = ArrayList<Appointitem>()
    var adapter: HomeBaseAdapter<Appointitem>? = null
    private lateinit var perference: SharedPreferences
    /**
     * Cursor sent as lastOrderId: the orderId of the last loaded row, or an empty string for the
     * first page.
     */
    private var index = ""
    private var dialog: CustomDialog? = null
    /**
     * Gate for loading the next page. The scroll listener sets it false before a request, and post
     * sets it true again only when a page returns exactly 15 orders.
     */
    var isbreak = true
    override fun getLayout(): Int = R.layout.appoint_activity

    override fun init() {
        showActionBar("待上门签到","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The empty header shifts every list position up by one, which the item click listener
        // subtracts again.
        appoint_list.addHeaderView(ViewStub(this))
        perference = getSharedPreferences("login", MODE_PRIVATE)
        dialog = CustomDialog(this,R.style.CustomDialog)
    }

    override fun onResume() {
        super.onResume()
        // Clearing rows and cursor before post means that coming back from sign-in or detail
        // reloads the list from the first page instead of appending duplicates.
        list.clear()
        adapter?.notifyDataSetChanged()
        index = ""
        post()
    }

    private fun post() {
        val access_token = perference.getString("access_token", "")
        val md5 = HttpUtil.setMD5("Master/Corder/getOrderList")
        // The progress dialog is shown before the request and hidden in both callbacks.
        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderType", "UNVISIT")
                .putKeyCode("lastOrderId",index)
                .AskHead("Master/Corder/getOrderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        "哎呦，没有订单喽~~".showToast()
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        val body = Gson().fromJson(content, Appoint::class.java)
                        if (body.header.rspCode == 0) {
                            // A page of 15 is taken to mean more may follow. For example, 15 rows
                            // set isbreak true and allow another load, while a following page of 7
                            // leaves isbreak false, so no further loads happen.
                            if(body.body.orderList.size == 15){
                                isbreak = true
                            }
                            for ( i in body.body.orderList) {
                                list.add(Appointitem(i.orderId,i.hireTime,i.orderName,i.orderType,
                                        i.price,i.status,i.appointmentTime,i.visitTime,i.customerName))
                            }
                            // The adapter is created once, on the first successful page; later
                            // pages only refresh it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Appointitem>(list, this@DoorActivity, R.layout.order_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                        view_holder.setText(R.id.hire_state, "上门签到")
                                        view_holder.setText(R.id.order_time, "雇佣时间："+item.hireTime)
                                        view_holder.setText(R.id.hire_light, item.orderName)
                                        view_holder.setText(R.id.hire_money, "客户信息：${item.customerName}")
                                        view_holder.setText(R.id.hire_order1, item.price + "元")
                                        view_holder.setText(R.id.hire_timer, "距上门还剩${item.visitTime}")
                                        view_holder.setClickListener(R.id.hire_state, View.OnClickListener {
                                            // The orderId extra is read by DoorSignActivity with
                                            // getIntExtra.
                                            startActivity<DoorSignActivity>("orderId" to item.orderId)
                                        })
                                    }
                                }
                                appoint_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else {
                            // For non-zero codes, 401 only shows the server message, 1002 also
                            // clears the login flag and leaves for LoginActivity, and any other
                            // code shows the generic empty-orders toast.
                            when (body.header.rspCode){
                                401->{
                                    body.header.rspMsg.showToast()
                                }
                                1002->{
                                    body.header.rspMsg.showToast()
                                    LoginUtil.setLogin(false)
                                    skip(LoginActivity::class.java)
                                    finish()
                                }
                                else->"哎呦，没有订单喽~~".showToast()
                            }
                        }
                    }

                })


    }

    override fun setListener() {
        // position - 1 skips the header view
        appoint_list.setOnItemClickListener { adapterView, view, i, l ->
            startActivity<OrderShowActivity>("key" to "door","orderId" to list[i-1].orderId)
        }
        appoint_list.setOnScrollBottomListener(object : OnScrollBottom() {
            override fun scroll() {
                // Loads more only when the previous page allowed it and there is a last row to
                // take the cursor from.
                if(isbreak && list.isNotEmpty()){
                    isbreak = false
                    // For example, if the last loaded row has orderId 812, the next request sends
                    // lastOrderId "812".
                    index = list[list.size-1].orderId.toString()
                    post()
                }
            }
        })
        // The order_down view is shown while the adapter has no rows.
        appoint_list.emptyView = order_down
    }
}
