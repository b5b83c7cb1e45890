/*
 * Shows a full-width list dialog where tapping a row marks only that row, and the ensure button
 * posts the chosen text on the default EventBus as a Header and closes the dialog. The selection
 * lives in the caller's list, because item clicks rewrite each element's stutas flag. The chosen
 * content is held in the object-wide str field, which keeps its value across calls.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.bean.Stutas
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.base.Header
import org.greenrobot.eventbus.EventBus

object ListDialogUtil {

    private var dialog: Dialog? = null
    private var adapter: HomeBaseAdapter<Stutas>? = null

    /**
     * This stays empty until a row is tapped, so ensure then posts the text last picked, even one
     * picked during an earlier show.
     */
    private var str : String = ""

    fun show(context: Activity, list: MutableList<Stutas>): Dialog? {
        dialog = Dialog(context, R.style.transparentFrameWindowStyle)
        dialog?.setContentView(R.layout.list_dialog)
        //动画
        dialog?.getWindow()?.setWindowAnimations(R.style.anim_style)
        val window = dialog?.getWindow()
        val wl = window?.getAttributes()
        wl?.x = 0
        // The y offset is set to the display height in pixels, for example 1920 on a screen 1920
        // px tall.
        wl?.y = context.windowManager.defaultDisplay.height
        wl?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.onWindowAttributesChanged(wl)
        dialog?.setCanceledOnTouchOutside(true)
        // Rows with stutas true are given the home_green color and all others case_gray, so the
        // colors follow the list's flags.
        adapter = object : HomeBaseAdapter<Stutas>(list, context, R.layout.list_dialog_item) {
            override fun initialise(view_holder: ViewHolder, item: Stutas, position: Int) {
                view_holder.setText(R.id.list_dialog_text,item.content)
                if (item.stutas){
                    view_holder.settextcolor(R.id.list_dialog_text, context.resources.getColor(R.color.home_green))
                }else{
                    view_holder.settextcolor(R.id.list_dialog_text, context.resources.getColor(R.color.case_gray))
                }

            }

        }
        dialog?.findViewById<ListView>(R.id.list_dialog_list)?.adapter = adapter

        dialog?.findViewById<ListView>(R.id.list_dialog_list)?.onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Clearing every flag first leaves exactly one item true after a tap. For
                        // example, tapping row 2 after row 0 leaves only row 2 true.
                        for (s in list) {
                            s.stutas = false
                        }
                        list[position].stutas = true
                        str = list[position].content
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                }
        dialog?.findViewById<TextView>(R.id.list_dialog_ensure)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventBus.getDefault().post(Header(0, str))
                // dismiss() closes the dialog and releases its window.
                dialog?.dismiss()
            }

        })
        dialog?.show()

        return dialog
    }
}
