/*
 * Dismisses the fragment's course-repeat dialog, doing nothing when none exists.
 */
package com.sylario.tutuenglish.view.mine.my

class CourseRepeatDialogDismissAction(private val fragment: MyFragment) {

    fun invoke() {
        fragment.courseRepeatDialog?.dismiss()
    }
}
