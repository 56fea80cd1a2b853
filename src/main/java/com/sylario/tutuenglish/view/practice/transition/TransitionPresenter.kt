package com.sylario.tutuenglish.view.practice.transition

import com.sylario.tutuenglish.base.BasePresenter

/**
 * This presenter has no members. Its view type is Any, so it places no contract on the screen.
 */
class TransitionPresenter: BasePresenter<Any>(){

}
