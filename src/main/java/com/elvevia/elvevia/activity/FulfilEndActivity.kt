/*
 * Shows the end screen for a completion request. The button, the back arrow and the back key each
 * post the string "close" on EventBus and then finish. Any subscriber reacting to "close", such as
 * FulfilActivity, reloads its list.
 */
package com.elvevia.elvevia.activity

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import org.greenrobot.eventbus.EventBus

class FulfilEndActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.fulfil_end
    }
    private val clickutil = ClickUtils()
    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBars("申请完工","")
    }

    override fun setListener() {
        findViewById<Button>(R.id.ful_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Only the button and the arrow go through the ClickUtils check.
                if (clickutil.isFastDoubleClick()){
                    EventBus.getDefault().post("close")
                    finish()
                }
            }
        })
        findViewById<ImageView>(R.id.action_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (clickutil.isFastDoubleClick()){
                    EventBus.getDefault().post("close")
                    finish()
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            EventBus.getDefault().post("close")
            finish()
            // Handles the back key itself after finishing; all other keys go to the default
            // handling.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


}
