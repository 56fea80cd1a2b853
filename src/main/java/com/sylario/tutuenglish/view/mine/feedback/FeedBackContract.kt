/*
 * Declares the callback the presenter uses to report successful feedback submission.
 */
package com.sylario.tutuenglish.view.mine.feedback

import com.sylario.tutuenglish.base.IBaseView

interface FeedBackContract {
    interface View : IBaseView{
        fun onFeedbackSuccess()
    }
}
