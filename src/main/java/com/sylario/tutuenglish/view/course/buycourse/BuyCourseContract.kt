/*
 * Defines the view callback through which the presenter delivers loaded courses.
 */
package com.sylario.tutuenglish.view.course.buycourse

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Course

interface BuyCourseContract {
    interface View : IBaseView {
        fun showCourses(list:List<Course>)
    }
}
