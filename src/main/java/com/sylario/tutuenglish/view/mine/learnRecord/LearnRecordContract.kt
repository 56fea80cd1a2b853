/*
 * Callbacks the presenter uses to hand the activity its summary and one page of learning records,
 * built on IBaseView.
 */
package com.sylario.tutuenglish.view.mine.learnRecord

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.mine.LearnRecordSummaryResp
import com.sylario.tutuenglish.data.pay.PageHelper

interface LearnRecordContract {
    interface View: IBaseView{
        fun showSummary(data:LearnRecordSummaryResp)
        fun showRecordList(data: PageHelper<LearnRecordListResp>)
    }


}
