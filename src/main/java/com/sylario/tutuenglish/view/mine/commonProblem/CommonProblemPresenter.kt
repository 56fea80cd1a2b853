/*
 * Presenter for the FAQ screen with no behaviour of its own.
 */
package com.sylario.tutuenglish.view.mine.commonProblem

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class CommonProblemPresenter: BasePresenter<IBaseView>() {

}
