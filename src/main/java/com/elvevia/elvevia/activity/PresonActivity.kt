/*
 * Shows the personal-profile screen as two fragments in preson_viewpager, switched by the radio
 * buttons in preson_rg. Page 0 holds the basics fragment and page 1 the service fragment.
 */
package com.elvevia.elvevia.activity

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomePageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.fragment.PresonBasics_Fragment
import com.elvevia.elvevia.fragment.PresonService_Fragment
import com.elvevia.elvevia.module.statusBar.Eyes
import kotlinx.android.synthetic.main.preson_activity.*

/**
 * @class 个人中心
 */
class PresonActivity : BaseActivity() {
    private var adapter: HomePageAdapter? = null

    override fun getLayout(): Int {
        return R.layout.preson_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("个人资料", "")
        // setNoScroll(true) is set here, and the radio group listener below sets currentItem.
        preson_viewpager.setNoScroll(true)
        // The first button is checked up front to match page 0, which the pager shows first.
        preson_rb1.isChecked = true
        // This order fixes the indices that preson_rb1 and preson_rb2 select in setListener.
        val list = arrayListOf<BaseFragment>(PresonBasics_Fragment(), PresonService_Fragment())

        // The adapter is built only once; a later call replaces its list and refreshes it.
        if (adapter == null) {
            adapter = HomePageAdapter(list, supportFragmentManager)
            preson_viewpager.setAdapter(adapter)
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        preson_rg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.preson_rb1 -> {
                    preson_viewpager.currentItem = 0
                }
                R.id.preson_rb2 -> {
                    preson_viewpager.currentItem = 1
                }
            }
        }
    }
}
