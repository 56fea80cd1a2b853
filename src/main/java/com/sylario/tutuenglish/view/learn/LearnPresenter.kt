/*
 * Presenter for the learning screen, in which each method issues one request through the inherited
 * httpRequest and passes the response to the attached view, if any. The course list is first
 * merged with the last-studied position stored in the local database.
 */
package com.sylario.tutuenglish.view.learn

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.database.entity.PartInfo
import com.sylario.tutuenglish.db.PartInfoDao

class LearnPresenter : BasePresenter<LearnContract.View>(), LearnContract.Presenter {

    override fun getAdvertisement(advertisement: String) {
        httpRequest(service.getAdvertisements(advertisement), {
            view?.showAdvertisements(it)
        })
    }

    fun getBanner(id: Int) {
        httpRequest(service.getClassBanner(id), {
            view?.showBookBanner(it)
        })
    }

    fun getLearnCourseList(bookId: Int) {
        httpRequest(service.getStudyUnits(bookId), {
            // Restore the last studied part/unit of this textbook from the local database
            val builder = DBHelper.getInstance().daoSession.partInfoDao.queryBuilder()
            builder.where(PartInfoDao.Properties.TextbookId.eq(it.textBookId))
            // Only the first matching row is read, and if no row exists the latestPart and
            // latestUnit values from the response stay unchanged.
            builder.limit(1)
            val list: List<PartInfo> = builder.list()
            if (list.isNotEmpty()) {
                it.latestPart = list[0].partId
                it.latestUnit = list[0].unitId
            }
            view?.showLearnUnitPart(it)
        })
    }
}
