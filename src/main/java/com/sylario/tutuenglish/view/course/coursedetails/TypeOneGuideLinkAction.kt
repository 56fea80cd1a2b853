/*
 * Opens the course detail's guide link through CommonUtils, passing a callback that finishes the
 * details activity.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.util.app.CommonUtils

class TypeOneGuideLinkAction(private val activity: CourseDetailsActivity, private val detail: CourseDetail) {
    fun invokeSuspend() {
        CommonUtils.instance.navigateToUrl(detail.guideLink, activity.activityContext) {
            activity.finish()
        }
    }
}
