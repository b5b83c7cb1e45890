/*
 * Shows CitysBean.Body entries as list rows, each holding a CheckBox with id city_item inside the
 * given layout. The checkbox shows the entry's name and is checked from its statuses flag. Rows
 * are inflated against the parent without being attached, and reused through the Holder kept in
 * the view's tag.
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

class ProvinceAdapter (context: Context, private val layout: Int, var list: List<CitysBean.Body>): BaseAdapter() {
    private val inflater:LayoutInflater = LayoutInflater.from(context)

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
            // If city_item is missing from the layout, the cast yields null and the later setText
            // and setChecked calls are skipped.
            holder.content_text= view?.findViewById(R.id.city_item) as CheckBox?
            view?.tag=holder
        }else{
            view = convertView
            holder= view.tag as Holder
        }
        holder.content_text?.setText(list[position].name)
        // The checked state is set on every bind, so a recycled row never shows another entry's
        // state; toggling the box does not write back to list here.
        holder.content_text?.setChecked(list[position].statuses)
        return view!!
    }

    class Holder {
        var  content_text:CheckBox?=null
    }

}
