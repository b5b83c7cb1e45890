/*
 * Adds two extension helpers. One starts an activity from a support Fragment, passing Anko-style
 * extras. The other calls back when a ListView stops scrolling at its last item.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.AbsListView
import android.widget.ListView
import org.jetbrains.anko.internals.AnkoInternals

fun Fragment.startAllActivity(cla:Class<out Activity>, vararg params: Pair<String, Any?>) {
    // activity!! throws if the fragment is not attached to an activity.
    AnkoInternals.internalStartActivity(activity!!, cla, params)
}


fun ListView.setOnScrollBottomListener(scroll:OnScrollBottom){
    setOnScrollListener(
            object : AbsListView.OnScrollListener{
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    // 0 is SCROLL_STATE_IDLE, so the callback fires only when scrolling stops,
                    // never during the scroll. For example, with count 20 it fires when
                    // lastVisiblePosition is 19.
                    if (scrollState == 0 && view!=null && view.lastVisiblePosition == view.count - 1){
                        scroll.scroll()
                    }
                }
                override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                }

            }
    )

}
