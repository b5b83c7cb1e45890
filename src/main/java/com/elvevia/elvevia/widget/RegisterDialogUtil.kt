/*
 * Reuses the confirm_dialog_view layout and ConfirmDialog.setWidth, but with fixed title, message
 * and button texts instead of constructor arguments. The buttons only forward to the listener set
 * with setClicklistener, which has to dismiss the dialog itself; with no listener, taps do
 * nothing.
 */
package com.elvevia.elvevia.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.elvevia.elvevia.R

/**
 * Asks the user to confirm the registration: "取消" calls doCancel(), "确定" calls doConfirm().
 */
class RegisterDialogUtil(context: Context) : Dialog(context) {
    private var clickListenerInterface: ClickListenerInterface? = null

    interface ClickListenerInterface {
        fun doConfirm()
        fun doCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView; once content has been added, requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirm_dialog_view)
        // Gives the same transparent window at 80% of the screen width as ConfirmDialog.
        ConfirmDialog.setWidth(this)
        findViewById<TextView>(R.id.confirm_dialog_title).text = "提示"
        findViewById<TextView>(R.id.confirm_dialog_content).text = "请确认您填写的注册信息无误，确定注册吗？"
        val cancel = findViewById<TextView>(R.id.confirm_dialog_cancel)
        val confirm = findViewById<TextView>(R.id.confirm_dialog_confirm)
        cancel.text = "取消"
        confirm.text = "确定"
        cancel.setOnClickListener { clickListenerInterface?.doCancel() }
        confirm.setOnClickListener { clickListenerInterface?.doConfirm() }
    }

    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface
    }
}
