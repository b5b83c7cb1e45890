/*
 * Serves a list of Fragments to a ViewPager by position, and setList swaps the backing list.
 */
package com.elvevia.elvevia.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class HomePageAdapter(
    private var list: List<Fragment>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    fun getList(): List<Fragment> {
        return list
    }

    fun setList(list: List<Fragment>) {
        this.list = list
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returning null means the adapter adds no saved state when the pager saves its state.
     */
    override fun saveState(): Nothing? {
        return null

    }
}
