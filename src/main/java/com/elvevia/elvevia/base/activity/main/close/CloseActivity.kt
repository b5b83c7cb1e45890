/*
 * Shows the closed orders for the logged-in account as a paged ListView, reloading from the first
 * page on every onResume. get sends the saved access_token, the order type CLOSE and the last
 * loaded order id, then appends the returned orders to the list the adapter draws from. The
 * scroll-to-bottom listener and the isbreak flag together decide when the next page is requested.
 * A header placeholder sits at row 0, so click positions are shifted by one before indexing the
 * list. Response code 1002 clears the login state and sends the user to LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.close

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewStub
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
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
import org.jetbrains.anko.startActivity

/*已关闭订单*/
class CloseActivity : BaseActivity() {
    /*临时登录*/
    private lateinit var perference : SharedPreferences
    internal var dialog: CustomDialog? =null
    /*listiview*/
    internal var adapter: HomeBaseAdapter<Appointitem>? = null

    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }
    /*订单标号*/
    private var index = ""

    override fun setListener() {
        /*空页面*/
        findViewById<ListView>(R.id.appoint_list).emptyView = findViewById<TextView>(R.id.order_down)
        // Position counts the ViewStub header added in init, so position - 1 is the order's index
        // in list; the detail screen gets key close and that orderId.
        findViewById<ListView>(R.id.appoint_list).setOnItemClickListener { parent, view, position, id ->
       startActivity<OrderShowActivity>("key" to "close", "orderId" to list[position - 1].orderId)
        }

        findViewById<ListView>(R.id.appoint_list).setOnScrollBottomListener(object :OnScrollBottom(){
            override fun scroll() {
                // isbreak is cleared when a scroll load starts and is set again only when a full
                // page of 15 arrives. Example: a page of 15 sets it true, so the next bottom
                // scroll sends the fifteenth order's id as lastOrderId; if that reply holds 7
                // orders, isbreak stays false and further scrolls send nothing.
                if (isbreak && list.isNotEmpty()) {
                    isbreak = false
                    index = list[list.size-1].orderId.toString()
                    get()
                }
            }
        })

    }
    /**
     * Rows are appended here on each successful page and cleared in onResume; the adapter is given
     * this list when it is created and again through setList.
     */
    internal val list = ArrayList<Appointitem>()

    override fun init() {
        showActionBar("已关闭","")
        // 设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        /*占位头部，点击位置需减一*/
        val video =ViewStub(this)
        // The header takes row 0, which is why the click listener subtracts one.
        findViewById<ListView>(R.id.appoint_list).addHeaderView(video)
        // 临时存储
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun onResume() {
        super.onResume()

        // Clearing and notifying before the request removes stale rows, and the empty index makes
        // get ask for the first page.
        list.clear()
        adapter?.notifyDataSetChanged()
        index = ""
        get()
    }


    /*是否中断*/
    internal var isbreak = true
    /*请求*/
    private fun get() {
        val access_token = perference.getString("access_token","")
        val md5 = HttpUtil.setMD5("Master/Corder/getOrderList")
        if (null!= dialog){
            dialog!!.show()
       }
        // The sec header is the MD5 of the same path passed to AskHead; lastOrderId carries index,
        // which is empty for the first page.
        HttpUtil.putHead("sec",md5)
                .putKeyCode("access_token",access_token)
                .putKeyCode("orderType","CLOSE")
                .putKeyCode("lastOrderId",index)
                .AskHead("Master/Corder/getOrderList",object : HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                       if (null!= dialog){
                            dialog!!.hide()
                       }
                        val body = Gson().fromJson<Appoint>(content,Appoint::class.java)
                        when (body.header.rspCode){
                            0 ->{
                                // Exactly 15 results counts as a full page, meaning more may
                                // follow; any other count leaves isbreak as it was.
                                if (body.body.orderList.size == 15){
                                    isbreak = true
                               }
                                for (i in body.body.orderList){
                                    list.add(Appointitem(i.orderId, i.hireTime, i.orderName, i.orderType, i.price, i.status, i.appointmentTime, i.visitTime, i.customerName))
                               }
                               /*ListView*/
                                if (adapter==null){
                                    adapter = object : HomeBaseAdapter<Appointitem>(list,this@CloseActivity, R.layout.confirm_item){
                                        override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                         // 已关闭
                                            view_holder.setbackcolor(R.id.confirm_state,0)
                                            view_holder.setText(R.id.confirm_state,"订单已关闭")
                                            view_holder.settextcolor(R.id.confirm_state, resources.getColor(R.color.gray_texte))
                                          /*雇佣时间*/
                                            view_holder.setText(R.id.confirm_timer,"雇佣时间："+item.hireTime)
                                            view_holder.setText(R.id.hire_light,item.orderName)
                                            view_holder.setText(R.id.confirm_type,item.orderType)
                                          /*客户信息*/
                                            view_holder.setText(R.id.hire_money,"客户信息："+item.customerName)
                                          /*服务费用*/
                                            view_holder.setText(R.id.hire_order1,item.price+"元")

                                        }

                                    }
                                    findViewById<ListView>(R.id.appoint_list).adapter = adapter
                                }else{
                                    // Later pages reuse the existing adapter, passing it the grown
                                    // list before notifying it.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            401 ->{
                                showToast(body.header.rspMsg)
                            }
                            // On 1002 the server message is shown, LoginUtil's login flag is set
                            // false, LoginActivity opens and this screen finishes.
                            1002 ->{
                               showToast(body.header.rspMsg)
                               LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                finish()
                            }
                            else ->{
                                // Any other code, like a failed request below, shows the same
                                // no-orders toast and keeps the rows already shown.
                                showToast("哎呦，没有订单咯~~")
                            }
                       }
                   }
                    override fun Error(e: String?) {
                       if (null!= dialog){
                            dialog!!.hide()
                       }
                        showToast("哎呦，没有订单咯~~")
                   }
               })
    }


}
