/*
 * Handles a click on the exchange confirmation's confirm button. It logs an event, disables the
 * button, then asks the fragment's presenter to redeem the code for the selected course, using the
 * set-meal call for types 3 and 4 and the single-course call otherwise. On success the confirm
 * dialog closes and CoursePayResultActivity opens with isSuccess true and the course list; on
 * failure the button is re-enabled.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import android.widget.Button
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.pay.coursePayResult.CoursePayResultActivity
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.internals.AnkoInternals

class ConfirmExchangeAction(val confirmButton: Button, val fragment: MyFragment
                            , val type: Int,
                            val flag: Boolean,
                            private val list: List<String>,
code:String
                            ) {

    private val code = code

    // Click handler run inside the coroutine scope of the confirm button
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        CommonUtils.instance.recordEvent(fragment.mContext,"ClassExchange_ExchangePopup_Button_View");
        // Disabled before the request so repeated taps cannot send the same code twice; each
        // failure callback turns it back on.
        confirmButton.isEnabled = false
        when {
            type == 3 || type == 4 -> //是否可以兑换，课程判重
                fragment.createPresenter()!!
                        .bindSetMealExchangeCourse(code, fragment.exchangeQuestion, fragment.selectedCourse!!,  {
                            fragment.confirmDialog?.dismiss()
                            AnkoInternals.internalStartActivity(fragment.requireActivity(), CoursePayResultActivity::class.java,
                                    arrayOf("isSuccess" to true,"courseList" to it))
                        },  {
                            confirmButton.isEnabled = true
                            it?.let {
                                // Only code -999 is treated as a repeated-course case: its data is
                                // cast to a list of strings and passed with the code to
                                // showCourseRepeatDialog, while any other error shows its message
                                // as a toast.
                                if (it.code == -999) {
                                    fragment.confirmDialog?.dismiss()
                                    fragment.showCourseRepeatDialog(code, it.data!! as List<String>)
                                } else
                                    fragment.showToast(it.message)
                            }

                        })

            else -> fragment.createPresenter()!!
                    .bindExchangeCourse(code, fragment.exchangeQuestion, fragment.selectedCourse!!,  {
                        fragment.confirmDialog?.dismiss()
                        AnkoInternals.internalStartActivity(fragment.requireActivity(), CoursePayResultActivity::class.java,
                                arrayOf("isSuccess" to true,"courseList" to arrayListOf(it)))
                    },  {
                        confirmButton.isEnabled = true
                        it?.let {
                            fragment.showToast(it)
                        }}
                    )
        }
    }
}
