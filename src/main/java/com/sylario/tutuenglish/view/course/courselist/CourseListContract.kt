/*
 * Defines the calls the presenter makes on the screen: the series with its textbooks, a textbook's
 * units with stored unit and part ids, or an empty state.
 */
package com.sylario.tutuenglish.view.course.courselist

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.CourseListTop
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart

interface CourseListContract {
    interface View : IBaseView {
        fun showCourseTop(listTop: CourseListTop?)
        fun showCourseList(unitAndParts: List<CourseListUnitAndPart>, unitId: Long, partId: Long)
        fun showEmpty()
    }
}
