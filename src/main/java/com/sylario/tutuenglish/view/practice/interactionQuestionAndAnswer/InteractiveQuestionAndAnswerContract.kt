/*
 * Declares the view callbacks for an answer upload: loading, progress percent, success with the
 * storage key, and failure.
 */
package com.sylario.tutuenglish.view.practice.interactionQuestionAndAnswer

import com.sylario.tutuenglish.base.IBaseView

interface InteractiveQuestionAndAnswerContract {
    interface View : IBaseView {
        fun showUploadSuccess(key: String)
        fun showUploadFailed()
        fun showUploadProgress(percent: Double)
        fun showLoading()
    }
}
