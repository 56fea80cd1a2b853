package com.sylario.tutuenglish.view.practice.transition

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * This presenter has no members. Its view type is IBaseView, so it places no contract on the screen.
 */
class TransitionPresenter: BasePresenter<IBaseView>(){

}
