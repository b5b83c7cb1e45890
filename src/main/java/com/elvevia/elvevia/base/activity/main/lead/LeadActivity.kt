/*
 * Shows three pager fragments in a view pager on a lead screen, building the pager's adapter on
 * the first init call and reusing it on later calls.
 */
package com.elvevia.elvevia.base.activity.main.lead

import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseFragment
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.adapter.HomePageAdapter
import kotlinx.android.synthetic.main.lead_activity.*

class LeadActivity : BaseActivity() {

    override fun getLayout(): Int {
        Steep()
        return R.layout.lead_activity
    }

    private var adapter: HomePageAdapter? = null
    override fun init() {
        val list = arrayListOf<BaseFragment>(pager1(), pager2(), pager3())
        // A later init call keeps the existing adapter and only swaps in a fresh fragment list,
        // then notifies it.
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

}
