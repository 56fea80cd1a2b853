package com.sylario.tutuenglish.view.practice.makeSentenceByListenAndSelectPicture

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Typed on Any, so no view callbacks are exposed.
 */
class MakeSentenceByListenAndSelectPicturePresenter : BasePresenter<Any>()
