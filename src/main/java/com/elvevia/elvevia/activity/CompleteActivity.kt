/*
 * Shows a paged list of finished orders. init sets the status bar and title, opens the "login"
 * preferences and requests the first page. Each successful response appends its orders to list and
 * refreshes one shared adapter. The paging state (is_next, next_page and loading) is shared
 * between the network callbacks and the scroll-to-bottom listener, which asks for another page
 * only when the server reported more and no request is pending. Tapping a row opens a detail
 * screen chosen by the order's service_type.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.OrderList
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.offer_activity.*
import org.jetbrains.anko.startActivity

class CompleteActivity :BaseActivity(){
    override fun getLayout(): Int =R.layout.offer_activity
    /**
     * Set in init before the first getMessage call; getMessage depends on that order because it
     * force-unwraps the token read from here.
     */
    private var perference: SharedPreferences?=null
    var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null
    val list = arrayListOf<OrderList.Body.Order>()
    /**
     * Starts at 0, so reaching the bottom cannot send a request before the first response arrives;
     * the first page is requested only from init.
     */
    var is_next:Int=0
    /**
     * Page sent with the next request. It is replaced by the server's next_page after each success
     * and left unchanged on error, so a later scroll retries the same page.
     */
    var next_page:String="1"
    private var clickutils= ClickUtils()
    /**
     * True while a scroll-triggered request is pending; both callbacks clear it so paging can
     * resume.
     */
    private var loading=false
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("已完成","")
        perference=this.getSharedPreferences("login",Context.MODE_PRIVATE)
        getMessage()
    }

    private fun getMessage() {
        // A missing key yields the empty default token; the !! only throws if perference was never
        // assigned.
        val access_token:String?= perference?.getString("access_token","")
        HttpUtil
                .putHead("sec",HttpUtil.setMD5("m_api/Order/orderList_v2"))
                .putKeyCode("access_token",access_token!!)
                .putKeyCode("status","finish")
                .putKeyCode("page",next_page)
                .AskHead("m_api/Order/orderList_v2",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        loading=false
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        loading=false
                        val body= Gson().fromJson<OrderList>(content,OrderList::class.java)
                        // Code 0 is success. 401 only shows the server message, 1002 also sends
                        // the user to the login screen, and any other code gets a generic busy
                        // message.
                        if(body.header.rspCode==0){
                            is_next = body.body.is_next
                            next_page = body.body.next_page.toString()
                            // Orders are appended and earlier pages are kept, so two pages of 10
                            // orders give 20 rows.
                            for (i in body.body.list){
                                list.add(OrderList.Body.Order(i.order_id,i.order_name,i.customer,i.customer_phone,
                                        i.service_address,i.status,i.end_date,i.trade_type,i.service_type,i.pricing,i.order_price,
                                        i.appoint_result,i.appointment_end_date,i.is_refund,i.refund_id,i.refund_desc,
                                        i.status_desc,i.is_arrival,i.visit_date,i.visit_date_desc,i.visit_time_interval,i.can_update_visit_time,
                                        i.appoint_fail_reason,i.appoint_picture,i.is_business_order,i.chat_is_read,i.is_measure_img,i.measure_img_type,
                                        i.is_show_text,i.actual_payment))
                            }
                            // The adapter is built once over list; later pages pass the same list
                            // back and notify, so rows refresh without replacing the adapter.
                            if(adapter==null){
                                adapter=object : HomeBaseAdapter<OrderList.Body.Order>(list,this@CompleteActivity, R.layout.subscribe_item){
                                    override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                        view_holder.setStatus(R.id.subscribe_time,View.GONE)
                                        view_holder.setStatus(R.id.subscribe_status,View.GONE)
                                        view_holder.setText(R.id.subscribe_title,item.status_desc)
                                        view_holder.setText(R.id.subscribe_order,item.order_name)
                                        view_holder.setText(R.id.subscribe_customer,item.customer+"-"+item.customer_phone)
                                        view_holder.setText(R.id.subscribe_adress,item.service_address)
                                        // trade_type 0 shows order_price, and any other value
                                        // shows pricing, each with its own label.
                                        if(item.trade_type==0){
                                            view_holder.setText(R.id.offer_money,"订单金额："+item.order_price+"(师傅报价)")
                                        }else{
                                            view_holder.setText(R.id.offer_money,"订单金额："+item.pricing+"(一口价)")
                                        }
                                        view_holder.setStatus(R.id.subscribe_true, View.GONE)
                                        // The refund row is hidden when refund_desc is empty;
                                        // otherwise it shows that text.
                                        if(item.refund_desc==""){
                                            view_holder.setStatus(R.id.subscribe_lin,View.GONE)
                                        }else{
                                            view_holder.setText(R.id.subscribe_refund,item.refund_desc)
                                        }
                                    }
                                }
                                offer_list.adapter=adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // When list has no rows, order_down is shown in place of the list.
                            offer_list.emptyView=order_down
                        }else if(body.header.rspCode==401){
                            showToast(body.header.rspMsg)
                        }else if(body.header.rspCode==1002){
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    override fun setListener() {
        offer_list.setOnItemClickListener { _, _, position, _ ->
            if(clickutils.isFastDoubleClick()) {
                // service_type 0 opens OrderProductActivity and any other value opens
                // OrderHardActivity; both receive order_id.
                if (list[position].service_type == 0) {
                    startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                } else {
                    startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                }
            }
        }
        // Load the next page when the list is scrolled to the bottom
        offer_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Example: after a response with is_next 1 and next_page 2, reaching the bottom
                // sets loading and requests page 2. Further bottom events are ignored until a
                // callback clears loading.
                if (is_next != 0 && !loading) {
                    loading=true
                    getMessage()
                }
            }
        })
    }

}
