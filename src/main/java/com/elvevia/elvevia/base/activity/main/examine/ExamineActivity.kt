/*
 * Shows the result of a certification review passed in through the intent. When the "key" extra is
 * "0", init switches the status texts to a rejected state: red text, an error icon and the reason
 * from "checkDesc". It also makes the button visible, and tapping it opens SettledActivity to
 * resubmit and closes this screen.
 */
package com.elvevia.elvevia.base.activity.main.examine

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.settled.SettledActivity
import com.elvevia.elvevia.base.util.StatusBarUtils
import org.jetbrains.anko.startActivity

class ExamineActivity : BaseActivity(){
    /*
    * 认证状态："0" 表示未通过
    * */
    private var key:String=""
    override fun getLayout(): Int = R.layout.examine_activity
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        key=intent.getStringExtra("key")
        if(key=="0"){
            findViewById<TextView>(R.id.examine_text1).text="未通过"
            findViewById<TextView>(R.id.examine_text1).setTextColor(resources.getColor(R.color.red))
            intent.getStringExtra("checkDesc")
            findViewById<TextView>(R.id.examine_text2).text = intent.getStringExtra("checkDesc")
            findViewById<TextView>(R.id.examine_text3).text = "（您可以再次提交认证）"
            val drawable = resources.getDrawable(R.mipmap.red_error)
            // setCompoundDrawables draws the drawable inside its bounds, so the bounds are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.examine_text1).setCompoundDrawables(drawable, null, null, null)
            findViewById<Button>(R.id.examine_button).visibility = View.VISIBLE
        }
    }

    override fun setListener() {
        findViewById<Button>(R.id.examine_button).setOnClickListener{
            startActivity<SettledActivity>()
            // Finishing here keeps this screen off the back stack behind SettledActivity.
            finish()
        }
    }

}
