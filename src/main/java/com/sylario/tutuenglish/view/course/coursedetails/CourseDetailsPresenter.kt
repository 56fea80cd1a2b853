package com.sylario.tutuenglish.view.course.coursedetails

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.CourseLevel

class CourseDetailsPresenter : BasePresenter<CourseDetailsContract.View>() {

    /*继续购买获取课程*/
    fun getContinueBuyCourseDetails(partId: String) {
        // The continue-buy list has no level, so null is passed. A null response body throws here.
        httpRequest(service.getContinueBuyCourses(partId), onNext = {
            view?.showLevelCourses(null, it!!)
        })
    }


    /*加载课程详情信息*/
    fun getCourseDetails(partId: String) {
        httpRequest(service.getCourseDetails(partId), onNext = {
            view?.showCourseDetail(it!!)
        })
    }
    /*加载课程等级列表*/
    fun getLevelCourse(level: CourseLevel) {
        // The requested level is handed back so the view knows which level the list belongs to.
        httpRequest(service.getLevelCourses(level.id.toString()), onNext = {
            view?.showLevelCourses(level, it!!)
        })
    }


}
