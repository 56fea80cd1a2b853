package com.sylario.tutuenglish.view.course.buycourse

import com.sylario.tutuenglish.base.BasePresenter

class BuyCoursePresenter : BasePresenter<BuyCourseContract.View>() {

    fun getBuyCourse() {
        httpRequest(getService().getBuyCourseList(), {
            // If getView() is null the result is dropped; otherwise a null result throws through
            // !!.
            getView()?.showCourses(it!!)
        })
    }
}
