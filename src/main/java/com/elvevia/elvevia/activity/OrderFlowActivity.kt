/*
 * Lists an order's log entries, received as the serializable "order_log" extra, showing title,
 * description and time for each. log_status 2 adds an appointment-time line, log_status 8 adds a
 * failure-reason line, and all other statuses hide that line. Only the row at position 0 shows the
 * flow_status marker. The screen registers no listeners.
 */
package com.elvevia.elvevia.activity

import android.view.View
import android.widget.ListView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.OrderLog
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class OrderFlowActivity : BaseActivity() {

    private var adapter: HomeBaseAdapter<OrderLog>? = null

    override fun getLayout(): Int {
        return R.layout.order_flow
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("订单流程", "")
        // The extra must be present. Casting a missing (null) extra to the non-null ArrayList type
        // throws.
        val list = intent.getSerializableExtra("order_log") as ArrayList<OrderLog>

        if (adapter == null) {

            adapter = object : HomeBaseAdapter<OrderLog>(list, this, R.layout.flow_item) {
                override fun initialise(view_holder: ViewHolder, item: OrderLog, position: Int) {
                    // title must be non-null or the !! throws while binding the row. desc is
                    // passed through toString, so a null desc shows as "null".
                    view_holder.setText(R.id.flow_item_title,item.title!!)
                    view_holder.setText(R.id.flow_item_message,item.desc.toString())
                    view_holder.setText(R.id.flow_item_time,item.create_date)

                    if (item.log_status == 2){
                        view_holder.setStatus(R.id.flow_item_message1,View.VISIBLE)
                        view_holder.setText(R.id.flow_item_message1,"预约时间："+item.appoint_date)
                    }else if (item.log_status == 8){
                        view_holder.setStatus(R.id.flow_item_message1,View.VISIBLE)
                        view_holder.setText(R.id.flow_item_message1,"失败原因："+item.remark)
                    }else view_holder.setStatus(R.id.flow_item_message1,View.GONE)

                    // Rows are recycled, so the marker is set explicitly on both branches; only
                    // the first entry keeps it visible.
                    if (position == 0) view_holder.setStatus(R.id.flow_status,View.VISIBLE)
                    else view_holder.setStatus(R.id.flow_status,View.GONE)
                }

            }
            findViewById<ListView>(R.id.flow_list).adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }

    }

    override fun setListener() {

    }

    override fun finish() {
        super.finish()
        // Drops the adapter reference when the screen finishes.
        adapter = null
    }

}
