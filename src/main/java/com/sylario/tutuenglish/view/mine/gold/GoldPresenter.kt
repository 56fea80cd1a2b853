/*
 * Fetches the coin count and the coin summary through the shared service and passes each result to
 * the view, if a view is attached.
 */
package com.sylario.tutuenglish.view.mine.gold

import com.sylario.tutuenglish.base.BasePresenter

class GoldPresenter: BasePresenter<GoldContract.View>() {

    fun getGold() {
        httpRequest(service.getCoinCount(), { view?.showTime(it!!.toInt()) })
    }

    fun getGoldSummary() {
        httpRequest(service.getCoinSummary(), { view?.showSummary(it!!) })
    }

}
