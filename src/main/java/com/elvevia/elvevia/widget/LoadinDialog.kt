/*
 * Shows a centered loading dialog with a message, 80% of the display wide, that a touch outside
 * does not close. show creates and returns a new dialog on each call, and the caller must keep it
 * to pass to hideDialog.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView
import com.elvevia.elvevia.R

object LoadinDialog {

    private var dialog: Dialog? = null

    fun show(context: Activity, message: String): Dialog? {
        val dialog: Dialog? = Dialog(context)
        dialog?.setContentView(R.layout.dialog_loading)
        dialog?.findViewById<TextView>(R.id.text_loading_message)?.text = message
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
        return dialog
    }

    /**
     * A null dialog is ignored.
     */
    fun hideDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }

}
