/*
 * Sends the feedback request via httpRequest and, on success, calls onFeedbackSuccess on the
 * attached view if present.
 */
package com.sylario.tutuenglish.view.mine.feedback

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.FeedBackReq

class FeedBackPresenter :BasePresenter<FeedBackContract.View>(){
    fun feedBack(req: FeedBackReq) {
        httpRequest(service.submitFeedback(req), {
            view?.onFeedbackSuccess()
        })
    }

}
