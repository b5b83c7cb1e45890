/*
 * Shows a paged list of orders waiting for pick-up sign-off and sends each row to a signing,
 * refund, arbitration, chat or detail screen. getMessage asks for one page of "wait_pick_up"
 * orders with the stored access token and the current page number, adds the results to list, and
 * creates the adapter on the first successful response or refreshes it after that. onResume, and
 * matching EventBus strings while the screen is resumed, reset the page number and list and reload
 * from page 1. A bottom-scroll listener asks for the next page when the server said more exist and
 * no request is pending. The loading flag, is_next and next_page are the state these paths share.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class DeliveryActivity: BaseActivity ()
{
    /**
     * Backing list shared with the adapter. Only getMessage adds rows and only reloads clear them,
     * so the positions used by the item click listener index into this list.
     */
    val list =  ArrayList<OrderList.Body.Order>()//订单列表
    var adapter: HomeBaseAdapter<OrderList.Body.Order>?=null
    private var perference: SharedPreferences?=null
    /**
     * Taken from the last response. A value of 0 means there is no further page, and the scroll
     * listener loads more only when it is non-zero.
     */
    var is_next=0//是否有下一页
    /**
     * Page number sent as the "page" parameter. Each full reload resets it to "1", and each
     * successful response replaces it with the server's next_page.
     */
    var next_page="1"//下一页
    var clickutils= ClickUtils()//防止重复点击
    /**
     * Set before each request and cleared in both callbacks, so bottom scrolling cannot start a
     * second request while one is pending.
     */
    private var loading=false//是否正在请求
    /**
     * Lets onEvent skip reloads while the screen is paused.
     */
    private var resumed=false//页面是否在前台

    override fun getLayout(): Int
    {
        return R.layout.offer_activity
    }

    override fun init()
    {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("待提货签收","")
        //注册EvenBus
        EventBus.getDefault().register(this)
        // The "login" preferences hold the access_token that each request reads.
        perference=getSharedPreferences("login",0)

    }

    /**
     * Reloads from the first page every time the screen comes back to the foreground, so rows
     * match the server after returning from screens opened here. Clearing and notifying before the
     * request removes old rows at once.
     */
    override fun onResume()
    {
        super.onResume()
        resumed=true
        is_next=0
        next_page="1"
        list.clear()
        adapter?.notifyDataSetChanged ()
        getMessage ()
    }

    override fun onPause()
    {
        super.onPause()
        resumed=false
    }

    private fun getMessage()
    {
        // The token is read once per request, and the chat click handler built below also captures
        // it.
        val access_token=perference?.getString("access_token","")!!
        loading=true
        // The "sec" header is whatever HttpUtil.setMD5 returns for the endpoint path. After it
        // come the token, the fixed status filter and the current page.
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Order/orderList_v2"))
            .putKeyCode ("access_token",access_token)
            .putKeyCode ("status","wait_pick_up")
            .putKeyCode ("page",next_page)
            .AskHead ("m_api/Order/orderList_v2",object :HttpUtil.OnDataListener
            {
                override fun Success(content: String?)
                {
                    loading=false
                    var data=Gson().fromJson (content, OrderList::class.java)
                    // An rspCode of 0 means success. The other branches show the server message,
                    // send the user to login for 1002, or show a generic busy message.
                    if(data.header.rspCode==0)
                    {
                        // Example: if the first page returns is_next 1 and next_page 2, the next
                        // bottom scroll asks for page "2" and its orders are added after page 1's
                        // rows.
                        is_next=data.body.`is_next`
                        next_page=data.body.next_page.toString()
                        for(item in data.body.list)
                        {
                            // Most fields are passed by position, so the argument order must match
                            // the Order constructor's parameter order exactly.
                            list.add (OrderList.Body.Order(item.`order_id`,item.`order_name`,item.`customer`,item.`customer_phone`,item.`service_address`,item.`status`,
                                item.`end_date`,item.`trade_type`,item.`service_type`,item.`pricing`,item.`order_price`,item.`appoint_result`,item.`appointment_end_date`,
                                item.`is_refund`,item.`refund_id`,item.`refund_desc`,item.`status_desc`, item.`is_arrival`, item.`visit_date`, item.`visit_date_desc`, item.`visit_time_interval`,
                                item.`can_update_visit_time`,item.`appoint_fail_reason`, item.`appoint_picture`, item.`is_business_order`, item.`chat_is_read`,item.`is_measure_img`, item.`measure_img_type`,
                                item.`is_show_text`, item.`actual_payment`))
                        }
                        // The adapter is built only once over list. Later pages reuse it and only
                        // refresh it.
                        if(adapter==null)
                        {
                            adapter =object :HomeBaseAdapter<OrderList.Body.Order>(list,this@DeliveryActivity,R.layout.subscribe_item)
                            {
                                // Binds one row: the status title, the order name, an optional
                                // chat icon, the customer, the address, the price, and an action
                                // button chosen by refund state.
                                override fun initialise(view_holder: ViewHolder, item: OrderList.Body.Order, position: Int)
                                {
                                    view_holder.setStatus (R.id.subscribe_time,View.GONE)
                                    view_holder.setText (R.id.subscribe_title,item.status_desc)
                                    view_holder.setText (R.id.subscribe_order,item.order_name)
                                    // Only business orders (is_business_order 1) show the chat
                                    // icon. The else branch hides it for all other rows.
                                    if(item.is_business_order==1)//是客商订单
                                    {
                                        view_holder.setStatus (R.id.subscribe_message,View.VISIBLE)
                                        //根据消息读取状态设置图标
                                        when(item.chat_is_read)
                                        {
                                            // A chat_is_read of 0 shows the plain icon, and any
                                            // other value shows the new-message icon.
                                            0->view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                            else->view_holder.setBackgrond (R.id.subscribe_message,R.mipmap.newmessageicon)
                                        }
                                        view_holder.setClickListener (R.id.subscribe_message,object : View.OnClickListener
                                        {
                                            override fun onClick(it: View)
                                            {
                                                startActivity<ChatActivity>("id" to item.order_id, "access_token" to access_token)
                                                // Switches to the plain icon on screen after opening
                                                // the chat. The item's chat_is_read is not changed,
                                                // so the next bind reads it again.
                                                view_holder.setBackgrond(R.id.subscribe_message,R.mipmap.messageicon)
                                            }

                                        })
                                    }
                                    else
                                    {
                                        view_holder.setStatus (R.id.subscribe_message,View.GONE)
                                    }
                                    view_holder.setText (R.id.subscribe_customer,item.customer+"-"+item.customer_phone)
                                    view_holder.setText (R.id.subscribe_adress,item.service_address)
                                    // A trade_type of 0 shows order_price labelled as the worker's
                                    // quote. Any other value shows pricing labelled as a fixed
                                    // price.
                                    if(item.trade_type==0)
                                    {
                                        view_holder.setText (R.id.offer_money,"订单金额：" + item.order_price + "(师傅报价)")
                                    }
                                    else
                                    {
                                        view_holder.setText (R.id.offer_money,"订单金额：" + item.pricing + "(一口价)")
                                    }
                                    view_holder.setStatus (R.id.subscribe_true,View.GONE)
                                    view_holder.setText (R.id.subscribe_refund,item.refund_desc)
                                    // An is_refund of 0 makes the button open signing for the
                                    // order. Any other value turns it into a refund action chosen
                                    // by refund_desc.
                                    when(item.is_refund)
                                    {
                                        0->
                                        {
                                            view_holder.setText (R.id.subscribe_status,"签收货物")
                                            view_holder.setbackcolor (R.id.subscribe_status,R.drawable.offer_back)
                                            view_holder.setClickListener (R.id.subscribe_status,object : View.OnClickListener
                                            {
                                                override fun onClick(it: View)
                                                {
                                                    // Navigation happens only when isFastDoubleClick
                                                    // returns true, and every click handler here uses
                                                    // the same check.
                                                    if(clickutils.isFastDoubleClick ())
                                                    {
                                                        startActivity<SignActivity>("order_id" to item.order_id)
                                                    }
                                                }

                                            })
                                        }
                                        else-> //退款中：按退款状态跳转退款处理或仲裁页面
                                        {
                                            view_holder.setbackcolor(R.id.subscribe_status, R.drawable.subscribe_bule)
                                            // The branches compare refund_desc exactly against the
                                            // server's text. The refund handling and arbitration
                                            // screens receive refund_id, not order_id, under the
                                            // "order_id" key.
                                            if (item.refund_desc == "退款申请中") {
                                                view_holder.setText(R.id.subscribe_status, "退款处理")
                                                view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                                    override fun onClick(it: View) {
                                                        if (clickutils.isFastDoubleClick()) {
                                                            startActivity<DisposalActivity>("order_id" to item.refund_id)
                                                        }
                                                    }

                                                })
                                            }
                                            else if (item.refund_desc == "仲裁中") {
                                                view_holder.setText(R.id.subscribe_status, "仲裁中")
                                                view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                                    override fun onClick(it: View) {
                                                        if (clickutils.isFastDoubleClick()) {
                                                            startActivity<DisposalStatusActivity>("order_id" to item.refund_id)
                                                        }
                                                    }

                                                })
                                            }
                                            else {
                                                view_holder.setText(R.id.subscribe_status, item.refund_desc)
                                                // For any other refund description, the button shows
                                                // that text and gets a listener that does nothing.
                                                view_holder.setClickListener(R.id.subscribe_status, object : View.OnClickListener {
                                                    override fun onClick(it: View) {
                                                    }

                                                })
                                            }
                                        }
                                    }
                                }

                            }
                            // offer_list is the list view from the synthetic layout import.
                            offer_list.adapter=adapter
                        }
                        else
                        {
                            // list is already the list the adapter was built with, so this passes
                            // the same reference again.
                            adapter?.setList (list)
                            adapter?.notifyDataSetChanged ()
                        }
                        // order_down is the view the list shows when the adapter has no rows.
                        offer_list.emptyView = order_down//设置空列表提示
                    }
                    else if(data.header.rspCode==401)
                    {
                        // A 401 only shows the server message. A 1002 also goes to LoginActivity
                        // through skip.
                        showToast (data.header.rspMsg)
                    }
                    else if(data.header.rspCode==1002)
                    {
                        showToast(data.header.rspMsg)
                        skip (LoginActivity::class.java)
                    }
                    else
                    {
                        showToast("服务器繁忙，请稍后再试~")
                    }
                }

                override fun Error(e: String?)
                {
                    // Clearing loading on failure lets the next bottom scroll retry the same
                    // next_page.
                    loading=false
                    showToast("网络异常,请检查您的网络~")
                }

            })
    }

    /**
     * Runs on the main thread because it clears the list the adapter reads. Only "close" and
     * "disposal" trigger a reload, and only while resumed since onResume reloads anyway; other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) //订单状态修改后刷新订单页面
    {
        if(resumed&&(string=="close"||string=="disposal"))
        {
            is_next=0
            next_page="1"
            list.clear()
            adapter?.notifyDataSetChanged ()
            getMessage ()
        }
    }

    override fun setListener()
    {
        offer_list.setOnItemClickListener(object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                // Rows are looked up by position in list, the same list the adapter shows.
                if(clickutils.isFastDoubleClick ())
                {
                    //按方案类型跳转不同的订单详情
                    if(list[position].service_type==0)
                    {
                        startActivity<OrderProductActivity>("order_id" to list[position].order_id)
                    }
                    else
                    {
                        startActivity<OrderHardActivity>("order_id" to list[position].order_id)
                    }
                }
            }

        })
        //加载更多
        offer_list.setOnScrollBottomListener(object : OnScrollBottom
        {
            override fun scroll()
            {
                // Does nothing when the last response had is_next 0 or a request is still pending.
                if(is_next!=0&&!loading)
                {
                    getMessage ()
                }
            }

        })
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Matches the register call in init, so the bus holds no reference to this screen after it
        // is destroyed.
        EventBus.getDefault().unregister(this)//反注册EventBus
    }
}
