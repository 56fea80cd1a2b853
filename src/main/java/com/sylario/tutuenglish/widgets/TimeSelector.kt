package com.sylario.tutuenglish.widgets

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A date picker between [startDate] and [endDate] ("yyyy-MM-dd HH:mm", anything after the minutes is
 * ignored) that hands the chosen day to the handler as "yyyy-MM-dd HH:mm" at 00:00. [anchor] is the
 * view it is opened from; the picker is a dialog and needs no position.
 */
class TimeSelector(private val context: Context, private val handler: ResultHandler, startDate: String,
                   endDate: String, @Suppress("UNUSED_PARAMETER") anchor: View) {

    fun interface ResultHandler {
        fun handle(time: String)
    }

    private val start = parse(startDate) ?: Date(0)
    private val end = parse(endDate) ?: Date()
    private var selected = end

    /** The day the picker opens on; text that isn't a time leaves it unchanged. */
    fun setSelectedTime(time: String) {
        parse(time)?.let { selected = it }
    }

    fun show() {
        val calendar = Calendar.getInstance().apply { time = selected }
        DatePickerDialog(context, { _, year, month, day ->
            val chosen = Calendar.getInstance().apply {
                clear()
                set(year, month, day, 0, 0)
            }
            handler.handle(format().format(chosen.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            datePicker.minDate = start.time
            datePicker.maxDate = end.time
        }.show()
    }

    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    private fun parse(time: String?): Date? = time?.let { format().parse(it, ParsePosition(0)) }
}
