/*
 * Declares what the course detail screen must show: level course lists, purchase-page details and
 * a successful free claim.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.course.CourseLevel

/**
 * @des 课程详情
 **/
interface CourseDetailsContract {
    /**
     * The presenter passes a null level to showLevelCourses when the list comes from a part id
     * rather than from a chosen level.
     */
    interface View : IBaseView {
        /*展示课程等级*/
        fun showLevelCourses(level: CourseLevel?, courseList: List<Course>)
        /*课程详情*/
        fun showCourseDetail(detail: CourseDetail)
        /*免费领取成功*/
        fun showFreeCourseGot()
    }

}
