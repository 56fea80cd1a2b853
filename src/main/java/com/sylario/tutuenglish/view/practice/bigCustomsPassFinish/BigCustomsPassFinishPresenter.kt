/*
 * Drives the finish screen of a level pass. Each method sends one request, for the part or for one
 * level, and passes the unwrapped response body to the matching view callback. Unlike the pass
 * presenter, it saves nothing to the local database. A null body, or null data in loadGame's
 * result, throws inside the success callback.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPassFinish

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.practice.BigCustomsCompleteReq

class BigCustomsPassFinishPresenter : BasePresenter<BigCustomsPassFinishContract.View>() {
    /**
     * On success the view gets the returned map; on error it gets showCommitSuccess, which offers a
     * retry.
     */
    fun commitBigCustomsRecord(req: BigCustomsCompleteReq) {
        httpRequest(service.commitBigCustoms(req), onSuccess = {
            view?.showRecordResult(it!!)
        }, onFailure = {
            view?.showCommitSuccess()
        })
    }

    fun getBigCustomsPassData(partId: String) {
        httpRequest(service.getBigCustoms(partId), onSuccess = {
            view?.showPassData(it!!)
        })
    }

    fun getCourseData(partId: String, bigCustoms: BigCustoms) {
        // The level id is sent as a string; the bigCustoms argument goes back to the view
        // unchanged next to the loaded subjects.
        httpRequestGetResult(service.loadGame(partId, bigCustoms.levelId.toString()), onSuccess = {
            view?.showCourseData(it.data!!, bigCustoms)
        })
    }

    fun report(partId: String) {
        httpRequest(service.reportLevel(partId), onSuccess = {
            view?.showComplete(it!!)
        })
    }
}
