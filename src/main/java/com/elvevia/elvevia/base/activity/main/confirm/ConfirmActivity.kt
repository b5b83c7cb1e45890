/*
 * Shows a paged list of orders awaiting customer acceptance, requested with orderType
 * UNACCEPTANCE. onResume empties list, resets index and fetches the first page on every return to
 * the screen, so coming back from the detail screen reloads from scratch. post appends each page
 * to list, builds the adapter on the first success and refreshes it afterwards. setListener opens
 * the tapped order and requests the next page at the bottom of the list, using isbreak as the gate
 * and the last orderId as the cursor.
 */
package com.elvevia.elvevia.base.activity.main.confirm

import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView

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

import kotlinx.android.synthetic.main.appoint_activity.*
import org.jetbrains.anko.startActivity

class ConfirmActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    /**
     * Backing list shared with the adapter; it is cleared on every resume and appended to by each
     * successful page.
     */
    val list=ArrayList<Appointitem>()
    var adapter: HomeBaseAdapter<Appointitem>? =null
    var dialog: CustomDialog? =null
    /**
     * Cursor sent as lastOrderId: empty requests the first page, otherwise it holds the orderId of
     * the last item in list.
     */
    private var index=""
    /**
     * True lets the bottom-scroll listener request another page. It is cleared before each such
     * request and set again only when exactly 15 orders come back. onResume does not reset it, so
     * once cleared, a resume's first page restores it only if that page is full.
     */
    var isbreak=true
    override fun getLayout(): Int {return R.layout.appoint_activity}
    override fun init() {
        showActionBar("待确认完成","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The blank header is added before post attaches the adapter and occupies list position 0.
        appoint_list.addHeaderView(ViewStub(this))
        perference=getSharedPreferences("login", 0)
        dialog=CustomDialog(this, R.style.CustomDialog)
    }
   /**
    * post reads perference, so init must have set it before this runs. Clearing list and notifying
    * empties the shown rows at once, and resetting index makes post fetch the first page. Without
    * the clear, every resume would append orders that are already shown.
    */
   override fun onResume() {
        super.onResume()
       list.clear()
       adapter?.notifyDataSetChanged()
       index=""
       post()
    }
    private fun post(){
        val accessToken=perference.getString("access_token","")
        val sec=HttpUtil.setMD5("Master/Corder/getOrderList")
        dialog?.show()
        // The sec header comes from the same path string that is passed to AskHead.
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",accessToken).putKeyCode("orderType","UNACCEPTANCE").putKeyCode("lastOrderId",index).AskHead("Master/Corder/getOrderList",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                dialog?.hide()
                showToast("没有更多订单了~~")
            }

            override fun Success(s: String?) {
                dialog?.hide()
                val body=Gson().fromJson(s,Appoint::class.java)
                // Only rspCode 0 touches the list. 401 shows the server message, 1002 also logs
                // the user out and switches to the login screen, and other codes show the
                // no-more-orders toast.
                if (body.header.rspCode ==0){
                    // a full page means more orders may follow
                    if (body.body.orderList.size==15){
                        isbreak=true
                    }
                    // Each order is appended, so a resume's fresh first page of 15 refills the
                    // emptied list to 15, and a following full page brings it to 30.
                    body.body.orderList.map {
                        list.add(Appointitem(it.orderId,it.hireTime,it.orderName,it.orderType,it.price,it.status,it.appointmentTime,it.visitTime,it.customerName))
                    }
                    // Built once around list itself; later pages hand the same list back and
                    // notify so added rows appear.
                    if (adapter==null) {
                        adapter=  object : HomeBaseAdapter<Appointitem>(list,this@ConfirmActivity, R.layout.confirm_item){
                            override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                view_holder.setText(R.id.confirm_state,"已申请完工待客户验收")
                                view_holder.settextcolor(R.id.confirm_state,resources.getColor(R.color.gray_texte))
                                view_holder.setbackcolor(R.id.confirm_state,0)
                                view_holder.setText(R.id.confirm_timer,"雇佣时间："+item.hireTime)
                                view_holder.setText(R.id.hire_light,item.orderName)
                                view_holder.setText(R.id.confirm_type,item.orderType)
                                view_holder.setText(R.id.hire_money,"客户信息："+item.customerName)
                                view_holder.setText(R.id.hire_order1,item.price+"元")
                            }
                        }
                        appoint_list.adapter=adapter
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
                }else{showToast("没有更多订单了~~")}
            }
        })
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun setListener() {
        appoint_list.onItemClickListener=object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position is shifted by one for the header view
                startActivity<OrderShowActivity>("key" to "confirm","orderId" to list[position-1].orderId)
            }
        }
        appoint_list.setOnScrollBottomListener(object : OnScrollBottom(){
            override fun scroll() {
                // The isNotEmpty check avoids a request with no last orderId to page from.
                // Clearing isbreak first stops repeated bottom events from sending duplicate
                // requests before the reply.
                if (isbreak && list.isNotEmpty()) {
                    isbreak=false
                    // Example: with 30 loaded orders, the 30th item's orderId becomes the cursor
                    // for the next page.
                    index=list[list.size-1].orderId.toString()
                    post()
                }
            }
        })
        // order_down is shown instead of the list while the adapter is missing or empty, such as
        // right after onResume clears it.
        appoint_list.emptyView=order_down
    }
}
