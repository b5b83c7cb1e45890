/*
 * Shows a paged list of order messages loaded from the server, with each page added to one shared
 * list that feeds a list adapter and the item click handler. init resets the paging state and
 * calls get, which posts the request, appends the results, builds the adapter on the first success
 * and only refreshes it after that. Each successful load also sets a scroll-to-bottom listener
 * that calls get again while the server reports more pages. Tapping an item sends a read request,
 * marks the item read, tells the ReadMessage callback, and opens a detail screen chosen by the
 * item's orderStatus.
 */
package com.elvevia.elvevia.base.activity.main.ordernew

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.ordershow.OrderShowActivity
import com.elvevia.elvevia.base.activity.main.refundshow.RefundShowFailActivity
import com.elvevia.elvevia.base.activity.main.refundshow.RefundShowInActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.Systemnew
import com.elvevia.elvevia.base.bean.SystemnewList
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.OnScrollBottom
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.setOnScrollBottomListener
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.newes_activity.*
import org.jetbrains.anko.startActivity

class OrderNewActivity :BaseActivity() {
    /**
     * Stays null until the first successful page; after that the same adapter is kept, so later
     * pages only refresh it.
     */
    internal var adapter:HomeBaseAdapter<SystemnewList>?=null
     private  var  dialog:CustomDialog?=null
     /**
      * Page number sent as pageIndex; it starts at 1 and is replaced by the server's pageIndex
      * when the user scrolls to the bottom.
      */
     private var Index =1
    /**
     * Optional listener, called with "read" after a read request succeeds; if it is null, no one
     * is told.
     */
    var readMessage: ReadMessage? = null
    private var is_break=true
    private var access_token=""
    /**
     * lateinit and assigned in init, so any access before init runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var perference: SharedPreferences
    /**
     * Holds the items of every page loaded so far; the adapter shows this same list, and click
     * positions are indexes into it.
     */
    internal val list = ArrayList<SystemnewList>()

    override fun getLayout(): Int =R.layout.newes_activity

    override fun init() {
        showActionBar("订单消息","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference=getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog=CustomDialog(this,R.style.CustomDialog)
        // Clearing the list and resetting the page means a repeat init starts again from page one
        // without duplicate rows.
        list.clear()
        Index=1
        get()
    }
    internal fun get(){
        LoginUtil.login=perference.getBoolean("Login",false)
        if (!LoginUtil.login){
            showToast("您的账号已在他处登陆，请登录")
            startActivity<LoginActivity>()
        }else{
            access_token=perference.getString("access_token","")
            // The sec header is the MD5 that HttpUtil.setMD5 makes from the same endpoint path
            // passed to AskHead.
            val md52= HttpUtil.setMD5("Master/Cmessage/getOrderMessageList")
            dialog?.show()

            HttpUtil.putHead("sec", md52)
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("pageIndex",Index.toString())
                    .AskHead("Master/Cmessage/getOrderMessageList",object :HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            // hide rather than dismiss, so the same dialog can be shown again for
                            // the next page.
                            dialog?.hide()
                            showToast("系统繁忙，请稍后再试~~")
                        }

                        override fun Success(content: String?) {
                            dialog?.hide()
                            val  bean = Gson().fromJson(content, Systemnew::class.java)
                            // rspCode picks the branch: 0 loads data, 401 only shows the message,
                            // 1002 goes to login, and any other code shows a generic toast.
                            if (bean.header.rspCode==0){
                                if (bean.body.messageList.size==2){
                                    is_break=true
                                }
                                // Each message is copied into a new SystemnewList and appended, so
                                // page 2's rows follow page 1's rows.
                                for (item in bean.body.messageList){
                                    list.add(SystemnewList(item.messageId,item.orderId,item.orderStatus,item.title,item.content,item.isRead,item.createTime))
                                }

                                if (adapter==null){
                                    adapter= object : HomeBaseAdapter<SystemnewList>(list,this@OrderNewActivity,R.layout.ordernew_item){
                                        override fun initialise(view_holder: ViewHolder, item: SystemnewList, position: Int) {
                                            view_holder.setText(R.id.order_title,item.title)
                                            view_holder.setText(R.id.order_message,item.content)
                                            view_holder.setText(R.id.order_time,item.createTime)
                                            if (item.isRead==1){
                                                // Called only when isRead is 1; unread items leave
                                                // the view as bound.
                                                view_holder.setTextvisi(R.id.order_durk)
                                            }

                                        }
                                    }
                                    new_list.adapter=adapter
                                }else{
                                    // The same list instance is passed again, and
                                    // notifyDataSetChanged redraws it with the appended rows.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }



                                // Load the next page when the list is scrolled to the bottom
                                new_list.setOnScrollBottomListener(object :OnScrollBottom{
                                    override fun scroll() {
                                        // Each success replaces the listener, so the bean from the
                                        // latest page decides: isNext 0 stops paging, and any
                                        // other value loads the pageIndex it returned.
                                        if (bean.body.isNext!=0){
                                            Index=bean.body.pageIndex
                                            get()
                                        }
                                    }

                                })

                            }else if(bean.header.rspCode==401){
                                showToast(bean.header.rspMsg)
                            }else if (bean.header.rspCode==1002){
                                showToast(bean.header.rspMsg)
                                // Opens login and finishes this screen, so the message list is not
                                // left on the back stack.
                                skip(LoginActivity::class.java)
                                finish()
                            }else{
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                        }

                    })
        }

    }

    override fun setListener() {
        // Read again here because the click requests use this field.
        access_token=perference.getString("access_token","")
        // newes_down is shown in place of the list while the adapter has no rows.
        new_list.emptyView=newes_down
        new_list.setOnItemClickListener { parent, view, position, id ->
            val md5= HttpUtil.setMD5("Master/Cmessage/readMessage")
            HttpUtil.putHead("sec", md5)
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("messageId",list[position].messageId.toString())
                    .AskHead("Master/Cmessage/readMessage",object :HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            showToast("服务器繁忙，请稍后再试~~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Code::class.java)
                            if (bean.header.rspCode==0){
                                readMessage?.read("read")
                                // The row is marked read only when rspCode is 0; the list is then
                                // refreshed to show the change.
                                list[position].isRead=1
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Navigation runs on any Success response, even when rspCode is not 0.
                            // For example, status 5 or 6 opens OrderShowActivity with "complete",
                            // 10 opens RefundShowInActivity, and a value such as 8 or 9 opens
                            // nothing.
                            if (list[position].orderStatus==1){
                                startActivity<OrderShowActivity>("key" to "appoint","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==2){
                                startActivity<OrderShowActivity>("key" to "door","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==3){
                                startActivity<OrderShowActivity>("key" to "finish","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==4){
                                startActivity<OrderShowActivity>("key" to "confirm","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==5||list[position].orderStatus==6){
                                startActivity<OrderShowActivity>("key" to "complete","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==7){
                                startActivity<OrderShowActivity>("key" to "close","orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==10){
                                startActivity<RefundShowInActivity>("orderId" to list[position].orderId)
                            }else if (list[position].orderStatus==11||list[position].orderStatus==12){
                                startActivity<RefundShowFailActivity>("orderId" to list[position].orderId)
                            }
                        }

                    })
        }

    }
    /**
     * Callback set from outside through readMessage; read gets a fixed tag string after a
     * successful read request.
     */
    interface ReadMessage{
        fun  read(str:String)
    }

    override fun onDestroy() {
        // Dismissing the dialog before super.onDestroy removes its window while the activity is
        // still around.
        dialog?.dismiss()
        super.onDestroy()
    }
}
