package com.sylario.tutuenglish.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import com.sylario.tutuenglish.R
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A date picker between [startDate] and [endDate] ("yyyy-MM-dd HH:mm", anything after the minutes is
 * ignored) that sits in [anchor] with a 下一步 button; the button hands the chosen day to the handler
 * as "yyyy-MM-dd HH:mm" at 00:00. The picker stays in [anchor], so a day can be chosen again.
 */
class TimeSelector(private val context: Context, private val handler: ResultHandler, startDate: String,
                   endDate: String, private val anchor: View) {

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
        val picker = DatePicker(context, null, 0, android.R.style.Widget_DatePicker).apply {
            calendarViewShown = false
            minDate = start.time
            maxDate = end.time
            updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }
        val next = Button(context).apply {
            setText(R.string.account_next)
            setOnClickListener {
                val chosen = Calendar.getInstance().apply {
                    clear()
                    set(picker.year, picker.month, picker.dayOfMonth, 0, 0)
                }
                this@TimeSelector.handler.handle(format().format(chosen.time))
            }
        }
        (anchor as ViewGroup).run {
            removeAllViews()
            addView(picker)
            addView(next)
        }
    }

    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    private fun parse(time: String?): Date? = time?.let { format().parse(it, ParsePosition(0)) }
}
