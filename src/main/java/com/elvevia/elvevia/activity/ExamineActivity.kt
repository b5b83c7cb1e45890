/*
 * Shows the outcome of an identity check, using the layout's default text unless the "isCheck"
 * extra equals 3, in which case it switches to a rejected state with the "checkDesc" reason and a
 * resubmit button. Both click handlers go through one ClickUtils instance and act only when
 * isFastDoubleClick() returns true.
 */
package com.elvevia.elvevia.activity

import android.graphics.drawable.Drawable
import android.view.View

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.examine_activity.*
import org.jetbrains.anko.startActivity

class ExamineActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.examine_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        // A missing "isCheck" extra reads as 0, so the layout's default text stays.
        if (intent.getIntExtra("isCheck", 0) == 3){
            examine_text1.text = "未通过"
            examine_text1.setTextColor(resources.getColor(R.color.red))
            intent.getStringExtra("checkDesc")
            examine_text2.text = intent.getStringExtra("checkDesc")
            examine_text3.text = "（您可以再次提交认证）"
            var drawable:Drawable = resources.getDrawable(R.mipmap.red_error)
            // setCompoundDrawables draws nothing for a drawable with empty bounds, so the
            // intrinsic size is applied first.
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            examine_text1.setCompoundDrawables(drawable,null,null,null)
            examine_button.visibility = View.VISIBLE
        }
    }
    private val clicktuil: ClickUtils = ClickUtils()
    override fun setListener() {
        examine_id.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (clicktuil.isFastDoubleClick()){
                    skip(LoginActivity::class.java)
                }
            }
        })
        examine_button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clicktuil.isFastDoubleClick()){
                    // Sends key 1 to AuthenticationActivity.
                    startActivity<AuthenticationActivity>("key" to 1)
                }
                // Runs after every tap, even when the click check blocks opening
                // AuthenticationActivity.
                finish()
            }
        })
    }
}
