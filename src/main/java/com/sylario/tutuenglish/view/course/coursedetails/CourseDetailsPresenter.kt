/*
 * Fetches course data for the course detail screen. Each method starts one request through
 * httpRequest and, on success, hands the result to the matching view method.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.CourseLevel

class CourseDetailsPresenter : BasePresenter<CourseDetailsContract.View>() {

    /*继续购买获取课程*/
    fun getContinueBuyCourseDetails(partId: String) {
        // No level applies on this path, so null is passed. The !! throws if the result is null,
        // and the view call is skipped when view is null.
        httpRequest(service.getPackageCourses(partId), onSuccess = {
            view?.showLevelCourses(null, it!!)
        })
    }


    /*加载课程详情信息*/
    fun getCourseDetails(partId: String) {
        httpRequest(service.getBuyPageDetail(partId), onSuccess = {
            view?.showCourseDetail(it!!)
        })
    }
    /*加载课程等级列表*/
    fun getLevelCourse(level: CourseLevel) {
        // The level's numeric id is sent as a string. The same level object is passed back, so the
        // view knows which level the list belongs to.
        httpRequest(service.getPackageCourseList(level.id.toString()), onSuccess = {
            view?.showLevelCourses(level, it!!)
        })
    }

    /*免费领取*/
    fun getFreeGetCourse(courseId: Int) {
        // Only the success signal is forwarded, and the result value is not read.
        httpRequest(service.getFreeCourse(courseId.toString()), onSuccess = {
            view?.showFreeCourseGot()
        })
    }
}
