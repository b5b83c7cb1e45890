/*
 * Shows a centered confirmation dialog built from the doorsign_dialog layout, 80% of the display
 * wide, with a title, a message and one button that runs the caller's click listener. Each call
 * creates, shows and returns a separate dialog, and the object's own dialog field is never set by
 * it.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.elvevia.elvevia.R

object DoorSignDialog {

    private var dialog: Dialog? = null

    /**
     * Builds a new dialog on every call. The caller keeps the returned dialog to close it.
     */
    fun doorSignDialog(context: Activity, title: String, message: String, positiveBtnListener: View.OnClickListener): Dialog? {

        val dialog: Dialog? = Dialog(context)
        dialog?.setContentView(R.layout.doorsign_dialog)
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.dialog_style))
        val m = context.windowManager
        val d = m.defaultDisplay // 为获取屏幕宽、高
        val p = window?.attributes // 获取对话框当前的参数值
        // Example: a 1080 px wide display gives (1080 * 0.8).toInt() = 864 px, and toInt drops any
        // fraction.
        p?.width = (d.width * 0.8).toInt()    // 宽度设置为屏幕的0.8
        window?.attributes = p

        dialog?.findViewById<TextView>(R.id.door_sign_message)?.text = message
        dialog?.findViewById<TextView>(R.id.door_dialog_title)?.text = title
        dialog?.show()
        dialog?.findViewById<TextView>(R.id.door_sign_true)?.setOnClickListener(positiveBtnListener)
        return dialog
    }

}
