/*
 * Shows three fixed pages, pager1 to pager3, in a ViewPager, and calls Steep before returning the
 * layout id.
 */
package com.elvevia.elvevia.activity

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomePageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.fragment.pager1
import com.elvevia.elvevia.fragment.pager2
import com.elvevia.elvevia.fragment.pager3
import kotlinx.android.synthetic.main.lead_activity.*

class LeadActivity : BaseActivity() {


    override fun getLayout(): Int {
        Steep()
        return R.layout.lead_activity
    }

    override fun init() {
        val list: ArrayList<BaseFragment> = arrayListOf(pager1(), pager2(), pager3())
        // The first init creates the adapter and attaches it; a later init swaps a fresh list of
        // pages into the existing adapter and refreshes it instead.
        if (adapter == null) {
            adapter = HomePageAdapter(list, supportFragmentManager)
            lead_viewpager.adapter = adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }

    }

    override fun setListener() {
    }


    private var adapter: HomePageAdapter? = null
}
