/*
 * Fetches course data over HTTP and passes it to the attached view, treating a null response as
 * empty; if no view is attached, the safe calls drop the result. getCourseList loads the series
 * for showCourseTop. getCourseListUnitAndPart loads a textbook's units and pairs them with the
 * unit and part ids stored for that textbook in the local database.
 */
package com.sylario.tutuenglish.view.course.courselist

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.CourseListTop
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.db.PartInfoDao

class CourseListPresenter : BasePresenter<CourseListContract.View>() {

    fun getCourseList(type:Int,itemId:String) {
        httpRequest(service.getCourseSeries(type,itemId), { listTop:CourseListTop? ->
            if(listTop == null)
                view?.showEmpty()
            else
                view?.showCourseTop(listTop)
        })
    }

    fun getCourseListUnitAndPart(textbookId: Int) {
        httpRequest(service.getBookCourseList(textbookId), {units : List<CourseListUnitAndPart>? ->
            if(units == null){
                // A null unit list goes to the empty view and skips the database lookup.
                view?.showEmpty()
                return@httpRequest
            }

            // last stored part of this textbook, if any
            val query = DBHelper.getInstance().daoSession.partInfoDao.queryBuilder()
                .where(
                    PartInfoDao.Properties.TextbookId.eq(textbookId.toLong())
                ).limit(1)
            val list = query.list()
            if(list.isEmpty()){
                // Passing -1 for both ids tells showCourseList there is no stored position; a
                // stored row with missing ids also falls back to -1.
                view?.showCourseList(units!!,-1,-1)
            }else{
                val unitId = list[0].unitId ?: -1
                val partId = list[0].partId ?: -1
                view?.showCourseList(units!!,unitId,partId)
            }
        })
    }
}
