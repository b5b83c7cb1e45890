/*
 * Builds a dialog with no title from confirm_dialog_view, fills its four text views from the
 * constructor strings in onCreate, and sends the two button clicks to the listener set with
 * setClicklistener. The click lambdas read the listener field at tap time, so it may be set before
 * or after show(); with no listener the taps do nothing. The companion setWidth is also used by
 * RegisterDialogUtil.
 */
package com.elvevia.elvevia.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.elvevia.elvevia.R

/**
 * Two-button dialog: the left button shows cancelText and calls doCancel(), the right one shows
 * confirmText and calls doConfirm(). Neither dismisses the dialog by itself.
 */
class ConfirmDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val cancelText: String,
    private val confirmText: String
) : Dialog(context) {
    private var clickListenerInterface: ClickListenerInterface? = null

    interface ClickListenerInterface {
        fun doConfirm()
        fun doCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The feature has to be requested before setContentView; once content has been added,
        // requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirm_dialog_view)
        setWidth(this)
        findViewById<TextView>(R.id.confirm_dialog_title).text = title
        findViewById<TextView>(R.id.confirm_dialog_content).text = content
        val cancel = findViewById<TextView>(R.id.confirm_dialog_cancel)
        val confirm = findViewById<TextView>(R.id.confirm_dialog_confirm)
        cancel.text = cancelText
        confirm.text = confirmText
        cancel.setOnClickListener { clickListenerInterface?.doCancel() }
        confirm.setOnClickListener { clickListenerInterface?.doConfirm() }
    }

    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface
    }

    companion object {
        /**
         * Transparent window, 80% of the screen width, so the layout's white box shows.
         */
        fun setWidth(dialog: Dialog) {
            // The window exists once the dialog has been created; the !! fails for a dialog that
            // has none.
            val window = dialog.window!!
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = window.attributes
            // Example: on a screen 1080 pixels wide this gives 864; toInt() truncates any
            // fraction.
            lp.width = (dialog.context.resources.displayMetrics.widthPixels * 0.8).toInt()
            // The changed attributes are written back so that the window applies them.
            window.attributes = lp
        }
    }
}
