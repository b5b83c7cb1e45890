/*
 * Shows the registration-complete screen. Its single button passes the access token received from
 * RegisterActivity on to AuthenticationActivity with key 0, then closes this screen so back
 * navigation does not return here.
 */
package com.elvevia.elvevia.activity

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.register_finsh_activity.*
import org.jetbrains.anko.startActivity

class RegisterFinshActivity : BaseActivity() {
    private val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.register_finsh_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("注册完成","")
    }

    override fun setListener() {
        finsh_auth.setOnClickListener{
            if (clickutil.isFastDoubleClick()) {
                // The token is read from the launching intent at click time rather than stored
                // when the screen starts.
                val access_token = intent.getStringExtra("access_token")
                startActivity<AuthenticationActivity>("access_token" to access_token,"key" to 0)
                finish()
            }

        }

    }
}
