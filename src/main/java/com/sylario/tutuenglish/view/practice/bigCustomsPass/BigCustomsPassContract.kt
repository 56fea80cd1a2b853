/*
 * Lists the callbacks the presenter calls on the view, one for each result it loads: the level
 * list of a part, the subjects of one level, and a finished report.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPass

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.course.BigCustomsResp
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.Subject

interface BigCustomsPassContract {
    interface View : IBaseView {
        fun showSubjects(data: List<Subject>, bigCustoms: BigCustoms)
        fun showBigCustoms(data: BigCustomsResp)
        fun showPracticeComplete(practiceComplete: PracticeComplete)
    }
}
