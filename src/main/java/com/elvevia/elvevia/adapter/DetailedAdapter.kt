/*
 * Shows a list of Bill.Body.timeList entries with one row per entry. Each row shows the entry's
 * time text above a nested ListView, which a ListViewAdapter fills from that entry's list. getView
 * keeps the row's Holder in the view tag, so inflation and view lookups happen only when no
 * recycled view is passed in.
 */
package com.elvevia.elvevia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.bean.Bill

class DetailedAdapter(
    var context: Context,
    var infos: MutableList<Bill.Body.timeList>
) : BaseAdapter() {

    /**
     * Set once in init from the constructor context and used for every row inflation.
     */
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Bill.Body.timeList {
        return infos[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

        val holder: Holder
        if (view == null) {
            view = inflater.inflate(R.layout.detailed_item, parent, false)
            holder = Holder()
            holder.detailed_item_text = view.findViewById<View>(R.id.detailed_item_text) as TextView
            holder.detailed_item_list = view.findViewById<View>(R.id.detailed_item_list) as ListView
            // Storing the Holder in the tag lets a recycled row skip findViewById on later calls.
            view?.tag = holder
        } else holder = view.tag as Holder
        infos?.apply {
            holder.detailed_item_text?.text = infos[position].time
            if (holder.detailed_item_list != null) {
                // A new ListViewAdapter is built on every bind, including for recycled rows, so
                // the nested list always shows the current position's items.
                val gridadapter = ListViewAdapter(context, infos[position].list)
                holder.detailed_item_list!!.adapter = gridadapter
            }
        }
        return view!!
    }

    inner class Holder {
        var detailed_item_text: TextView? = null
        var detailed_item_list: ListView? = null
    }


}
