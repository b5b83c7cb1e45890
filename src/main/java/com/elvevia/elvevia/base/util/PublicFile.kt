/*
 * Extension helpers for launching an Activity from a support Fragment and for detecting when a
 * ListView stops at its bottom.
 */
package com.elvevia.elvevia.base.util

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.AbsListView
import android.widget.ListView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Extras go to Anko's starter as key-value pairs, launched from the Fragment's host activity.
 */
fun Fragment.startAllActivity(cla: Class<out Activity>, vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(activity, cla, params)
}

fun ListView.setOnScrollBottomListener(scroll: OnScrollBottom) {
    setOnScrollListener(object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            //当状态息空闲时请求下一页数据
            if (scrollState == 0)
                // Runs only once scrolling is idle and the last item is visible, so each stop at
                // the bottom calls scroll() once.
                if (view != null && view.lastVisiblePosition == view.count - 1) {
                    scroll.scroll()
                }
        }
    })
}
