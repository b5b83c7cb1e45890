/*
 * Builds and shows a centered dialog with a transparent background that lists the given strings,
 * one close_item row each, sized to 80% of the display width. The object keeps one dialog
 * reference, and each call to show creates a new Dialog and stores it there.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.ListView
import android.widget.TextView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.module.viewHolder.ViewHolder

object CloseDialogUtil {
    private var dialog:Dialog? =null
    private var adapter:HomeBaseAdapter<String>? = null


    fun show(context: Activity, closelist1: ArrayList<String>) {
        dialog = Dialog(context, R.style.transparentFrameWindowStyle)

        dialog?.setContentView(R.layout.closedialog)

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val dialogWindow = dialog?.window

        dialogWindow?.setGravity(Gravity.CENTER)
        //处理物理像素
        val m = context.windowManager
        val d = m.defaultDisplay  // 获取屏幕宽、高用
        val p = dialogWindow?.attributes  // 获取对话框当前的参数值

        // For a display 1080 px wide this gives 864, and the attributes are assigned back to the
        // window so the new width takes effect.
        p?.width = (d.width * 0.8).toInt()
        // 设置宽度
        dialogWindow?.attributes = p

        dialog?.setCanceledOnTouchOutside(true)
        // dismiss() closes the dialog; the next show replaces it.
        dialog?.findViewById<TextView>(R.id.close_dialog_know)?.setOnClickListener { dialog?.dismiss() }

        // Binds each string in closelist1 to the row's close_text view.
        adapter=object : HomeBaseAdapter<String>(closelist1, context, R.layout.close_item){
            override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                view_holder.setText(R.id.close_text,item)
            }

        }

        // The adapter is set after setContentView, because findViewById searches the dialog's
        // content.
        dialog?.findViewById<ListView>(R.id.close_list)?.adapter=adapter

        dialog?.show()
    }

}
