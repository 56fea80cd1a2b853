/*
 * Loads home-screen data with httpRequest on the inherited service, pushing banner and home
 * content to the view and passing the course list and quick navigation to caller callbacks.
 * Results are dropped when no view is attached.
 */
package com.sylario.tutuenglish.view.course.course

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.Bag
import com.sylario.tutuenglish.data.course.Banner
import com.sylario.tutuenglish.data.course.HomeCourseListItem
import com.sylario.tutuenglish.data.course.HomeElement
import com.sylario.tutuenglish.util.app.SPUtils

class CoursePresenter : BasePresenter<CourseContract.View>() {

    fun getBanner() {
        httpRequest(service.getHomeBanner(), {
            view?.showBanner(it!!)
        })
    }

    fun getCourse() {
        httpRequest(service.getHomeContentList(), {
            view?.showHomeElement(it!!)
        })
    }

    fun getCourseList(onSuccess: (List<HomeCourseListItem>) -> Unit) {
        httpRequest(service.getHomeCourseList(), {
            //存储是否解锁信息
            SPUtils.setSystemCourseState(it!!.first { it.type == 2 }.sysCourseUser!!)
            onSuccess(it)
        })
    }

    fun getNavigate(onSuccess: (List<Bag>) -> Unit) {
        httpRequest(service.getQuickNav(), {
            onSuccess(it!!)
        })
    }
}
