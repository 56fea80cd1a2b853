package com.sylario.tutuenglish.view.practice.lookAnimation

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Plain IBaseView view and no requests of its own.
 */
class LookAnimationPresenter : BasePresenter<IBaseView>()
