package com.sylario.tutuenglish.view.practice.close

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Presenter with no view type and no requests of its own.
 */
class ClosePresenter : BasePresenter<Any>()
