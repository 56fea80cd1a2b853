/*
 * Updates the stored system-course state by requesting the home course list and saving the
 * sysCourseUser of its first entry with type 2.
 */
package com.sylario.tutuenglish.view.pay.coursePayResult

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.util.app.SPUtils

class CoursePayResultPresenter: BasePresenter<IBaseView>() {
    fun refreshSystemCourse() {
        httpRequest(service.getHomeCourseList(), {resList ->
            SPUtils.setSystemCourseState(resList!!.first { it.type == 2 }.sysCourseUser!!)
        })
    }

}
