/*
 * Serves a fixed list of ready-built fragments to a pager, with titles taken from a parallel list
 * by the same position, so titlelist needs at least as many entries as list.
 */
package com.elvevia.elvevia.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyPageAdapter(var list: List<Fragment>, fm: FragmentManager,var titlelist: List<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titlelist[position]
    }
}
