/*
 * Loads order counts and visit tasks for the logged-in user and shows them in two grids, reloading
 * each time the fragment resumes. onResume reads the "login" preferences, then getMessage sends a
 * signed request with the stored access token. On success it refills the status list and builds a
 * fresh visit list, creating each grid's adapter on the first load and handing new data to it
 * afterwards. Tapping a cell in the first grid opens the screen that matches its label, read from
 * the same list the grid shows.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.widget.GridView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.CloseActivity
import com.elvevia.elvevia.activity.CollectActivity
import com.elvevia.elvevia.activity.CompleteActivity
import com.elvevia.elvevia.activity.DeliveryActivity
import com.elvevia.elvevia.activity.DoorActivity
import com.elvevia.elvevia.activity.FulfilActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.RefundActivity
import com.elvevia.elvevia.activity.SubscribeActivity
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.HomeOrder
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils

import org.jetbrains.anko.support.v4.startActivity

class OrderFragment() : BaseFragment() {
    /**
     * Assigned in onResume, so getMessage must only be called after onResume has run.
     */
    private var perference: SharedPreferences? = null
    var adapter: HomeBaseAdapter<Content>? = null
    /**
     * Shared by the first grid's adapter and the click listener; the grid position from a tap is
     * used as an index into this list, so its order must match the grid.
     */
    val list = arrayListOf<Content>()
    /**
     * Built on the first successful response and reused on later ones.
     */
    var adapter1: HomeBaseAdapter<HomeOrder.Body.Visit>? = null
    private var access_token = ""
    private val clickutil = ClickUtils()

    override fun getLayout(): Int {
        return R.layout.order_fragment
    }

    override fun init() {

    }

    /**
     * Reloading here rather than in init refreshes the counts whenever the user comes back from a
     * detail screen.
     */
    override fun onResume() {
        super.onResume()
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        getMessage()
    }

    private fun getMessage() {
        access_token = perference?.getString("access_token", "")!!
        // The "sec" header is HttpUtil.setMD5 of the endpoint path, which is the same path later
        // passed to AskHead; if one path changes, the other must change with it.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/index"))
                .putKeyCode("access_token", access_token)
                .AskHead("m_api/Order/index", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // The response can arrive after the fragment is detached; returning early
                        // avoids touching context and view_layout, which the code below
                        // dereferences.
                        if (!isAdded) return
                        val body = Gson().fromJson(content, HomeOrder::class.java)
                        if (body.header.rspCode == 0) {
                            // The list is cleared and refilled in place, so the click listener and
                            // the first adapter (built with this same list) always see the latest
                            // eight entries.
                            list.clear()
                            list.add(Content(body.body.wait_appointment.toString(), "待预约"))
                            list.add(Content(body.body.wait_pick_up.toString(), "待提货"))
                            list.add(Content(body.body.wait_visit.toString(), "待上门"))
                            list.add(Content(body.body.wait_complete.toString(), "待完工"))
                            list.add(Content(body.body.wait_draw_money.toString(), "待收款"))
                            // These three statuses show "..." instead of a count taken from the
                            // response.
                            list.add(Content("...", "已完成"))
                            list.add(Content("...", "退款/仲裁"))
                            list.add(Content("...", "已关闭"))
                            // On the first load the adapter is created and attached to
                            // order_grid1; later loads only swap data and notify.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Content>(list, context!!, R.layout.ordergrid_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Content, position: Int) {
                                        view_holder.setText(R.id.ordergrid_text, item.name)
                                        view_holder.setText(R.id.ordergrid_num, item.sid)
                                    }
                                }
                                view_layout.findViewById<GridView>(R.id.order_grid1).adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Unlike list, this list is rebuilt on every response and passed to
                            // the adapter as a new object.
                            val list1 = arrayListOf<HomeOrder.Body.Visit>()
                            // Holds six entries, one per visit row, and row i takes icon[i], so
                            // rows 3 to 5 get 0 as their icon.
                            val icon = arrayListOf<Int>(R.mipmap.order_today, R.mipmap.order_tomorrow, R.mipmap.order_acquired, 0, 0, 0)  //添加对应的图片
                            // The visit_task array is read by fixed index 0 to 5, so the response
                            // must hold at least six entries.
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[0].visit_week, body.body.visit_task[0].visit_date, body.body.visit_task[0].visit_count, icon[0]))
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[1].visit_week, body.body.visit_task[1].visit_date, body.body.visit_task[1].visit_count, icon[1]))
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[2].visit_week, body.body.visit_task[2].visit_date, body.body.visit_task[2].visit_count, icon[2]))
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[3].visit_week, body.body.visit_task[3].visit_date, body.body.visit_task[3].visit_count, icon[3]))
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[4].visit_week, body.body.visit_task[4].visit_date, body.body.visit_task[4].visit_count, icon[4]))
                            list1.add(HomeOrder.Body.Visit(body.body.visit_task[5].visit_week, body.body.visit_task[5].visit_date, body.body.visit_task[5].visit_count, icon[5]))
                            if (adapter1 == null) {
                                adapter1 = object : HomeBaseAdapter<HomeOrder.Body.Visit>(list1, context!!, R.layout.ordergrid1_item) {
                                    override fun initialise(view_holder: ViewHolder, item: HomeOrder.Body.Visit, position: Int) {
                                        view_holder.setImage(R.id.ordergrid1_icon, item.icon)
                                        view_holder.setText(R.id.visit_date, item.visit_date)
                                        view_holder.setText(R.id.visit_week, item.visit_week)
                                        // A count of 0 shows "无任务" in gray; any other count shows
                                        // the number in red, so a count of 3 renders "3" in red.
                                        if (item.visit_count == 0) {
                                            view_holder.setText(R.id.ordergrid1_text, "无任务")
                                            view_holder.settextcolor(R.id.ordergrid1_text, resources.getColor(R.color.gray_texte))
                                        } else {
                                            view_holder.setText(R.id.ordergrid1_text, item.visit_count.toString())
                                            view_holder.settextcolor(R.id.ordergrid1_text, resources.getColor(R.color.red))
                                        }
                                    }
                                }
                                view_layout.findViewById<GridView>(R.id.order_grid2).adapter = adapter1
                            } else {
                                adapter1?.setList(list1)
                                adapter1?.notifyDataSetChanged()
                            }
                        } else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast(body.header.rspMsg)
                        }
                    }
                })
    }

    override fun setListener() {
        // Registered once, yet it reads list at tap time, so it follows each refresh. Before the
        // first successful load the grid has no cells to tap.
        view_layout.findViewById<GridView>(R.id.order_grid1).setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // The destination is chosen by matching the label text, so these strings must stay
                // identical to the ones added in getMessage. For example, a tap on position 2
                // reads "待上门" and opens DoorActivity. A label with no match opens nothing.
                if (list[position].name == "待预约") {
                    startActivity<SubscribeActivity>()
                } else if (list[position].name == "待提货") {
                    startActivity<DeliveryActivity>()
                } else if (list[position].name == "待上门") {
                    startActivity<DoorActivity>()
                } else if (list[position].name == "待完工") {
                    startActivity<FulfilActivity>()
                } else if (list[position].name == "待收款") {
                    startActivity<CollectActivity>()
                } else if (list[position].name == "已完成") {
                    startActivity<CompleteActivity>()
                } else if (list[position].name == "退款/仲裁") {
                    startActivity<RefundActivity>()
                } else if (list[position].name == "已关闭") {
                    startActivity<CloseActivity>()
                }
            }
        }
    }
}
