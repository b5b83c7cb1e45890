/*
 * Screen for identity verification. It picks its access token according to the "key" extra and
 * records the chosen sex from a radio group. Three rows open the HeaderPresenter dialog, each
 * first storing in i which row was tapped. array holds up to three image Uris, and the
 * authen_header click checks index 0.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RadioGroup

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.header.HeaderPresenter
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.authen_activity.*

class newAuthenticationActivity : BaseActivity() {
    private var access_token = ""
    private var perference: SharedPreferences? = null
    private var sex: String = ""
    // Set to 1, 2 or 3 by the header, card and hand rows just before the dialog opens.
    private var i: Int = 1
    val headerPresenter = HeaderPresenter(this)
    private val array = arrayOfNulls<Uri>(3)
    private var key: Int = 0
    private val clickutils = ClickUtils()
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("实名认证", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        key = intent.getIntExtra("key", 0)
        // key 0, which is also the default when the extra is absent, takes the token from the
        // intent's access_token extra; any other value reads it from the "login" preferences.
        if (key == 0) {
            access_token = intent.getStringExtra("access_token")
        } else {
            access_token = perference?.getString("access_token", "")!!
        }
    }

    override fun setListener() {
        authen_login.setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                skip(LoginActivity::class.java)
            }
        }
        authen_rg.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (clickutils.isFastDoubleClick()) {
                when (checkedId) {
                    R.id.authen_rb1 -> sex = "男"
                    R.id.authen_rb2 -> sex = "女"
                }
            }
        })
        authen_header_lin.setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                i = 1
                requestPermissions()
            }
        }
        authen_card_lin.setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                i = 2
                requestPermissions()
            }
        }
        authen_hand_lin.setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                i = 3
                requestPermissions()
            }
        }
        authen_header.setOnClickListener {
            if (clickutils.isFastDoubleClick()) {
                if (array[0] != null) {
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.authen_activity
    }

    // Only calls headerPresenter.showHeadDialog(); this method itself requests no permission.
    private fun requestPermissions() {
        headerPresenter.showHeadDialog()
    }
}
