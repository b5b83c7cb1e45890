/*
 * Lets the user pick a visit date on a CalendarView and returns it over EventBus. init sets the
 * calendar to open on the current month and keeps the month header in step with paging. A single
 * tap posts the chosen date as Content("date", ...) and finishes the screen. setListener is empty
 * because all listeners are registered in init.
 */
package com.elvevia.elvevia.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.calendarview.bean.DateBean
import com.elvevia.elvevia.widget.calendarview.listener.OnPagerChangeListener
import com.elvevia.elvevia.widget.calendarview.listener.OnSingleChooseListener
import com.elvevia.elvevia.widget.calendarview.utils.CalendarUtil
import com.elvevia.elvevia.widget.calendarview.weiget.CalendarView

import org.greenrobot.eventbus.EventBus

/**
 *上门选择日期
 */
class CalendarActivity : BaseActivity() {

    private var datestr = ""
    private val clickutils = ClickUtils()
    /**
     * Today's date as this code reads it: index 0 is the year, 1 the month, 2 the day.
     */
    private val cDate = CalendarUtil.getCurrentDate()
    override fun getLayout(): Int {
        return R.layout.calendar_activity
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("上门日期选择", "确定")
        // The right action button is hidden, so tapping a date is the only way to confirm.
        findViewById<TextView>(R.id.action_right).visibility = View.GONE
        findViewById<TextView>(R.id.calendars_titles).text = cDate[0].toString() + "年" + cDate[1].toString() + "月"
        // Dates are passed as dotted year.month.day strings. The range ends ten years ahead: 10 is
        // added to the year, and month and day stay the same.
        findViewById<CalendarView>(R.id.calendars).setStartEndDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2], (cDate[0] + 10).toString() + "." + cDate[1] + "." + cDate[2])
                .setInitDate(cDate[0].toString() + "." + cDate[1])
                .setSingleDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2])
                .setDisableStartEndDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2], "2800.12.30")
                .init()
        findViewById<CalendarView>(R.id.calendars).setOnPagerChangeListener(object : OnPagerChangeListener {
            override fun onPagerChanged(date: IntArray?) {
                // The header is rebuilt from the page's year and month each time the calendar
                // pages.
                findViewById<TextView>(R.id.calendars_titles).text = date!![0].toString() + "年" + date[1].toString() + "月"
            }

        })
        findViewById<CalendarView>(R.id.calendars).setOnSingleChooseListener(object : OnSingleChooseListener {
            override fun onSingleChoose(view: View?, dateBean: DateBean) {
                // Parts are joined with dashes and not zero-padded, so month 3, day 5 ends in
                // "-3-5".
                datestr = dateBean.solar[0].toString() + "-" + dateBean.solar[1] + "-" + dateBean.solar[2]
                EventBus.getDefault().post(Content("date", datestr))
                finish()
            }
        })
    }

    override fun setListener() {
    }

}
