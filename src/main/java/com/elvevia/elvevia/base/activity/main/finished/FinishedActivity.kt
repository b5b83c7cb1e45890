/*
 * Lists the signed-in worker's orders of type UNCOMPLETION in a ListView, in pages whose full size
 * the code takes to be 15. Each onResume empties the list, resets the paging cursor and requests
 * the first page. Reaching the bottom of the list requests the next page, passing the last loaded
 * order's id as lastOrderId. post() appends each page to the shared list, builds the adapter on
 * its first success and reuses it afterwards. The same list backs both the adapter and the click
 * handlers, so its order must match the rows on screen.
 */
package com.elvevia.elvevia.base.activity.main.finished

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.inconfirm.InConfirmActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.ordershow.OrderShowActivity
import com.elvevia.elvevia.base.bean.Appoint
import com.elvevia.elvevia.base.bean.Appointitem
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.OnScrollBottom
import com.elvevia.elvevia.base.util.setOnScrollBottomListener
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog
import kotlinx.android.synthetic.main.appoint_activity.*

import org.jetbrains.anko.startActivity

//待完工订单
class FinishedActivity : BaseActivity() {

    /**
     * Created in the first successful response, so it stays null until then and every use goes
     * through a safe call.
     */
    var adapter: HomeBaseAdapter<Appointitem>? = null
    /**
     * Holds every page loaded since the last onResume, and the adapter is built over this same
     * list.
     */
    val list = ArrayList<Appointitem>()
    private lateinit var perference: SharedPreferences
    /**
     * Paging cursor sent as lastOrderId: empty for the first page, otherwise the orderId of the
     * last loaded order.
     */
    private var index = ""
    private var dialog: CustomDialog? = null

    override fun getLayout(): Int {
        return R.layout.appoint_activity
    }

    override fun init() {
        showActionBar("待完工", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        // The empty ViewStub header shifts ListView positions by one, which is why the item click
        // handler reads list[position - 1].
        appoint_list.addHeaderView(ViewStub(this))
        // The "login" preferences hold the access_token sent with every request.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    /**
     * Reloads from scratch on each return to the screen. The list is cleared and the adapter
     * notified before the request, so the old rows disappear while the new page loads.
     */
    override fun onResume() {
        super.onResume()
        list.clear()
        adapter?.notifyDataSetChanged()
        index = ""
        isbreak = false
        post()
    }

    /**
     * Gates loading more. It is cleared before each request and set again only when a page
     * of exactly 15 orders arrives, so a shorter page stops further loads.
     */
    var isbreak = true

    private fun post() {
        // A missing token is sent as an empty string.
        val access_token = perference.getString("access_token", "")
        val md5 = HttpUtil.setMD5("Master/Corder/getOrderList")
        dialog?.show()
        HttpUtil.putHead("sec", md5)
                .putKeyCode("access_token", access_token)
                .putKeyCode("orderType", "UNCOMPLETION")
                .putKeyCode("lastOrderId", index)
                .AskHead("Master/Corder/getOrderList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val body = Gson().fromJson(content, Appoint::class.java)
                        if (body.header.rspCode == 0) {
                            // A page of 15 is taken to mean more may follow. A page of, say, 9
                            // leaves isbreak false, so scrolling to the bottom does nothing more
                            // until the next onResume.
                            if (body.body.orderList.size == 15) {
                                isbreak = true
                            }
                            body.body.orderList.forEach {
                                list.add(Appointitem(it.orderId, it.hireTime, it.orderName, it.orderType, it.price, it.status, it.appointmentTime, it.visitTime, it.customerName))
                            }
                            if (adapter == null) {
                                // Each row's confirm_state button opens InConfirmActivity with
                                // that row's orderId and customerName, separately from the row
                                // click handler in setListener.
                                adapter = object : HomeBaseAdapter<Appointitem>(list, this@FinishedActivity, R.layout.confirm_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Appointitem, position: Int) {
                                        view_holder.setText(R.id.confirm_timer, "雇佣时间：" + item.hireTime)
                                        view_holder.setText(R.id.hire_light, item.orderName)
                                        view_holder.setText(R.id.confirm_type, item.orderType)
                                        view_holder.setText(R.id.hire_money, "客户信息：" + item.customerName)
                                        view_holder.setText(R.id.hire_order1, item.price + "元")
                                        view_holder.setClickListener(R.id.confirm_state, View.OnClickListener {
                                            startActivity<InConfirmActivity>("orderId" to item.orderId, "customerName" to item.customerName)
                                        })
                                    }
                                }
                                appoint_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast("哎呦，没有订单喽~~")
                        }
                    }
                    // On failure isbreak stays false, so paging stops until the next onResume.
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("哎呦，没有订单喽~~")
                    }
                })

    }


    override fun setListener() {
        // Because of the header, tapping the first order gives position 1, which maps to list[0].
        // OrderShowActivity receives "finish" as its key.
        appoint_list.setOnItemClickListener { parent, view, position, id ->
            startActivity<OrderShowActivity>("key" to "finish", "orderId" to list[position - 1].orderId)
        }

        appoint_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                if (isbreak) {
                    isbreak = false
                    // Once onResume has run, isbreak turns true only after a page of 15 was
                    // appended, so the list is not empty when the cursor is read here.
                    index = list[list.size - 1].orderId.toString()
                    post()
                }
            }
        })

        // order_down is shown in place of the list while it has no rows.
        appoint_list.emptyView = order_down
    }
}
