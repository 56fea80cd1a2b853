/*
 * Submits an exchange of the set-meal code for a course the user already has, using the fragment's
 * stored exchange answer and selected course. On success it closes the course-repeat dialog and
 * opens the pay-result screen with the returned course list.
 */
package com.sylario.tutuenglish.view.mine.my

import android.widget.Button
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.view.pay.coursePayResult.CoursePayResultActivity
import org.jetbrains.anko.startActivity

class CourseRepeatConfirmAction(
    private val confirm: Button,
    private val fragment: MyFragment,
    private val courses: List<Course>,
    private val name: String,
) {
    fun invoke() {
        // The button is disabled for the duration of the request, and only the error path turns it
        // back on, so a failed request can be retried.
        confirm.isEnabled = false
        fragment.createPresenter()!!.bindSetMealExchangeCourse(
            name,
            fragment.exchangeQuestion,
            fragment.selectedCourse!!,
            onSuccess = {
                fragment.courseRepeatDialog?.dismiss()
                fragment.requireActivity().startActivity<CoursePayResultActivity>(
                    "isSuccess" to true,
                    "courseList" to it,
                )
            },
            onError = {
                confirm.isEnabled = true
                it?.let { fragment.showToast(it.message) }
            },
            true,
        )
    }
}
