package com.sylario.tutuenglish.view.practice.bigCustomsPassFinish

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.practice.BigCustomsCompleteReq

class BigCustomsPassFinishPresenter : BasePresenter<BigCustomsPassFinishContract.View>() {
    /**
     * On success the view gets the returned map; on error it still gets showCommitSuccess, so the
     * screen moves on either way.
     */
    fun commitBigCustomsRecord(req: BigCustomsCompleteReq) {
        httpRequest(service.commitBigCustomsRecord(req), success = {
            view?.showRecordResult(it!!)
        }, error = {
            view?.showCommitSuccess()
        })
    }

    fun getBigCustomsPassData(partId: String) {
        httpRequest(service.getBigCustomsPassData(partId), success = {
            view?.showPassData(it!!)
        })
    }

    fun getCourseData(partId: String, bigCustoms: BigCustoms) {
        // levelId is sent as a string, and the same bigCustoms is passed back with the subjects.
        httpRequestGetResult(service.getBigCustomsSubjectList(partId, bigCustoms.levelId.toString()), success = {
            view?.showCourseData(it.data!!, bigCustoms)
        })
    }

    fun report(partId: String) {
        httpRequest(service.reportBigCustoms(partId), success = {
            view?.showComplete(it!!)
        })
    }
}
