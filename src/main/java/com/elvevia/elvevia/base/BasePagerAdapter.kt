/*
 * Pager adapter that serves a fixed fragment list by position. Returning POSITION_NONE makes every
 * page be recreated on notifyDataSetChanged.
 */
package com.elvevia.elvevia.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

/**
 * FragmentStatePagerAdapter只保存有限Fragment的状态，Fragment是根据position获取出来的。
 */
class BasePagerAdapter(val fm: FragmentManager, val list: List<Fragment>) : FragmentStatePagerAdapter(fm) {
     /**
      * Removes the given fragments from the manager and runs the transaction at once; the
      * adapter's own list stays as it was.
      */
     fun setList(value: List<Fragment>) {
        val ft = fm.beginTransaction()
        for (i in value) {
            ft.remove(i)
        }
        ft.commit()
        fm.executePendingTransactions()
    }
    override fun getItem(position: Int): Fragment =
            list[position]


    override fun getCount(): Int = list.size

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
