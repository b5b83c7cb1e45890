/*
 * Feeds CitysBean.Body items to a list widget, one CheckBox row per item, showing its name and
 * checked from its statuses. Rows are recycled: a row is inflated only when convertView is null,
 * and its Holder is kept in the view's tag so later binds skip the id lookup. The list can be
 * swapped with setList, and getCount, getItem and getView all read it.
 */
package com.elvevia.elvevia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.elvevia.elvevia.R
import com.elvevia.elvevia.bean.CitysBean

class AreaAdapter (context: Context, private val layout: Int, private var list: List<CitysBean.Body>): BaseAdapter() {
    private val inflater:LayoutInflater = LayoutInflater.from(context)

    /**
     * The view is not notified here, so call notifyDataSetChanged after replacing the list.
     */
    fun setList(list: List<CitysBean.Body>) {
        this.list = list
    }

    override fun getItem(position: Int): Any? {
        return  list[position]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getCount(): Int {
        return list.size
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view:View?
        val holder: Holder
        if (convertView==null){
            view = inflater.inflate(layout, parent, false)
            holder= Holder()
            holder.content_text= view?.findViewById(R.id.city_item) as CheckBox?
            view?.tag=holder
        }else{
            view = convertView
            holder= view.tag as Holder
        }
        // Text and checked state are both set on every bind, because a recycled row still shows
        // the previous item's values until they are overwritten.
        holder.content_text?.setText(list[position].name)
        holder.content_text?.setChecked(list[position].statuses)
        return view!!
    }

    class Holder {
        var  content_text:CheckBox?=null
    }

}
