/*
 * Shows the red-package prompt as a window without a title bar, where one button reveals the
 * red-package layout and another closes the screen.
 */
package com.elvevia.elvevia.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import com.elvevia.elvevia.R
import kotlinx.android.synthetic.main.popu_redpackage.*

/*
 * RedPackageActivity
 * 红包提示界面
*/
class RedPackageActivity :Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 去除Activity标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The title feature is requested before setContentView because Android only accepts window
        // features before content is added.
        setContentView(R.layout.popu_redpackage)
        init()
    }
    private fun init(){
        // Reveals redpackage_layout and then hides the close button itself, so it can be used only
        // once.
        redpackage_close.setOnClickListener {
            redpackage_layout.visibility =View.VISIBLE
            redpackage_close.visibility =View.GONE
        }
        redpackage_finish.setOnClickListener {
            finish()
        }
    }
}
