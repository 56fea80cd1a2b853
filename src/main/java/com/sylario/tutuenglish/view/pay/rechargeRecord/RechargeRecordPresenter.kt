/*
 * Sends the paging request through httpRequest and passes the page it gets back to the attached
 * view, if one is attached.
 */
package com.sylario.tutuenglish.view.pay.rechargeRecord

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.RechargeRecordReq

class RechargeRecordPresenter : BasePresenter<RechargeRecordContract.View>() {
    fun getRechargeRecordList(rechargeRecordReq: RechargeRecordReq) {
        httpRequest(
            service.getRechargeRecords(rechargeRecordReq),
            {
                view?.showRecords(it!!)
            }
        )

    }
}
