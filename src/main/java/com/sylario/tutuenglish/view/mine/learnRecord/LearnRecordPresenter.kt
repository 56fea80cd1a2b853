/*
 * Sends each request through the base httpRequest and passes the non-null-asserted result to the
 * attached view, if any; page and pageSize go to the service unchanged.
 */
package com.sylario.tutuenglish.view.mine.learnRecord

import com.sylario.tutuenglish.base.BasePresenter

class LearnRecordPresenter:BasePresenter<LearnRecordContract.View>(){
    fun loadSummary(){
        httpRequest(service.getLearnRecordSummary(), {
            view?.showSummary(it!!)
        })
    }

    fun loadRecordList(page:Int,pageSize:Int){
        httpRequest(service.getLearnRecordList(page,pageSize), {
            view?.showRecordList(it!!)
        })
    }
}
