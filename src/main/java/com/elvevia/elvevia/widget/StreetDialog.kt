/*
 * Shows a dialog with a multi-select list of Item rows and posts the selected rows on the default
 * EventBus as Content(aid, attr_name) entries when the confirm button is tapped. The singleton
 * keeps the current dialog, its adapter and the selection list myList between calls. Each show()
 * clears myList and every item's status before building the views, so earlier selections are never
 * carried over. Row clicks and the select-all control change each item's status and myList
 * together, then refresh the adapter. Cancel closes the dialog without posting.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Item
import com.elvevia.elvevia.module.viewHolder.ViewHolder

import org.greenrobot.eventbus.EventBus

//街道选项
object StreetDialog {

    /**
     * Set back to null by the dismiss listener, so the object does not keep a dismissed dialog.
     */
    private var dialog: Dialog? = null

    private var adapter: HomeBaseAdapter<Item>? = null

    /**
     * Holds the selected rows in the order they were tapped, e.g. tapping row 2 then row 0 gives
     * [row 2, row 0]. The posted object is this same list, which the next show() clears.
     */
    private val myList = ArrayList<Content>()

    fun show(context: Activity, list: MutableList<Item>, title: String) {
        myList.clear()
        dialog = Dialog(context)
        dialog?.setOnDismissListener {
            dialog = null
            adapter = null
        }
        dialog?.setContentView(R.layout.street_dialog)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.findViewById<TextView>(R.id.street_title)?.text = title
        // The caller's items are changed in place, so their status flags also reset in the
        // caller's list.
        for (i in list) {
            i.status = false
        }
        adapter = object : HomeBaseAdapter<Item>(list, context, R.layout.street_item) {
            override fun initialise(view_holder: ViewHolder, item: Item, position: Int) {
                view_holder.setText(R.id.street_text, item.attr_name)
                if (item.status) {
                    view_holder.setCheck(R.id.street_box, true)
                } else {
                    view_holder.setCheck(R.id.street_box, false)
                }
            }
        }
        dialog?.findViewById<ListView>(R.id.street_list)?.adapter = adapter
        dialog?.show()
        // Tapping a row flips its status and refreshes the list. A row is added to myList when it
        // becomes selected and removed from it when it is deselected.
        dialog?.findViewById<ListView>(R.id.street_list)?.setOnItemClickListener { _, _, position, _ ->
            //多选
            if (list[position].status) {
                // The list is rebuilt from the rows still selected, so it follows list order. For
                // example, [row 2, row 0] minus row 2 becomes [row 0].
                list[position].status = false
                myList.clear()
                list.filter { it.status }.forEach { myList.add(Content(it.aid, it.attr_name)) }
            } else {
                list[position].status = true
                myList.add(Content(list[position].aid, list[position].attr_name))
            }
            adapter?.list = list
            adapter?.notifyDataSetChanged()

        }
        dialog?.findViewById<TextView>(R.id.street_all)?.setOnClickListener {
            // Clearing first stops rows that were already selected from being added twice.
            myList.clear()
            for (i in 0 until list.size) {
                list[i].status = true
                myList.add(Content(list[i].aid, list[i].attr_name))
            }
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
        dialog?.findViewById<Button>(R.id.street_sure)?.setOnClickListener {
            dialog?.dismiss()
            // Posting after dismiss still sends the selections, because the dismiss listener only
            // clears dialog and adapter.
            EventBus.getDefault().post(myList)
        }
        dialog?.findViewById<Button>(R.id.street_cancel)?.setOnClickListener {
            dialog?.dismiss()
        }
    }
}
