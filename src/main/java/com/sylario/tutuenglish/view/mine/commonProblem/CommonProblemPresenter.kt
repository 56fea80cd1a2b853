package com.sylario.tutuenglish.view.mine.commonProblem

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Holds no logic. It exists so the activity can supply the presenter that BaseActivity requires.
 */
class CommonProblemPresenter: BasePresenter<Any>() {

}
