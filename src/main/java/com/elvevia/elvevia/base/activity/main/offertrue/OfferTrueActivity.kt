/*
 * Shows a static quote-success screen, where init sets the title and a light status bar on white,
 * and setListener attaches nothing.
 */
package com.elvevia.elvevia.base.activity.main.offertrue

import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.module.statusBar.Eyes

class OfferTrueActivity : BaseActivity(){
    override fun getLayout(): Int {
        return R.layout.offertrue_activity
    }

    override fun init() {
        showActionBar("报价成功", "")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.white))
    }

    override fun setListener() {
    }
}
