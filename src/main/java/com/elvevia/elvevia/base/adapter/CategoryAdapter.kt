/*
 * Lists EasyIssue.Body categories, showing each service name above a nested grid of its serviceJob
 * entries. A tap in the nested grid arrives through the CateGridViewAdapteres onIdListener. That
 * listener passes the id and name to the optional back callback and then shows the name in a
 * Toast. Rows reuse a Holder stored in the view tag.
 */
package com.elvevia.elvevia.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.bean.EasyIssue
import com.elvevia.elvevia.base.widget.MyGridView

open class CategoryAdapter(
    var context: Context,
    var infos: List<EasyIssue.Body>
) : BaseAdapter() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * Optional receiver of grid selections. When it is null, a selection still shows the Toast but
     * goes no further.
     */
    var back: Back? = null

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItem(position: Int): EasyIssue.Body {
        return infos[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: Holder

        if (view == null) {
            view = inflater.inflate(R.layout.list_view_item, parent, false)
            holder = Holder()
            holder.item_text = view.findViewById(R.id.item_text)
            holder.item_tag = view.findViewById(R.id.item_tag)
            view.tag = holder
        } else holder = view.tag as Holder

        infos?.apply {
            holder.item_text?.text = infos[position].serviceName
            holder.item_tag?.apply {
                // A fresh grid adapter and listener are made on every bind, so the nested grid
                // shows the current position's jobs even when the row view is recycled.
                val gridadapter = CateGridViewAdapteres(this@CategoryAdapter.context, infos[position].serviceJob)
                gridadapter.onIdListener = object : CateGridViewAdapteres.onIdListener {
                    override fun success(id: Int, name: String) {
                        // back is read when the tap happens rather than when the row is bound, so
                        // a callback set after binding still receives the selection.
                        back?.apply {
                            success(id, name)
                        }
                        Toast.makeText(this@CategoryAdapter.context, name, Toast.LENGTH_SHORT).show()
                    }

                }
                adapter = gridadapter
            }

        }
        return view!!
    }

    class Holder {
        var item_text: TextView? = null
        var item_tag: MyGridView? = null
    }

    interface Back {
        fun success(id: Int, name: String)
    }


}
