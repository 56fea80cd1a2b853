/*
 * Requests advertisements for a slot key through httpRequest and passes successful results to the
 * view, skipping delivery when view is null.
 */
package com.sylario.tutuenglish.view.pay.payResult

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.Advertisement

class PayResultPresenter : BasePresenter<PayResultContract.View>() {

    fun getAdvertisement(advertisement: String) {
        httpRequest<List<Advertisement>>(service.getAdvertisements(advertisement), {
            view?.showAdvertisement(it as ArrayList<Advertisement>)
        })
    }

}
