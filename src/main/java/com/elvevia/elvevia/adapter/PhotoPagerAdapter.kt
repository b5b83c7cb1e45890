/*
 * Gives a pager one PhotoFragment per string in list. Each fragment is built by
 * PhotoFragment.newInstance from the entry at that position when the pager asks for it.
 */
package com.elvevia.elvevia.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.elvevia.elvevia.fragment.PhotoFragment

import java.util.ArrayList

class PhotoPagerAdapter(fm: FragmentManager, var list: ArrayList<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): PhotoFragment {
        return PhotoFragment.newInstance( list[position])
    }

    override fun getCount(): Int {
        return list.size
    }
}
