/*
 * Shows a swipeable gallery of the image strings passed in the "list" extra, one PhotoPagerAdapter
 * page each, with a counter that follows the visible page.
 */
package com.elvevia.elvevia.activity

import android.support.v4.view.ViewPager
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.PhotoPagerAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.statusBar.Eyes
import java.util.Collections

/**
 * 查看大图
 * */
class ImageActivity : BaseActivity() {

    override fun getLayout() = R.layout.image_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        // The caller must supply the "list" string array extra, and its order becomes the page
        // order.
        val imagelist = intent.getStringArrayListExtra("list")
        Collections.addAll<String>(imagelist)
        val adapter = PhotoPagerAdapter(supportFragmentManager, imagelist)
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The counter is 1-based, so scrolling at position 0 of three images shows 1/3.
                findViewById<TextView>(R.id.tv_num).text = (position + 1).toString() + "/" + imagelist.size
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    override fun setListener() {
    }
}
