/*
 * Handles the buy tap on a course detail. With more than one course page, the first tap reveals
 * the chooser and restyles the buy bar. A later tap, made while the chooser is visible, opens the
 * order for the page at the activity's selectedIndex. With a single page, the order opens at once.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.CourseDetail

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class TypeOneChooseCourseAction(private val activity: CourseDetailsActivity, private val detail: CourseDetail) {
    fun invokeSuspend() {
        if (detail.coursePages.size > 1) {
            // The first tap only reveals the course chooser; the next one places the order.
            if (activity.findViewById<FrameLayout>(R.id.chooseCourseLayout).visibility == View.GONE) {
                activity.findViewById<FrameLayout>(R.id.chooseCourseLayout).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.buy4).text = "去支付"
                activity.findViewById<TextView>(R.id.buy2).text = "去支付"
                activity.findViewById<LinearLayout>(R.id.buy3).backgroundColor = Color.parseColor("#FF9D03")
                activity.findViewById<TextView>(R.id.price).textColor = Color.WHITE
                activity.findViewById<TextView>(R.id.buy4).textColor = Color.WHITE
            } else {
                activity.openCourseOrder(false, detail.id, null, detail.coursePages[activity.selectedIndex])
            }
        } else {
            // selectedIndex must lie within coursePages, or this lookup throws
            // IndexOutOfBoundsException.
            activity.openCourseOrder(false, detail.id, null, detail.coursePages[activity.selectedIndex])
        }
    }
}
