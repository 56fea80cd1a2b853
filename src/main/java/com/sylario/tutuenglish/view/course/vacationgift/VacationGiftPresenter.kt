/*
 * Wraps three service calls and passes each success to the attached view: loading the gift list,
 * receiving a course's gift and unlocking a course. The last two send the course's textbookIds
 * under the key textbookId. When no view is attached, results are dropped.
 */
package com.sylario.tutuenglish.view.course.vacationgift

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.VacationCourse

class VacationGiftPresenter: BasePresenter<VacationGiftContract.View>() {
    fun fetchSummerSpree() {
        httpRequest(service.getSummerSpreeGift(), {
            // The !! throws if a successful response has a null body.
            view?.showVacationGift(it!!)
        })
    }

    fun fetchGift(vocationCourse: VacationCourse) {
        httpRequest(service.receiveSummerSpree(mutableMapOf("textbookId" to vocationCourse.textbookIds)), {
            // Passes back the same course instance, so the view can find its row with indexOf.
            view?.onGiftOpened(vocationCourse)
        })
    }

    fun unlockSummerSpree(vocationCourse: VacationCourse) {
        httpRequest(service.unlockSummerSpree(mutableMapOf("textbookId" to vocationCourse.textbookIds)), {
            view?.onCourseUnlocked(vocationCourse)
        })
    }
}
