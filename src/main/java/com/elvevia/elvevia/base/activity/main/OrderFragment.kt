/*
 * Shows a grid of seven order-status tiles, each with an icon, a label and a count badge, and
 * opens the matching screen when a tile is tapped. onStart loads the "login" preferences, and
 * onResume then calls add() and get() in that order. add() resets the shared list to zero-count
 * tiles and builds the adapter once. get() asks the server for the counts using the stored access
 * token and rebuilds the same list when the reply succeeds. The click handler reads that list to
 * choose which activity to start.
 */
package com.elvevia.elvevia.base.activity.main

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.appoint.AppointActivity
import com.elvevia.elvevia.base.activity.main.close.CloseActivity
import com.elvevia.elvevia.base.activity.main.complete.CompleteActivity
import com.elvevia.elvevia.base.activity.main.confirm.ConfirmActivity
import com.elvevia.elvevia.base.activity.main.door.DoorActivity
import com.elvevia.elvevia.base.activity.main.finished.FinishedActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.refund.RefundActivity
import com.elvevia.elvevia.base.bean.ordernum
import com.elvevia.elvevia.base.bean.preson
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.MyGridView

import org.jetbrains.anko.internals.AnkoInternals

class OrderFragment:BaseFragment(){
    override fun getLayout(): Int {
        return R.layout.order_fragment
    }
    override fun init(){

    }
    /**
     * The same list instance is filled by add(), refilled by get()'s callback, given to the
     * adapter and indexed by the click handler, so all of them see the same tile order.
     */
    private var list = ArrayList<preson>()
    private var adapter: HomeBaseAdapter<preson>? = null
    /**
     * Assigned in onStart. get() reads it from onResume, which the fragment lifecycle runs after
     * onStart.
     */
    private lateinit var perference: SharedPreferences
    override fun onStart() {
        super.onStart()
        perference = context.getSharedPreferences("login", Context.MODE_PRIVATE)
    }
    /**
     * Resets the grid to seven tiles with count 0 so it can be drawn before the server replies.
     * The adapter is created only while it is null, so on later resumes only the list contents are
     * replaced.
     */
    private fun add(){
        list.clear()
        list.add(preson(R.mipmap.me_hire,"待预约",0))
        list.add(preson(R.mipmap.me_door,"待上门",0))
        list.add(preson(R.mipmap.me_wait,"待完工",0))
        list.add(preson(R.mipmap.me_see,"待验收",0))
        list.add(preson(R.mipmap.me_finsh,"已完成",0))
        list.add(preson(R.mipmap.me_rund,"退款/仲裁",0))
        list.add(preson(R.mipmap.me_colse,"已关闭",0))
        if (adapter==null){
            adapter = object : HomeBaseAdapter<preson>(list, context,R.layout.order_item_kind){
                override fun initialise(view_holder: ViewHolder, item: preson, position: Int) {
                    view_holder.setText(R.id.order_kind,item.name)
                    view_holder.setImage(R.id.order_icon,item.icon)
                    // A count of zero or less takes the one-argument setTextvisi call and shows no
                    // number. For example, num 3 makes the badge visible and shows "3", while num
                    // 0 leaves the badge without a number.
                    if (item.num<=0){
                        view_holder.setTextvisi(R.id.order_num)
                    }else{
                        view_holder.setTextvisi(R.id.order_num,View.VISIBLE)
                        view_holder.setText(R.id.order_num,item.num.toString())
                    }
                }
            }
            // The grid is bound only when the adapter is first created. If view_layout is null,
            // nothing is attached.
            view_layout?.findViewById<MyGridView>(R.id.order_grid)?.adapter=adapter
        }
    }

    override fun onResume() {
        super.onResume()
        add()
        get()
    }
    private fun get(){
        // If no token has been saved, the request sends an empty string.
        val access_code = perference.getString("access_token", "")
        // The "sec" header is setMD5 applied to the same endpoint path that AskHead then requests,
        // so the two strings must stay identical.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("Master/Corder/getOrderCount"))
                .putKeyCode("access_token",access_code)
                .AskHead("Master/Corder/getOrderCount", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        // Only code 0 empties the list and refills it, in the same order as add(),
                        // and notifies the adapter. Any other code keeps add()'s zero-count tiles.
                        val info = Gson().fromJson(content, ordernum::class.java)
                        if (info.header.rspCode==0){
                            list.clear()
                            list.add(preson(R.mipmap.me_hire,"待预约",info.body.UNAPPOINTMENT))
                            list.add(preson(R.mipmap.me_door,"待上门",info.body.UNVISIT))
                            list.add(preson(R.mipmap.me_wait,"待完工",info.body.UNCOMPLETION))
                            list.add(preson(R.mipmap.me_see,"待验收",info.body.UNACCEPTANCE))
                            list.add(preson(R.mipmap.me_finsh,"已完成",info.body.FINISH))
                            list.add(preson(R.mipmap.me_rund,"退款/仲裁",info.body.REFUND))
                            list.add(preson(R.mipmap.me_colse,"已关闭",info.body.CLOSE))
                            adapter?.setList(list)
                            adapter?.notifyDataSetChanged()
                        }else if (info.header.rspCode==401){
                            showToast(info.header.rspMsg)
                        }else if (info.header.rspCode==1002){
                            showToast(info.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            activity.finish()
                        }else{
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    }
                })

    }
    /**
     * The screen is chosen by comparing the tile's label rather than its position, so each label
     * here must exactly match the one used in add() and get(). A label that matches no branch does
     * nothing when tapped.
     */
    override fun setListener() {
        view_layout?.findViewById<MyGridView>(R.id.order_grid)?.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (list[position].name=="待预约"){
                    AnkoInternals.internalStartActivity(activity, AppointActivity::class.java, arrayOf())
                }else if (list[position].name=="待上门"){
                    AnkoInternals.internalStartActivity(activity, DoorActivity::class.java, arrayOf())
                }else if (list[position].name=="待完工"){
                    AnkoInternals.internalStartActivity(activity, FinishedActivity::class.java, arrayOf())
                }else if (list[position].name=="待验收"){
                    AnkoInternals.internalStartActivity(activity, ConfirmActivity::class.java, arrayOf())
                }else if (list[position].name=="已完成"){
                    AnkoInternals.internalStartActivity(activity, CompleteActivity::class.java, arrayOf())
                }else if (list[position].name=="退款/仲裁"){
                    AnkoInternals.internalStartActivity(activity, RefundActivity::class.java, arrayOf())
                }else if (list[position].name=="已关闭"){
                    AnkoInternals.internalStartActivity(activity, CloseActivity::class.java, arrayOf())
                }
            }
        }
    }
}
