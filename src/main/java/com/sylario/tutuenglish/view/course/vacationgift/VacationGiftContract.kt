/*
 * Defines the callbacks the presenter uses to hand the gift list, a finished unlock and a received
 * gift back to the screen.
 */
package com.sylario.tutuenglish.view.course.vacationgift

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.VacationCourse
import com.sylario.tutuenglish.data.course.VacationGiftResp

interface VacationGiftContract {
    interface View:IBaseView{
        fun showVacationGift(resp: VacationGiftResp)
        fun onCourseUnlocked(course: VacationCourse)
        fun onGiftOpened(course: VacationCourse)
    }
}
