package com.sylario.tutuenglish.view.practice.lookAnimation

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Untyped view and no requests of its own.
 */
class LookAnimationPresenter : BasePresenter<Any>()
