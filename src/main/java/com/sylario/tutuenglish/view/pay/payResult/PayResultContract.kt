/*
 * Declares the callback the presenter uses to return advertisements to the pay result screen.
 */
package com.sylario.tutuenglish.view.pay.payResult

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Advertisement

interface PayResultContract {
    interface View : IBaseView {
        fun showAdvertisement(advertisements: ArrayList<Advertisement>)
    }
}
