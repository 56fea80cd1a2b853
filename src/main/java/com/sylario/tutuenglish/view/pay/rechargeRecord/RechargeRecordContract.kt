/*
 * Declares the callback that passes one page of recharge records back to the screen.
 */
package com.sylario.tutuenglish.view.pay.rechargeRecord

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.pay.Data
import com.sylario.tutuenglish.data.pay.PageHelper

interface RechargeRecordContract {
    interface View : IBaseView {
        fun showRecords(datas: PageHelper<Data>)
    }
}
