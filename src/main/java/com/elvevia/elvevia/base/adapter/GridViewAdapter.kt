/*
 * Shows Guide.Body.ManualList entries as a title with a description below it. Tapping a row's
 * container opens ShowLinkActivity and passes the entry's url under the "link" extra key. Row
 * views are recycled through a ViewHolder kept in the view tag.
 */
package com.elvevia.elvevia.base.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.ShowLinkActivity
import com.elvevia.elvevia.base.bean.Guide
import org.jetbrains.anko.startActivity

class GridViewAdapter(
    var context: Context,
    var infos: List<Guide.Body.ManualList>
) : BaseAdapter() {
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

    override fun getItem(position: Int): Guide.Body.ManualList {
        return infos[position]
    }

    /**
     * The parameter is shadowed by a local var, so it can be replaced with a fresh inflation when
     * the ListView passes no view to reuse.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        var holder: ViewHolder? = null

        if (convertView == null) {
            holder = ViewHolder()

            convertView = inflater.inflate(R.layout.guide_item, null)
            holder.guide_title = convertView.findViewById<View>(R.id.guide_title) as TextView
            holder.guide_message = convertView.findViewById<View>(R.id.guide_message) as TextView
            holder.guide_item = convertView.findViewById<View>(R.id.guide_item) as LinearLayout
            convertView.tag = holder
        } else holder = convertView.tag as ViewHolder

        infos?.apply {
            // Binding runs only when the title view was found. The message and the click target
            // are then set through safe calls and are skipped if either is missing.
            if (holder?.guide_title != null) {
                holder.guide_title?.text = infos[position].title
                holder.guide_message?.text = infos[position].describe
                // The click listener is replaced on every bind and captures the current position,
                // so a recycled row opens the url of the item it now shows.
                holder.guide_item?.setOnClickListener {
                    Log.e("fvcbnd", infos[position].title)
                    context.startActivity<ShowLinkActivity>("link" to infos[position].url)
                }
            }
        }
        return convertView!!
    }

    class ViewHolder {
        var guide_title: TextView? = null
        var guide_message: TextView? = null
        var guide_item: LinearLayout? = null
    }

}
