/*
 * Lists orders waiting for an on-site sign-in, fetched page by page from the
 * m_api/Order/orderList_v2 endpoint with status wait_visit. Each row lets the user sign in, chat,
 * change the visit time or handle a refund for that order. onResume and the EventBus handlers
 * reset the paging state (is_next, next_page, list) and call getMessage. getMessage's Success
 * callback fills the shared list and either creates the adapter once or refreshes it. Scrolling to
 * the bottom calls getMessage again only while the server reports another page and no request is
 * in flight. The access token comes from the "login" preferences set up in init, so init must run
 * before the first getMessage.
 */
package com.elvevia.elvevia.activity

import android.annotation.SuppressLint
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
import com.elvevia.elvevia.util.NetUtil
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.offer_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class DoorActivity : BaseActivity() {
    /**
     * Created on the first successful response and reused afterwards; it is null until then, which
     * is why the reset paths call it with ?.
     */
    var adapter: HomeBaseAdapter<OrderList.Body.Order>? = null//上门签到adapter
    /**
     * Shared by the adapter and the item click handler, so a list view position indexes straight
     * into it.
     */
    val list = ArrayList<OrderList.Body.Order>()//接收解析的list列表
    private var perference: SharedPreferences? = null//获取sharepreferences
    /**
     * Copied from the last response; 0 means the server has no further page, and the scroll
     * handler then stops loading.
     */
    var is_next = 0//是否有下一页
    /**
     * Kept as a string because it goes straight into the page request parameter and is compared
     * with "1" to tell a first-page load from an append.
     */
    var next_page = "1"//第几页
    private var ischangedates = false
    /**
     * Set true just before each request and false in both callbacks, so the scroll handler does
     * not fire a second request while one is pending.
     */
    private var loading = false//是否正在请求
    private val clickutils = ClickUtils()//防止双击弹两个界面

    override fun getLayout() = R.layout.offer_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("待上门签到","")
        EventBus.getDefault().register(this)
        //初始化sharepreferences
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // Resetting here makes a return from any screen reload from page 1, so changes made there
        // (sign-in, refund, time change) show up.
        is_next = 0
        next_page = "1"
        list.clear()
        // Notifying right after clearing empties the visible list at once instead of showing old
        // rows until the response arrives.
        adapter?.notifyDataSetChanged()
        getMessage()
    }

    private fun getMessage() {
        // Reads the token with an empty default; the !! relies on perference having been assigned
        // in init.
        val string = perference?.getString("access_token","")!!
        // Captures the requested page before the call, because Success overwrites next_page and
        // still needs to know whether this response answers page 1.
        val page = next_page
        loading = true
        // The sec header is built by HttpUtil.setMD5 from the same endpoint path that AskHead
        // posts to.
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Order/orderList_v2"))//组装头
                .putKeyCode("access_token", string)
                .putKeyCode("status","wait_visit")
                .putKeyCode("page",next_page)
                .AskHead("m_api/Order/orderList_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        loading = false
                        showToast("网络异常,请检查您的网络~")
                    }

                    @SuppressLint("SetTextI18n", "ResourceAsColor")
                    override fun Success(content: String?) {
                        loading = false
                        val body = Gson().fromJson(content, OrderList::class.java)
                        // rspCode 0 is success; 1002 sends the user to login; any other code only
                        // shows rspMsg and leaves the list as it was.
                        if(body.header.rspCode == 0){
                            // Page 1 replaces the list and later pages append. Example: the first
                            // load with next_page "1" returns is_next 1 and next_page 2, so
                            // reaching the bottom requests page 2, whose orders are added after
                            // the first ones.
                            if (page == "1") list.clear()
                            is_next = body.body.is_next
                            next_page = body.body.next_page.toString()
                            body.body.list.forEach {
                                // Each order from the response is rebuilt field by field into a
                                // new Order before it is added to the shared list.
                                list.add(OrderList.Body.Order(it.order_id,it.order_name,
                                        it.customer,it.customer_phone,
                                        it.service_address,it.status,
                                        it.end_date,it.trade_type,
                                        it.service_type,it.pricing,
                                        it.order_price,it.appoint_result,
                                        it.appointment_end_date,
                                        it.is_refund,it.refund_id,
                                        it.refund_desc, it.status_desc, it.is_arrival,
                                        it.visit_date, it.visit_date_desc,
                                        it.visit_time_interval, it.can_update_visit_time,
                                        it.appoint_fail_reason, it.appoint_picture
                                        ,it.is_business_order,
                                        it.chat_is_read,
                                        it.is_measure_img,
                                        it.measure_img_type,
                                        it.is_show_text,
                                        it.actual_payment))
                            }
                            // The adapter is built only once, around the shared list; later
                            // responses go through setList and notifyDataSetChanged instead of
                            // creating a new adapter.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<OrderList.Body.Order>(list,this@DoorActivity,R.layout.subscribe_item){
                                    override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int) {
                                        view_holder.setText(R.id.subscribe_time,"请在${item.visit_date} ${item.visit_time_interval}内上门签到")
                                        view_holder.setText(R.id.subscribe_title,item.status_desc)
                                        view_holder.setText(R.id.subscribe_order,item.order_name)
                                        // Only orders with is_business_order equal to 1 show the
                                        // message icon; every other value hides it with GONE.
                                        if(item.is_business_order == 1){
                                            view_holder.setStatus(R.id.subscribe_message,View.VISIBLE)
                                            // Any chat_is_read value other than 0 selects the
                                            // new-message icon.
                                            when(item.chat_is_read){//是否有未读消息
                                                0->{
                                                    view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                                }
                                                else->{
                                                    view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.newmessageicon)
                                                }
                                            }
                                            view_holder.setClickListener(R.id.subscribe_message,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    // string here is the token read by the getMessage
                                                    // call that created the adapter, because this
                                                    // closure captured it then.
                                                    this@DoorActivity.startActivity<ChatActivity>("id" to item.order_id,"access_token" to string)
                                                    // Switches the icon back to the read state as soon
                                                    // as the chat opens, without waiting for a reload.
                                                    view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                                }
                                            })
                                        }else{//不是商家订单就隐藏消息图标
                                            view_holder.setStatus(R.id.subscribe_message,View.GONE)
                                        }
                                        view_holder.setText(R.id.subscribe_customer,item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.subscribe_adress,item.service_address)
                                        //trade_type为0是师傅报价，否则是一口价
                                        if(item.trade_type==0){
                                            view_holder.setText(R.id.offer_money,"订单金额：${item.order_price}(师傅报价)")
                                        } else {
                                            view_holder.setText(R.id.offer_money,"订单金额：${item.pricing}(一口价)")
                                        }
                                        //是否上门
                                        if(item.is_arrival == 0){
                                            view_holder.setStatus(R.id.subscribe_true,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.subscribe_true,View.VISIBLE)
                                        }
                                        //是否退款的展示
                                        view_holder.setText(R.id.subscribe_refund,item.refund_desc)
                                        // The change-time button is shown when
                                        // can_update_visit_time is 0 and hidden for any other
                                        // value.
                                        if(item.can_update_visit_time == 0){
                                            view_holder.setStatus(R.id.subscribe_changetime,View.VISIBLE)
                                            view_holder.setClickListener(R.id.subscribe_changetime,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    this@DoorActivity.startActivity<ChangeTimeActivity>("order_id" to item.order_id)
                                                }
                                            })
                                        }else{
                                            view_holder.setStatus(R.id.subscribe_changetime,View.GONE)
                                        }
                                        if(item.is_refund == 0){//是否有退款
                                            // Without a refund, the status button offers the
                                            // sign-in action.
                                            view_holder.setText(R.id.subscribe_status,"上门签到")
                                            view_holder.setbackcolor(R.id.subscribe_status,R.drawable.offer_back)
                                            view_holder.setClickListener(R.id.subscribe_status,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    // Checks connectivity before opening SigninActivity,
                                                    // which receives the visit date, time window and
                                                    // is_show_text along with the order id.
                                                    if(!NetUtil.isNetworkAvailable(this@DoorActivity))
                                                        showToast("网络错误~请检查您的网络~")
                                                    else
                                                        this@DoorActivity.startActivity<SigninActivity>("order_id" to item.order_id,
                                                                "visit_date" to item.visit_date,
                                                                "visit_time_interval" to item.visit_time_interval,
                                                                "is_show_text" to item.is_show_text)

                                                }
                                            })
                                        }else{
                                            //设置背景
                                            view_holder.setbackcolor(R.id.subscribe_status,R.drawable.subscribe_bule)
                                            // The exact strings "退款申请中" and "仲裁中" set the button
                                            // text and click target; any other value shows
                                            // refund_desc with no action. Refund screens are
                                            // opened with refund_id, not order_id.
                                            if(item.refund_desc == "退款申请中"){
                                                view_holder.setText(R.id.subscribe_status,"退款处理")
                                                view_holder.setClickListener(R.id.subscribe_status,object : View.OnClickListener{
                                                    override fun onClick(it: View?) {
                                                        this@DoorActivity.startActivity<DisposalActivity>("order_id" to item.refund_id)
                                                    }
                                                })
                                            }else if(item.refund_desc == "仲裁中"){
                                                view_holder.setText(R.id.subscribe_status,"仲裁中")
                                                view_holder.setClickListener(R.id.subscribe_status,object : View.OnClickListener{
                                                    override fun onClick(it: View?) {
                                                        this@DoorActivity.startActivity<DisposalStatusActivity>("order_id" to item.refund_id)
                                                    }
                                                })
                                            }else{
                                                // Any other refund_desc is shown as-is on the
                                                // button, and the listener set here does nothing on
                                                // tap.
                                                view_holder.setText(R.id.subscribe_status,item.refund_desc)
                                                view_holder.setClickListener(R.id.subscribe_status,object : View.OnClickListener{
                                                    override fun onClick(it: View?) {
                                                    }
                                                })
                                            }
                                        }
                                    }
                                }
                                //给listview设置原始的adapter
                                offer_list.setAdapter(adapter)
                            }else{
                                //否则刷新adapter
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            //设置listview的空数据view
                            offer_list.emptyView = order_down
                        }else if(body.header.rspCode == 1002){
                            // For rspCode 1002 the server message is shown first, then skip opens
                            // LoginActivity.
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else{
                            showToast(body.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * onEvent and onEvents both take a String, so every posted string reaches both; each reacts
     * only to its own values and ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        when (string) {

            "close" -> {
                // "close" does the same full reload from page 1 as onResume.
                is_next = 0
                next_page = "1"
                list.clear()
                adapter?.notifyDataSetChanged()
                getMessage()

            }

            "disposal"->{
                // "disposal" also reloads from page 1, so orders whose refund state changed are
                // refetched.
                is_next = 0
                next_page = "1"
                list.clear()
                adapter?.notifyDataSetChanged()
                getMessage()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvents(string: String){
        when(string){
            "changeTime"->{
                // "changeTime" reloads from page 1 so the updated visit time appears in the row.
                next_page = "1"
                is_next = 0
                list.clear()
                adapter?.notifyDataSetChanged()
                getMessage()
            }
        }
    }

    override fun setListener() {
        //设置点击事件跳转
        offer_list.setOnItemClickListener { parent, view, position, id ->
            if(clickutils.isFastDoubleClick()) {
                // Opens a screen only when clickutils.isFastDoubleClick() returns true;
                // service_type 0 opens OrderProductActivity and any other value opens
                // OrderHardActivity, both with the order id.
                if(list[position].service_type == 0){
                    this.startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                }else{
                    this.startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                }
            }
        }
        //设置滑动底部事件
        offer_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                //is_next有没有下一页是否为直接不加载下一页
                if (is_next != 0 && !loading) {
                    // Without the loading check, repeated bottom events during a pending request
                    // would ask for the same next_page again, and the rows would be appended twice
                    // because that page is not "1".
                    getMessage()
                }
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init; otherwise EventBus keeps a reference to this
        // activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this)//解除订阅
    }
}
