/*
 * Builds a centered confirmation dialog from a fixed layout and shows it. Its width is 80% of the
 * screen. The cancel option dismisses the dialog, while the confirm option runs the caller's
 * listener. The dialog is returned so the caller can close it later through hideDialog.
 */
package com.elvevia.elvevia.base.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import com.elvevia.elvevia.R

object ShowDialogUtil {

    /**
     * Not assigned; each call builds and returns its own dialog.
     */
    private var dialog: Dialog? = null

    /**
     * 创建完整的交互式主程的dialog
     * context 当前上下文  title  为dialog  title message message1为提示信息 did  message1控件显示隐藏
     * positiveBtnListener创建的dialog确定按钮的点击事件
     */
    fun createConfirmDialog(
        context: Activity, title: String, message: String,
        message1: String, did: Int = 0,
        positiveBtnListener: View.OnClickListener
    ): Dialog? {
        var p: WindowManager.LayoutParams? = null
        val dialog: Dialog? = Dialog(context)
        dialog?.setContentView(R.layout.recordshow_dialog)
        // The confirm radio button starts checked.
        dialog?.findViewById<RadioButton>(R.id.recordshow_true)?.isChecked = true
        dialog?.findViewById<TextView>(R.id.offer_dialog_title)?.text = title
        dialog?.findViewById<TextView>(R.id.recordshow_message)?.text = message
        dialog?.findViewById<TextView>(R.id.recordshow_message1)?.text = message1
        // did is a View visibility value, so the default 0 (View.VISIBLE) shows the second
        // message.
        dialog?.findViewById<TextView>(R.id.recordshow_message1)?.visibility = did
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.dialog_style))
        //获取屏幕信息
        val m = context.windowManager
        val d = m.defaultDisplay  //为获取屏幕宽、高
        p = window?.attributes  //获取对话框当前的参数值
        // For example, a display 1080 px wide gives a dialog width of 864.
        p?.width = (d.width * 0.8).toInt()    //宽度设置为屏幕的0.8
        // The attributes must be set back on the window for the new width to take effect.
        window?.setAttributes(p)     //设置生效
        dialog?.show()
        dialog?.findViewById<RadioButton>(R.id.recordshow_false)?.setOnClickListener {
            hideDialog(dialog)
        }
        // The confirm listener does not dismiss the dialog, so the caller must call hideDialog on
        // the returned dialog.
        dialog?.findViewById<RadioButton>(R.id.recordshow_true)?.setOnClickListener(positiveBtnListener)
        return dialog
    }

    //dismiss提示dialog
    fun hideDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }
}
