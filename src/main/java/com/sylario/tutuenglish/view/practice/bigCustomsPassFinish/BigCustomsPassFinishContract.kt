/*
 * Callbacks that the finish-screen presenter uses to hand it the completion result, the outcome of
 * the commit, the pass data and the subjects for a level.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPassFinish

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.course.BigCustomsResp
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.Subject

interface BigCustomsPassFinishContract {
    interface View : IBaseView {
        fun showComplete(complete: PracticeComplete)
        fun showCommitSuccess()
        /**
         * Gets the map returned by a successful commit; a failed commit calls showCommitSuccess
         * instead.
         */
        fun showRecordResult(pair: Map<String,String>)
        fun showPassData(resp: BigCustomsResp)
        fun showCourseData(subjects: List<Subject>, bigCustoms: BigCustoms)
    }
}
