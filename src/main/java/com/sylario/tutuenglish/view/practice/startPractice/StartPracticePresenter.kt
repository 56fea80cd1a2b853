/*
 * Requests the messages for one practice id and, in the success callback, makes sure a local
 * part-info row for the returned textbook carries this practice id before handing the returned
 * data to the attached view. result.partInfo and result.data must be non-null.
 */
package com.sylario.tutuenglish.view.practice.startPractice

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.db.PartInfoDao

class StartPracticePresenter: BasePresenter<StartPracticeContract.View>(){
    fun fetchPractice(practiceId: String){
        httpRequestGetResult(service.getGameMessages(practiceId),{
            result ->
            LogUtils.d("查询id ${practiceId} ")
            LogUtils.d("查询返回 ${result} ")

            //本地部分表添加unitId字段
            val queryBuilder = DBHelper.getInstance().daoSession.partInfoDao.queryBuilder()
            queryBuilder.where(PartInfoDao.Properties.TextbookId.eq(result.partInfo!!.textbookId))
            queryBuilder.limit(1)
            val list = queryBuilder.list()
            // When no row exists for this textbook, the server's part info is stored with partId
            // set to the practice id. practiceId must parse as a Long, or toLong throws.
            if (list.isEmpty()){
                DBHelper.getInstance().daoSession.partInfoDao.insert(result.partInfo!!.apply {
                    partId = practiceId.toLong()
                })
            }else{
                LogUtils.d("查询结果："+GsonUtils.toJson(list))
                val update = list[0].apply {
                    unitId = result.partInfo!!.unitId
                    partId = practiceId.toLong()
                }
                DBHelper.getInstance().daoSession.partInfoDao.update(update)
            }

            view?.showPractice(result.data!!)
        })
    }
}
