package com.sylario.tutuenglish.view.course.buycourse

import com.sylario.tutuenglish.base.BasePresenter

class BuyCoursePresenter : BasePresenter<BuyCourseContract.View>() {

    fun getBuyCourse() {
        httpRequest(service.getUserCourses(), {
            // If view is null the result is dropped; otherwise a null result throws through
            // !!.
            view?.showCourses(it!!)
        })
    }
}
