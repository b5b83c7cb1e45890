/*
 * Wraps a plain Dialog that holds a DatePicker and a 24-hour TimePicker, both looked up in init
 * from custom_date_picker_view. The constructor parses startDate and endDate with the shared
 * format to bound the date picker. show(date) parses its argument the same way to preset both
 * pickers, and the OK button turns the pickers back into text before dismissing. setIsLoop walks
 * the picker views down to their NumberPicker columns. A string that does not match the pattern
 * makes parse throw ParseException.
 */
package com.elvevia.elvevia.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker

import com.elvevia.elvevia.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date and time picker dialog limited to startDate..endDate ("yyyy-MM-dd HH:mm"); "确定" hands
 * the choice to the handler in the same format.
 */
class CustomDatePicker(context: Context, private val handler: ResultHandler, startDate: String, endDate: String) {
    /**
     * Used for parsing in the constructor and in show(); the OK handler builds its output
     * separately with String.format, using the same field layout.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val dialog = Dialog(context)
    private val datePicker: DatePicker
    private val timePicker: TimePicker

    interface ResultHandler {
        fun handle(time: String)
    }

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_date_picker_view)
        datePicker = dialog.findViewById(R.id.custom_date_picker_date)
        timePicker = dialog.findViewById(R.id.custom_date_picker_time)
        timePicker.setIs24HourView(true)
        // Only the date is bounded: the times in startDate and endDate end up in the millisecond
        // limits, but the time picker itself has no limits.
        datePicker.minDate = format.parse(startDate).time
        datePicker.maxDate = format.parse(endDate).time
        dialog.findViewById<TextView>(R.id.custom_date_picker_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.custom_date_picker_ok).setOnClickListener {
            // DatePicker months start at 0, hence the +1. Example: 5 March 2020 at 9:05 has month
            // 2 and gives "2020-03-05 09:05".
            handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datePicker.year,
                datePicker.month + 1, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute))
            dialog.dismiss()
        }
    }

    /**
     * Shows or hides the hour and minute columns.
     */
    fun showSpecificTime(show: Boolean) {
        // When the time columns are hidden, the handler still receives a time: whatever the time
        // picker holds from show() or from its default.
        timePicker.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Whether the columns wrap around at their ends.
     */
    fun setIsLoop(isLoop: Boolean) {
        setWrap(datePicker, isLoop)
        setWrap(timePicker, isLoop)
    }

    /**
     * Recurses because the date and time columns are NumberPicker children nested inside the
     * picker views; views of any other type are left alone.
     */
    private fun setWrap(view: View, isLoop: Boolean) {
        if (view is NumberPicker) {
            view.wrapSelectorWheel = isLoop
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setWrap(view.getChildAt(i), isLoop)
            }
        }
    }

    /**
     * Opens the dialog at date ("yyyy-MM-dd HH:mm").
     */
    fun show(date: String) {
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(date)
        // Calendar.MONTH also starts at 0, so it goes to updateDate unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // HOUR_OF_DAY runs 0 to 23, which matches the 24-hour view set in init.
        timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = calendar.get(Calendar.MINUTE)
        dialog.show()
    }
}
