/*
 * Binds a list of MyState items to grid cells, setting each cell's text and picking its text color
 * from the item's state flag. Cells are recycled through a ViewHolder kept in the view tag.
 */
package com.elvevia.elvevia.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.bean.MyState

class DetailedGridAdapter(
    var list: MutableList<MyState>,
    var context: Context
) : BaseAdapter() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): MyState {
        return list[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        lateinit var holder: ViewHolder
        var view = convertView
        if (convertView == null) {
            holder = ViewHolder()
            // The layout is inflated with a null parent, so the XML root's layout params are not
            // resolved against a parent.
            view = inflater.inflate(R.layout.detail_grid, null)
            holder.detailed_box = view.findViewById<View>(R.id.detailed_box) as TextView
            view.tag = holder
        } else holder = convertView.tag as ViewHolder

        val item = list[position]
        holder.detailed_box?.text = item.text
        // A true state picks the first color and a false state picks the second. The color is set
        // on every bind, so a recycled cell never keeps the color of an earlier item.
        holder.detailed_box?.setTextColor(if (list[position].state) Color.parseColor("#fe650e") else Color.parseColor("#6D6D6D"))
        return view!!
    }

    inner class ViewHolder {
        var detailed_box: TextView? = null
    }
}
