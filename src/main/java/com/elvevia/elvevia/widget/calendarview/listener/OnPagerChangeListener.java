/*
 * Single-method callback that receives an int array when a pager changes.
 */
package com.elvevia.elvevia.widget.calendarview.listener;

public interface OnPagerChangeListener
{
    void onPagerChanged(int[] date);
}
