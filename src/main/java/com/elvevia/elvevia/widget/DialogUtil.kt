/*
 * Shows a centered two-button confirmation dialog with a title and a message, 80% of the display
 * wide, and returns it so the caller can close it. The cancel button dismisses it through
 * hideDialog. The confirm button runs the caller's listener.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.elvevia.elvevia.R

object DialogUtil {
    private var dialog :Dialog? =null
    fun show(context: Activity, title:String, message:String,
             positiveBtnListener: View.OnClickListener): Dialog? {
        // Each call makes a new Dialog and replaces the stored one; an earlier dialog is not
        // dismissed here.
        dialog= Dialog(context)

        dialog?.setContentView(R.layout.dialog)
        dialog?.findViewById<TextView>(R.id.dialog_title)?.setText(title);
        dialog?.findViewById<TextView>(R.id.dialog_message)?.setText(message)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val dialogWindow = dialog?.window

        dialogWindow?.setGravity(Gravity.CENTER)
        //处理物理像素
        val m = context.windowManager
        val d = m.defaultDisplay  // 获取屏幕宽、高用
        val p = dialogWindow?.attributes  // 获取对话框当前的参数值
        p?.width = (d.width*0.8).toInt()   // 设置宽度
        dialogWindow?.attributes = p

        dialog?.show()
        // Captures the local dialog d rather than the field, so cancel dismisses this dialog even
        // after a later show replaces the field.
        dialog?.let { d -> d.findViewById<TextView>(R.id.dialog_false)?.setOnClickListener { hideDialog(d) } }
        //确定
        dialog?.findViewById<TextView>(R.id.dialog_true)?.setOnClickListener(positiveBtnListener)
        return dialog
    }

    /**
     * Passing null does nothing, because of the safe call.
     */
    fun hideDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }
}
