/*
 * Shows the profile screen as two pages, basic data and service data, in a ViewPager switched by a
 * radio group. init checks the first button and builds a fresh two-fragment list. It creates the
 * adapter only if none exists; otherwise it swaps in the new list and notifies the adapter.
 * setListener maps each radio button to a page index, so the button order must match the list
 * order.
 */
package com.elvevia.elvevia.base.activity.main.preson

import android.support.v4.app.Fragment
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.adapter.HomePageAdapter
import com.elvevia.elvevia.base.util.StatusBarUtils
import kotlinx.android.synthetic.main.preson_activity.*

class PresonActivity : BaseActivity() {
    // Stays null until the first init, which decides whether to create the adapter or to refresh
    // it.
    private var adapter: HomePageAdapter? = null


    override fun getLayout(): Int {
        return R.layout.preson_activity
    }

    override fun init() {
        showActionBar("个人资料", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        preson_btn1.isChecked = true
        val list = ArrayList<Fragment>()
        list.add(PresonBasicsFragment())
        list.add(PresonServiceFragment())
        if (adapter==null){
            adapter = HomePageAdapter(list,supportFragmentManager)
            preson_pager.setAdapter(adapter)
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        preson_rg.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Index 0 is PresonBasicsFragment and index 1 is PresonServiceFragment, following
                // the order in which init added them.
                R.id.preson_btn1 -> preson_pager.setCurrentItem(0)
                R.id.preson_btn2 -> preson_pager.setCurrentItem(1)
            }
        }
    }
}
