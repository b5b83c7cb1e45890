package com.elvevia.elvevia.widget.calendarview.listener;

import android.view.View;

import com.elvevia.elvevia.widget.calendarview.bean.DateBean;

/**
 * Called on each tap in multi-select mode, whether the date is added or removed.
 */
public interface OnMultiChooseListener {
    /**
     * 多选回调
     * @param selectedView 选择后选中的View
     * @param date 选择后，选中的日期
     * @param isAdd 是否是加入点击日期集合中，如果true:是增加;false:移除
     */
    void onMultiChoose(View selectedView, DateBean date, boolean isAdd);
}
