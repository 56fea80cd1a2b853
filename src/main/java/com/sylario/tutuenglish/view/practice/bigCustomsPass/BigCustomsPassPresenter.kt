/*
 * Loads a level pass for a part, records the part's unit and part id in the local database under
 * its textbook, and then hands the response to the view. It can also load the questions for one
 * level and report the part as finished. Each method makes one request, and the view gets data
 * only from its success callback.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPass

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.database.entity.PartInfo
import com.sylario.tutuenglish.db.PartInfoDao

class BigCustomsPassPresenter : BasePresenter<BigCustomsPassContract.View>() {
    fun getBigCustomsPassData(partId: String) {
            httpRequest(service.getBigCustoms(partId), onSuccess = {
                DBHelper.getInstance().daoSession.partInfoDao.run {
                    // Fetches at most one saved row with this textbook id; `it!!` throws if the
                    // response body is null.
                    val infos = queryBuilder()
                            .where(PartInfoDao.Properties.TextbookId.eq(it!!.part.textbookId))
                            .limit(1)
                            .list()
                    if (infos.isEmpty()) {
                        // partId.toLong() throws NumberFormatException for a non-numeric id,
                        // before anything is inserted.
                        DBHelper.getInstance().daoSession.partInfoDao.insert(PartInfo(it.part.textbookId, it.part.unitId, partId.toLong()))
                    } else {
                        // Inside this run, `it` is still the HTTP response, because run only
                        // rebinds `this`.
                        infos[0].run {
                            this.unitId = it.part.unitId
                            this.partId = partId.toLong()
                            update(this)
                        }
                    }
                }
                view?.showBigCustoms(it)
            })
    }

    fun getCourseData(partId: String,bigCustoms: BigCustoms) {
        // The level id goes out as a string, and bigCustoms is passed along to the view so that it
        // knows which level the subjects belong to.
        httpRequestGetResult(service.loadGame(partId, bigCustoms.levelId.toString()), onSuccess = {
            view?.showSubjects(it.data!!,bigCustoms)
        })
    }

    fun report(partId: String) {
        httpRequest(service.reportLevel(partId), onSuccess = {
            view?.showPracticeComplete(it!!)
        })
    }
}
