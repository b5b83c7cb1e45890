/*
 * A ViewPager whose adapter builds each month page on demand from its position: position 0 is the
 * start month, and the page count is the number of months from start to end, both included. The
 * setters only store parsed arrays. init() reads startDate and endDate, so setStartEndDate must
 * come before it, and it jumps to initDate without animation. Each page is a vertical LinearLayout
 * of TextView cells. Enabled day cells call choose, which moves the orange circle from the
 * previous selectedView to the tapped cell and updates singleDate. Page changes report the shown
 * year and month to OnPagerChangeListener.
 */
package com.elvevia.elvevia.widget.calendarview.weiget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevia.elvevia.widget.calendarview.bean.DateBean;
import com.elvevia.elvevia.widget.calendarview.listener.OnPagerChangeListener;
import com.elvevia.elvevia.widget.calendarview.listener.OnSingleChooseListener;
import com.elvevia.elvevia.widget.calendarview.utils.CalendarUtil;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Month calendar, one page a month from the start to the end month of setStartEndDate, with a
 * weekday row (Sunday first) and six week rows. Days outside setDisableStartEndDate's range are
 * grey and cannot be chosen; tapping another day marks it and calls the OnSingleChooseListener.
 * Dates are written "y.M.d". Call init() after the setters.
 */
public class CalendarView extends ViewPager {
    /**
     * Sunday-first column labels, matching the DAY_OF_WEEK - 1 offset in monthView.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int CELL_DP = 40;
    private int[] startDate;
    private int[] endDate;
    private int[] initDate;
    /**
     * The chosen day as {y, M, d}; monthView compares each day with it, so a page the adapter
     * rebuilds shows the mark again.
     */
    private int[] singleDate;
    /**
     * Either bound may be null, which leaves that side open in isEnabled.
     */
    private int[] disableStart;
    private int[] disableEnd;
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;
    /**
     * The cell that currently has the circle; choose clears it before marking a new one.
     */
    private TextView selectedView;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView setStartEndDate(String start, String end) {
        startDate = CalendarUtil.strToArray(start);
        endDate = CalendarUtil.strToArray(end);
        return this;
    }

    /**
     * The month ("y.M") shown first.
     */
    public CalendarView setInitDate(String date) {
        initDate = CalendarUtil.strToArray(date);
        return this;
    }

    /**
     * The day marked as chosen at the start.
     */
    public CalendarView setSingleDate(String date) {
        singleDate = CalendarUtil.strToArray(date);
        return this;
    }

    /**
     * Only the days from start to end can be chosen.
     */
    public CalendarView setDisableStartEndDate(String start, String end) {
        disableStart = CalendarUtil.strToArray(start);
        disableEnd = CalendarUtil.strToArray(end);
        return this;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener pagerChangeListener) {
        this.pagerChangeListener = pagerChangeListener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener singleChooseListener) {
        this.singleChooseListener = singleChooseListener;
    }

    public void init() {
        // Months from start to end, both included. Example: 2019.11 to 2020.2 gives 1*12 + 2 - 11
        // + 1 = 4 pages. Only the year and month parts are read, so a day in these strings is
        // ignored.
        final int count = (endDate[0] - startDate[0]) * 12 + endDate[1] - startDate[1] + 1;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are not reused: each call builds a new month view, and destroyItem only
                // removes it.
                View month = monthView(position);
                container.addView(month);
                return month;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    // The listener receives {year, month} for the new page, with a 1-based month.
                    pagerChangeListener.onPagerChanged(positionToMonth(position));
                }
            }
        });
        if (initDate != null) {
            // Page index of initDate counted from the start month. Example: start 2019.11 and
            // initial month 2020.2 give index 3. ViewPager clamps an index outside the pages to
            // the first or last one.
            setCurrentItem((initDate[0] - startDate[0]) * 12 + initDate[1] - startDate[1], false);
        }
    }

    public void lastMonth() {
        // On the first or last page, ViewPager keeps the index in range, so the call does not move
        // the pager.
        setCurrentItem(getCurrentItem() - 1);
    }

    public void nextMonth() {
        setCurrentItem(getCurrentItem() + 1);
    }

    /**
     * Always the weekday row plus six week rows high, unless the layout fixes the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height that is wrapped or unspecified is replaced by seven cell heights (the weekday
        // row plus six weeks), because a ViewPager does not size itself to its pages. A fixed
        // layout height is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(7 * cellHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int cellHeight() {
        // 40 dp in pixels, truncated; density 2.75 gives 110.
        return (int) (CELL_DP * getResources().getDisplayMetrics().density);
    }

    private int[] positionToMonth(int position) {
        // Counts months from January of the start year, then splits them into a year and a 1-based
        // month. Example: start 2019.11 and position 3 give months = 10 + 3 = 13, which is {2020,
        // 2}.
        int months = startDate[1] - 1 + position;
        return new int[]{startDate[0] + months / 12, months % 12 + 1};
    }

    private View monthView(int position) {
        int[] month = positionToMonth(position);
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        for (String week : WEEK) {
            TextView cell = cell(context, header);
            cell.setText(week);
            cell.setTextColor(0xFF999999);
        }
        page.addView(header);
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so the calendar holds exactly the first of the
        // month at midnight.
        calendar.clear();
        calendar.set(month[0], month[1] - 1, 1);
        // 0 for Sunday through 6 for Saturday: the number of blank cells before day 1 in the first
        // row.
        int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                // Example: in a month that starts on Wednesday, firstWeekday is 3, so row 0 column
                // 3 is day 1 and column 0 is -2, a blank cell. Six rows give 42 cells, which
                // covers a 31-day month that starts on Saturday (6 + 31 = 37).
                int day = row * 7 + column - firstWeekday + 1;
                // The cell is added before the range check, so blank cells still keep their column
                // and the row's height.
                TextView cell = cell(context, week);
                if (day < 1 || day > days) {
                    continue;
                }
                final int[] date = {month[0], month[1], day};
                cell.setText(String.valueOf(day));
                // Only enabled days get a click listener; disabled days are drawn grey and ignore
                // taps.
                if (isEnabled(date)) {
                    cell.setTextColor(0xFF333333);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choose((TextView) v, date);
                        }
                    });
                } else {
                    cell.setTextColor(0xFFCCCCCC);
                }
                // Arrays.equals is false while singleDate is null or has fewer than three parts,
                // so in those cases no cell is marked.
                if (Arrays.equals(date, singleDate)) {
                    mark(cell);
                }
            }
            page.addView(week);
        }
        return page;
    }

    private TextView cell(Context context, LinearLayout row) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(15);
        row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight(), 1));
        return cell;
    }

    private boolean isEnabled(int[] date) {
        int key = key(date);
        // Dates are compared as yyyyMMdd numbers, so numeric order follows the calendar; for
        // example 2020.3.5 becomes 20200305. Each bound needs three parts, because key reads
        // date[2].
        return (disableStart == null || key >= key(disableStart)) && (disableEnd == null || key <= key(disableEnd));
    }

    private static int key(int[] date) {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    private void choose(TextView cell, int[] date) {
        if (selectedView != null) {
            // Clears the previous circle and restores the dark day colour before the new cell is
            // marked.
            selectedView.setBackground(null);
            selectedView.setTextColor(0xFF333333);
        }
        // Kept so that pages rebuilt later mark this day again.
        singleDate = date;
        mark(cell);
        if (singleChooseListener != null) {
            // The same array is held by singleDate, the DateBean and the cell's click listener, so
            // changing getSolar()'s result changes the chosen date too.
            singleChooseListener.onSingleChoose(cell, new DateBean(date));
        }
    }

    private void mark(TextView cell) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFFF8800);
        cell.setBackground(circle);
        cell.setTextColor(0xFFFFFFFF);
        // Every mark moves selectedView, including marks made while pages are built, so the most
        // recently built page showing the chosen day owns it.
        selectedView = cell;
    }
}
