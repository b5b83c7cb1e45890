/*
 * Shows a centered notice dialog from the offer_dialog layout with a title, an amount line that
 * status shows or removes, and body text, 80% of the display wide. A touch outside does not close
 * it, but the offer_know button dismisses that same dialog. Each call stores the new dialog in the
 * shared dialog field, replacing the previous one.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.elvevia.elvevia.R

object HomeDialogUtil {

    private var dialog: Dialog? = null

    fun show(context: Activity,title: String, message: String,status: Boolean,content: String): Dialog? {

        dialog = Dialog(context)
        dialog?.setContentView(R.layout.offer_dialog)
        dialog?.findViewById<TextView>(R.id.offer_dialog_title)?.text = title
        dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.text = message
        // With status false the money view is GONE, so it takes no space and the message set on it
        // is not seen.
        if (status){
            dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.visibility = View.VISIBLE
        }else{
            dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.visibility = View.GONE
        }
        dialog?.findViewById<TextView>(R.id.offer_dialog_content)?.text = content
        // The transparent background means only the layout's views are drawn, without the default
        // window background.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)

        val m = context.windowManager
        val d = m.defaultDisplay // 为获取屏幕宽、高
        val p = window?.attributes // 获取对话框当前的参数值
        p?.width = (d.width * 0.8).toInt()    // 宽度设置为屏幕的0.8
        window?.attributes = p
//        将属性设置给窗体
        dialog?.show()
        dialog?.let { d -> d.findViewById<TextView>(R.id.offer_know)?.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This closes the dialog the button belongs to, even if show ran again.
                d.dismiss()
            }
        }) }
        return dialog
    }
}
