package com.elvevia.elvevia.widget.calendarview.listener;

import android.view.View;
import android.widget.TextView;

import com.elvevia.elvevia.widget.calendarview.bean.DateBean;

/**
 * 自定义日期View
 */

public interface CalendarViewAdapter {

    /**
     * 自定义日期View，每个日期格子显示的样式由用户自定，兼容单选和多选
     * @param convertView 每一个格子的View
     * @param bean 每一个格子显示的具体的数据
     */
    TextView[] convertView(View convertView, DateBean bean);
}
