/*
 * Wraps the primary-school textbook requests: textbook versions, the books in a version, binding
 * the chosen version and book, a book's course list and its ad slots. Each method builds a request
 * from service, hands it to httpRequest and passes the unwrapped result to the caller's onSuccess.
 * getCourseList also reads the local part-info table, so the caller learns which unit and part
 * were stored for this book, or -1 for both when no row exists.
 */
package com.sylario.tutuenglish.view.primarySchool

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.db.PartInfoDao

class PrimarySchoolPresenter : BasePresenter<IBaseView>() {

    // 获取教材版本列表
    fun getBookOne(onSuccess: (List<PrimarySchoolBook>) -> Unit) {
        val observable = service.getBookVersion()
        httpRequest(observable, onSuccess = {
            onSuccess(it!!.bookVersions)
        })
    }

    // 获取教材列表
    fun getBookTwo(bookVersionId: Int, onSuccess: (List<PrimarySchoolBook>) -> Unit) {
        val observable = service.getBookList(bookVersionId)
        httpRequest(observable, onSuccess = {
            onSuccess(it!!.bookVersions)
        })
    }

    // 绑定教材
    fun bindBook(bookVersionId: Long, learningBookId: Long, onSuccess: () -> Unit) {
        // Both ids go into the request map as strings.
        val observable = service.updateLearningBook(
            mutableMapOf(
                "bookVersionId" to bookVersionId.toString(),
                "learningBookId" to learningBookId.toString()
            )
        )
        httpRequest(observable, onSuccess = {
            onSuccess()
        })
    }

    // 获取教材课程列表
    fun getCourseList(bookId: Long, onSuccess: (List<CourseListUnitAndPart>, unitId: Long, partId: Long) -> Unit) {
        val observable = service.getBookCourseList(bookId.toInt())
        httpRequest(observable, onSuccess = { courseList ->
            //查询数据库 该教材的课时记录
            val builder = DBHelper.getInstance().daoSession.partInfoDao.queryBuilder()
            builder.where(PartInfoDao.Properties.TextbookId.eq(bookId))
            builder.limit(1) //取第一个
            val partInfoList = builder.list()
            LogUtils.d("查询数据： ${GsonUtils.toJson(partInfoList)}")
            if (partInfoList.isEmpty()) {
                // There is no stored record for this book, so both unit and part are reported as
                // -1.
                onSuccess(courseList!!, -1, -1L)
            } else {
                val partInfo = partInfoList[0]
                // A stored row whose unitId or partId is null also reports that value as -1.
                onSuccess(courseList!!, partInfo?.unitId ?: -1L, partInfo?.partId ?: -1L)
            }
        })
    }

    // 获取广告位展示列表
    fun getAdvertisement(onSuccess: (List<Advertisement>) -> Unit) {
        val observable = service.getAdvertisements("school_book")
        httpRequest(observable, onSuccess = { onSuccess(it as ArrayList<Advertisement>) })
    }

}
