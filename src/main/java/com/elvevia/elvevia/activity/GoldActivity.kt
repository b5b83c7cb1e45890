/*
 * Shows the gold total taken from the goldsum intent extra with a unit suffix, above two tabbed
 * pages of income and expense details. The tab strip and the pager share one MyPageAdapter built
 * from fragentlist and tatlelist.
 */
package com.elvevia.elvevia.activity

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.MyPageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.fragment.ExpendFragment
import com.elvevia.elvevia.fragment.IncomeFragment

class GoldActivity : BaseActivity() {

    /**
     * Kept in the same order as fragentlist; both are passed together to MyPageAdapter.
     */
    val tatlelist = arrayListOf<String>("收入明细","支出明细")
    // New pages per visit: a page keeps its rows and adapter, so a shared one would list nothing the next time.
    val fragentlist = arrayListOf<BaseFragment>(IncomeFragment(),ExpendFragment())
    override fun getLayout(): Int {
        return R.layout.activity_gold
    }

    override fun init() {
       showActionBar("我的金币","")
        findViewById<TextView>(R.id.glod_tv).text = intent.getStringExtra("goldsum")+"个"
        findViewById<TabLayout>(R.id.glod_tab).tabMode = TabLayout.MODE_FIXED
        findViewById<ViewPager>(R.id.glod_vp).adapter = MyPageAdapter(fragentlist,supportFragmentManager,tatlelist)
        // Called after the pager gets its adapter, because setupWithViewPager builds the tabs from
        // that adapter's pages.
        findViewById<TabLayout>(R.id.glod_tab).setupWithViewPager(findViewById(R.id.glod_vp))
    }

    override fun setListener() {

    }

}
