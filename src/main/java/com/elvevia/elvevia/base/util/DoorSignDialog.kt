/*
 * Builds and shows a centred dialog from the doorsign_dialog layout, fills in its title and
 * message, and wires the confirm button to the caller's listener. The dialog is sized to the
 * screen width and returned to the caller.
 */
package com.elvevia.elvevia.base.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.elvevia.elvevia.R

object DoorSignDialog {

    private var dialog: Dialog? = null

    fun doorSignDialog(context: Activity, title: String, message: String, positiveBtnListener: View.OnClickListener): Dialog? {
        dialog = Dialog(context)
        dialog?.setContentView(R.layout.doorsign_dialog) //设置加载的布局
        val window: Window? = dialog?.window //获取window
        window?.setGravity(Gravity.CENTER)  //设置布局位置
        window?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.dialog_style))

        //设置dialog大小
        val m: WindowManager = context.windowManager //获取屏幕尺寸
        val d = m.defaultDisplay
        val p = window?.attributes
        // The width is 80% of the display width, truncated to an integer; for example, 1080 px
        // gives 864 px.
        p?.width = (d.width * 0.8).toInt() //设置宽度
        window?.attributes = p

        dialog?.findViewById<TextView>(R.id.door_sign_message)?.text = message
        dialog?.findViewById<TextView>(R.id.door_dialog_title)?.text = title
        dialog?.show()

        // The listener is attached after show() and only receives the click. Nothing here
        // dismisses the dialog, so the caller must dismiss the returned dialog if that is wanted.
        dialog?.findViewById<TextView>(R.id.door_sign_true)?.setOnClickListener(positiveBtnListener)

        // Returned so the caller can dismiss it; the shared field is cleared so the activity is not retained.
        val shown = dialog
        dialog = null
        return shown
    }
}
