package com.elvevia.elvevia.activity

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyPageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.fragment.BisInFragment
import com.elvevia.elvevia.fragment.BisRankFragment

class InBisActivity : BaseActivity() {

    /**
     * Titles and fragments are paired by position: 邀请记录 with BisInFragment, 排行榜 with
     * BisRankFragment. Keep both lists the same length.
     */
    val tatlelist = arrayListOf<String>("邀请记录", "排行榜")
    // New pages per visit: a page keeps its rows and adapter, so a shared one would list nothing the next time.
    val fragentlist = arrayListOf<BaseFragment>(BisInFragment(), BisRankFragment())

    override fun getLayout(): Int = R.layout.activity_bis_in

    override fun init() {
        showActionBar("邀请记录", "")
        findViewById<ViewPager>(R.id.bisin_vp).adapter = MyPageAdapter(fragentlist, supportFragmentManager, tatlelist)
        // Runs after the adapter is set, so the tabs take its titles.
        findViewById<TabLayout>(R.id.bisin_tab).setupWithViewPager(findViewById<ViewPager>(R.id.bisin_vp))
    }

    override fun setListener() {
    }
}
