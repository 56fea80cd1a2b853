/*
 * Handles the buy tap like the type-one chooser action, but without restyling the buy bar. It
 * records a buy-click event before every order it opens. With several course pages, the first tap
 * only reveals the chooser and relabels the buttons. With one page, the order opens at once.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.util.app.CommonUtils

class TypeTwoBuyAction(private val activity: CourseDetailsActivity, private val detail: CourseDetail) {
    fun invokeSuspend() {
        if (detail.coursePages.size > 1) {
            // The first tap only reveals the course chooser; the next one places the order.
            if (activity.findViewById<FrameLayout>(R.id.chooseCourseLayout).visibility == View.GONE) {
                activity.findViewById<FrameLayout>(R.id.chooseCourseLayout).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.buy1).text = "去支付"
                activity.findViewById<TextView>(R.id.buy2).text = "去支付"
            } else {
                // The event is recorded only when an order is opened, never on the tap that merely
                // reveals the chooser.
                CommonUtils.instance.recordEvent(activity.activityContext, "ClassDetails_SysClass_SysBuyButton_Click")
                activity.openCourseOrder(false, detail.id, null, detail.coursePages[activity.selectedIndex])
            }
        } else {
            CommonUtils.instance.recordEvent(activity.activityContext, "ClassDetails_SysClass_SysBuyButton_Click")
            activity.openCourseOrder(false, detail.id, null, detail.coursePages[activity.selectedIndex])
        }
    }
}
