/*
 * Converts between dates stored as int arrays of year, 1-based month and day and the dotted
 * strings CalendarView uses.
 */
package com.elvevia.elvevia.widget.calendarview.utils;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * Today as year, month (1-12) and day.
     */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the +1.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * "2019.5.20" to {2019, 5, 20}; "2019.5" to {2019, 5}.
     */
    public static int[] strToArray(String date) {
        String[] parts = date.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part must be an integer; an empty part, such as the one in "2019..5", makes
            // parseInt throw NumberFormatException.
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }
}
