/*
 * Shows a centered dialog from the offer_dialog layout with a title, an optional amount line and
 * body text, and the offer_know button runs a listener the caller supplies. Each call builds,
 * shows and returns a new dialog, and hideDialog dismisses whichever dialog the caller passes
 * back.
 */
package com.elvevia.elvevia.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.elvevia.elvevia.R

object OfferDialogUtil{

    private var dialog:Dialog ? = null

    fun show(context: Activity,title: String,message: String,status: Boolean,content: String,positiveBtnListener: View.OnClickListener):Dialog?{

        val dialog: Dialog? = Dialog(context);
        dialog?.setContentView(R.layout.offer_dialog)
        dialog?.findViewById<TextView>(R.id.offer_dialog_title)?.text = title
        dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.text = message

        // status decides whether the amount appears: true shows it, and false removes it from the
        // layout as GONE.
        if (status){
            dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.visibility = View.VISIBLE
        }else{
            dialog?.findViewById<TextView>(R.id.offer_dialog_money)?.visibility = View.GONE
        }
        dialog?.findViewById<TextView>(R.id.offer_dialog_content)?.text = content
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent);
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.getWindow()
        window?.setGravity(Gravity.CENTER)

        val m = context.getWindowManager()
        val d = m.getDefaultDisplay() // 为获取屏幕宽、高
        val p = window?.getAttributes() // 获取对话框当前的参数值
        p?.width = (d.getWidth() * 0.8).toInt()    // 宽度设置为屏幕的0.8
        window?.setAttributes(p)
//        将属性设置给窗体
        dialog?.show()

        // Closing the dialog is left to this listener or to hideDialog, because a touch outside
        // does not close it.
        dialog?.findViewById<TextView>(R.id.offer_know)?.setOnClickListener(positiveBtnListener)
        return dialog
    }

    fun hideDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }
}
