package com.elvevia.elvevia.widget.calendarview.listener;

import android.view.View;

import com.elvevia.elvevia.widget.calendarview.bean.DateBean;

/**
 * Single-select callback; it receives only the chosen cell's View and its date.
 */
public interface OnSingleChooseListener {
    /**
     * 单选回调
     * @param view 选中的 View
     * @param date 选中的 时间
     */
    void onSingleChoose(View view, DateBean date);
}
