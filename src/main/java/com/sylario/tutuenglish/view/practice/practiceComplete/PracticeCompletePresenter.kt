/*
 * Submits a finished practice and forwards the server's PracticeComplete result, or a failure, to
 * the view. It also records a punch-card entry separately.
 */
package com.sylario.tutuenglish.view.practice.practiceComplete

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.practice.PracticeCompleteReq

class PracticeCompletePresenter : BasePresenter<PracticeCompleteContract.View>() {

    fun getPracticeComplete(practiceCompleteReq: PracticeCompleteReq) {
        httpRequest(service.commitPractice(practiceCompleteReq), {
            view?.showPracticeComplete(it!!)
        }, {
            view?.showLoadFailed()
        })
    }

    fun recordPunch(partId : String, type : Int) {
        // The type is sent as its decimal string, so 2 becomes "2", because the map holds only
        // strings.
        val params : MutableMap<String, String> = mutableMapOf("partId" to partId, "type" to "$type")
        httpRequest(service.punchCard(params), {})
    }

}
