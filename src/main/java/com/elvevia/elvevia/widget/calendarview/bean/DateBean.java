package com.elvevia.elvevia.widget.calendarview.bean;

/**
 * One day of the calendar.
 */
public class DateBean {
    private final int[] solar;

    public DateBean(int[] solar) {
        this.solar = solar;
    }

    /**
     * Year, month (1-12) and day.
     */
    public int[] getSolar() {
        return solar;
    }
}
