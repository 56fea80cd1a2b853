/*
 * Opens the exchange-level dialog seeded with the current selection. The picked course is stored
 * as the fragment's selected course, the confirm dialog's list is refilled with what that choice
 * covers, and confirm is enabled.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.adapter.mine.ExchangeCourseAdapter

class ExchangeConfirmCourseAction(
    private val title: TextView,
    private val txt: TextView,
    private val rv: RecyclerView,
    private val confirm: Button,
    private val fragment: MyFragment,
    private val position: Int,
    private val showTitle: Boolean,
) {
    fun invoke() {
        fragment.showExchangeLevelDialog(position, fragment.selectedCourse) {
            fragment.selectedCourse = it
            if (showTitle) {
                title.visibility = View.GONE
                txt.text = "您已自主选择课程:"
            }
            // Positions 1 and 2 list only the picked course. Any other position lists the book
            // sets of the first presenter begin entry whose start book id equals the picked
            // course's id, and `first` throws if no entry matches.
            rv.adapter = ExchangeCourseAdapter(
                if (position == 1 || position == 2) {
                    listOf(fragment.selectedCourse!!)
                } else {
                    fragment.createPresenter()!!.beginsCourseList.first { begin ->
                        begin.startBookId == fragment.selectedCourse!!.id
                    }.bookSets
                },
                fragment.currentCourse == fragment.selectedCourse
            )
            confirm.isEnabled = true
        }
    }
}
