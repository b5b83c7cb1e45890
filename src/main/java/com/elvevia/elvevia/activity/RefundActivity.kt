/*
 * Shows the signed-in user's refund and arbitration requests as a paged list that is reloaded from
 * page 1 every time the screen resumes. onResume resets the paging state and clears the list, then
 * getMessage posts the access token and page number and appends each returned item to the shared
 * list. The adapter is created on the first successful response and reused afterwards. The
 * scroll-bottom listener asks for further pages only while the server reports more and no request
 * is in flight. Tapping a row opens one of two screens, chosen by that row's status.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.RefundList
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.NetUtil
import com.elvevia.elvevia.util.OnScrollBottom
import com.elvevia.elvevia.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.refund_activity.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RefundActivity : BaseActivity() {

    /**
     * Opened on each resume. getMessage reads access_token from it, so it must be set before any
     * request.
     */
    private var perference: SharedPreferences? = null
    /**
     * Backing list shared with the adapter: pages are appended to it, and it is cleared on every
     * resume.
     */
    var list = ArrayList<RefundList.Body.MyList>()
    var adapter: HomeBaseAdapter<RefundList.Body.MyList>? = null
    /**
     * Copied from the last successful response. Only the value 1 lets scrolling to the bottom load
     * another page.
     */
    var is_next = 0
    /**
     * True from the start of getMessage until Success or Error runs, so scrolling cannot start a
     * second overlapping request.
     */
    private var is_loading = false
    /**
     * Page number sent to the server as a string. It is reset to "1" on resume and replaced by the
     * server's next_page after each success.
     */
    var next_page = "1"
    private val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.refund_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("退款/仲裁", "")
    }

    override fun onResume() {
        super.onResume()
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Paging restarts at the first page so the list is rebuilt on return from another screen
        // rather than appended to.
        is_next = 0
        next_page ="1"
        if (list!=null){
            list.clear()
            // Notifying after the clear keeps the adapter from showing old rows while the new
            // request runs.
            adapter?.notifyDataSetChanged()
        }else{
            list= ArrayList<RefundList.Body.MyList>()
        }
        getMessage()
    }

    private fun getMessage() {
        is_loading = true
        val access_token = perference?.getString("access_token", "")
        // The "sec" header is set from HttpUtil.setMD5 of the endpoint path, and the token and
        // page go as parameters.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/refundOrderList"))
            .putKeyCode("access_token", access_token!!)
            .putKeyCode("page",next_page)
            .AskHead("m_api/User/refundOrderList", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    is_loading = false
                    showToast("网络异常,请检查您的网络~")

                }

                override fun Success(content: String?) {
                    is_loading = false
                    val bean = Gson().fromJson(content, RefundList::class.java)
                    // Codes are handled in order: 0 fills the list, 401 shows the server message,
                    // 1002 shows it and opens LoginActivity, and any other code shows a generic
                    // busy message.
                    if (bean.header!!.rspCode == 0) {
                        is_next = bean.body!!.is_next
                        // For example, a response with is_next 1 and next_page 3 makes the next
                        // bottom-scroll request page "3".
                        next_page=bean.body!!.next_page.toString()
                        for (item in bean.body!!.list){
                            // Each item is copied field by field into a new MyList and appended,
                            // so the rows of successive pages accumulate in one list.
                            list.add(RefundList.Body.MyList(item.order_id,item.price,item.create_date,item.refund_id,
                                item.status,item.refund_type,item.order_no,item.user_name,item.end_time,item.refund_desc))
                        }

                        // Created once and bound to refund_list. Later responses only hand it the
                        // same list and notify it.
                        if (adapter == null) {
                            adapter = object : HomeBaseAdapter<RefundList.Body.MyList>(list, this@RefundActivity, R.layout.refund_item) {
                                override fun initialise(view_holder: ViewHolder, item: RefundList.Body.MyList, position: Int) {
                                    view_holder.setText(R.id.refund_no, "订单编号："+item.order_no)
                                    view_holder.setText(R.id.refund_name, "申请用户："+item.user_name)
                                    var str =""
                                    // refund_type 0 is labelled partial refund, and any other
                                    // value is labelled full refund.
                                    if(item.refund_type == 0){
                                        str ="(部分退款)"
                                    }else{
                                        str="(全额退款)"
                                    }
                                    view_holder.setText(R.id.refund_price, "申请金额："+item.price+"元"+str)
                                    // Status 0 is a pending request: it shows the remaining time
                                    // and a white action label on the register_true background.
                                    // Other statuses clear the time and show refund_desc in gray
                                    // with background 0.
                                    if(item.status ==0){
                                        view_holder.setText(R.id.refund_time, "剩余处理时间："+item.end_time)
                                        view_holder.setText(R.id.refund_item_text, "立即处理")
                                        view_holder.settextcolor(R.id.refund_item_text,resources.getColor(R.color.white))
                                        view_holder.setbackcolor(R.id.refund_item_text,R.drawable.register_true)
                                    }else{
                                        view_holder.setText(R.id.refund_time,"")
                                        view_holder.setText(R.id.refund_item_text, item.refund_desc)
                                        view_holder.settextcolor(R.id.refund_item_text,resources.getColor(R.color.gray_texte))
                                        view_holder.setbackcolor(R.id.refund_item_text,0)
                                    }


                                }

                            }
                            refund_list.setAdapter(adapter)
                        } else {
                            adapter?.setList(list)
                            adapter?.notifyDataSetChanged()
                        }

                        // refund_down is shown in place of the list whenever the list has no rows.
                        refund_list.setEmptyView(refund_down)
                    } else if (bean.header!!.rspCode == 401) {
                        showToast(bean.header!!.rspMsg)
                    } else if (bean.header!!.rspCode == 1002) {
                        showToast(bean.header!!.rspMsg)
                        skip(LoginActivity::class.java)
                    } else {
                        showToast("服务器繁忙，请稍后再试~")
                    }

                }

            })
    }

    private fun getHead(): View {
        val header = LayoutInflater.from(this).inflate(R.layout.newes_header, null)
        header.findViewById<TextView>(R.id.newes_header).text ="5天内未处理的退款，系统将默认退给用户"
        return  header
    }

    override fun setListener() {
        refund_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // More pages are requested only while the last response reported is_next == 1
                // and no page request is still in flight.
                if(is_next == 1 && !is_loading){
                    getMessage()
                }

            }
        })
        // The click is acted on only when isFastDoubleClick returns true and the network is
        // available. The position i indexes the shared list directly.
        refund_list.setOnItemClickListener { adapterView, view, i, l ->
            if (clickutil.isFastDoubleClick()) {
               if (!NetUtil.isNetworkAvailable(this)) {
                    toast("网络错误~请检查您的网络~")
                } else {
                     // Status 0 opens DisposalActivity and any other status opens
                     // DisposalStatusActivity. Both receive the row's refund_id under the key
                     // "order_id".
                     if(list.get(i).status ==0){
                         startActivity<DisposalActivity>("order_id" to list.get(i).refund_id)
                     }else{
                         startActivity<DisposalStatusActivity>("order_id" to list.get(i).refund_id)
                     }

                }
            }
        }
    }

}
