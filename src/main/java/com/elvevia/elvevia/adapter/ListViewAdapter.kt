/*
 * Binds a list of bill entries to ListView rows. Each row inflates detailed_item_item once and
 * keeps its child views in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. Each bind fills in the trade name, time and amount, picks a title label from the
 * numeric type, and styles type 5 entries differently. Tapping a row of any other type starts
 * DetailedShowActivity with the entry's record_id and type. The inflater is made once in init from
 * the constructor's context.
 */
package com.elvevia.elvevia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.DetailedShowActivity
import com.elvevia.elvevia.bean.Bill
import com.elvevia.elvevia.util.ClickUtils

import org.jetbrains.anko.startActivity

class ListViewAdapter(var context: Context, var infos: List<Bill.Body.timeList.typeList>) : BaseAdapter() {
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItem(position: Int): Bill.Body.timeList.typeList {
        return infos[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.detailed_item_item, null)
            holder.detailed_item_item_title = view.findViewById(R.id.detailed_item_item_title) as TextView?
            holder.detailed_type = view.findViewById(R.id.detailed_type) as TextView?
            holder.detailed_time = view.findViewById(R.id.detailed_time) as TextView?
            holder.detailed_money = view.findViewById(R.id.detailed_money) as TextView?
            holder.detailed_all = view.findViewById(R.id.detailed_all) as LinearLayout?
            holder.detailed_right = view.findViewById(R.id.detailed_right) as ImageView?
            view.setTag(holder)
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        if (infos != null) {
//            type 0订单 1提现 2佣金 3保证金 5红包
            val type = infos!![position]!!.type
            holder.detailed_type?.setText(infos!![position]!!.tradeName)
            holder.detailed_time?.setText(infos!![position]!!.time)
            holder.detailed_money?.setText(infos!![position]!!.amount)
            // A type with no branch here, such as 4, leaves the title text as it was.
            when (type) {
                0 -> holder.detailed_item_item_title?.setText("订单")
                1 -> holder.detailed_item_item_title?.setText("提现")
                2 -> holder.detailed_item_item_title?.setText("佣金")
                3 -> holder.detailed_item_item_title?.setText("保证金")
                5 -> holder.detailed_item_item_title?.setText("红包")
            }
            // red packets have no detail page, so the arrow is hidden
            if (type == 5) {
                holder.detailed_item_item_title?.setBackgroundResource(R.drawable.detailed_red)
                holder.detailed_right?.visibility = View.GONE
            } else {
                // Both branches set the background and arrow visibility, so a recycled row never
                // keeps the red style or hidden arrow of an earlier type 5 entry.
                holder.detailed_item_item_title?.setBackgroundResource(R.drawable.detailed_text)
                holder.detailed_right?.visibility = View.VISIBLE
            }


            // Each bind replaces the old listener with a new one that captures this position and
            // type; type 5 rows still get one, but it does nothing.
            holder.detailed_all?.setOnClickListener {
                // A new ClickUtils is made on every tap, and the activity starts only when its
                // isFastDoubleClick returns true.
                if (ClickUtils().isFastDoubleClick && type != 5) {
                    context.startActivity<DetailedShowActivity>("trade_id" to infos!![position]!!.record_id, "type" to infos!![position]!!.type)
                }
            }
        }
        return view
    }


    /**
     * A field stays null when its view id is missing from the layout, and the ?. calls in getView
     * then skip that view.
     */
    class ViewHolder {
        var detailed_type: TextView? = null
        var detailed_time: TextView? = null
        var detailed_money: TextView? = null
        var detailed_right: ImageView? = null
        var detailed_item_item_title: TextView? = null
        var detailed_all: LinearLayout? = null
    }

    init {

        this.inflater = LayoutInflater.from(context)
    }
}
