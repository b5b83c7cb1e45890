/*
 * Shows an invitation screen with two tabs, one fragment per tab, in a ViewPager linked to a
 * TabLayout. On init it fills three companion fields: a WeChat API registered with Bean.WXAPP_ID,
 * the stored access token and a Tencent instance, each only if it is still null. onDestroy sets
 * all three back to null, so the next launch builds them again.
 */
package com.elvevia.elvevia.activity

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyPageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.Bean
import com.elvevia.elvevia.fragment.InBisFragment
import com.elvevia.elvevia.fragment.InMasterFragment
import kotlinx.android.synthetic.main.activity_invitation.*

class InvitationActivity : BaseActivity() {

    companion object {
        var api: IWXAPI? = null
        var access_token: String? = null
        var mTencent: Tencent? = null
    }

    override fun getLayout(): Int {
        return R.layout.activity_invitation
    }

    override fun init() {
        showActionBar("有奖邀请", "")
        invitation_vp.adapter = MyPageAdapter(fragentlist, supportFragmentManager, tatlelist)
        invitation_tab.tabMode = TabLayout.MODE_FIXED
        invitation_tab.setupWithViewPager(invitation_vp)
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Bean.WXAPP_ID, true)
            api?.registerApp(Bean.WXAPP_ID)
        }
        if (access_token == null) {
            // Empty string when no token is stored.
            access_token = getSharedPreferences("login", MODE_PRIVATE).getString("access_token", "")
        }
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", application)
        }

    }

    override fun setListener() {
    }


    // Titles pair by index with fragentlist: the first tab shows InBisFragment, the second
    // InMasterFragment.
    val tatlelist: ArrayList<String> = arrayListOf("邀请商家", "邀请师傅")
    val fragentlist: ArrayList<Fragment> = arrayListOf(InBisFragment.get(),InMasterFragment.get())

    override fun onDestroy() {
        super.onDestroy()
        api = null
        access_token = null
        mTencent = null
    }
}
