package com.sylario.tutuenglish.view.course.course

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.Bag
import com.sylario.tutuenglish.data.course.Banner
import com.sylario.tutuenglish.data.course.HomeCourseListItem
import com.sylario.tutuenglish.data.course.HomeElement
import com.sylario.tutuenglish.util.app.SPUtils

class CoursePresenter : BasePresenter<CourseContract.View>() {

    fun getBanner() {
        subscribe(service.getBanner()) {
            // Skipped when no view is attached; a null body throws.
            getView()?.showBanner(it!!)
        }
    }

    fun getCourse() {
        subscribe(service.getHomeElement()) {
            getView()?.showHomeElement(it!!)
        }
    }

    fun getCourseList(onSuccess: (List<HomeCourseListItem>) -> Unit) {
        subscribe(service.getCourseList()) {
            //存储是否解锁信息
            SPUtils.setSystemCourseState(it!!.first { it.type == 2 }.sysCourseUser!!)
            onSuccess(it)
        }
    }

    fun getNavigate(onSuccess: (List<Bag>) -> Unit) {
        subscribe(service.getNavigate()) {
            onSuccess(it!!)
        }
    }
}
