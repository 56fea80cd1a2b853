package com.sylario.tutuenglish.view.practice.makeSentenceByListenAndSelectPicture

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Typed on IBaseView, so no view callbacks are exposed.
 */
class MakeSentenceByListenAndSelectPicturePresenter : BasePresenter<IBaseView>()
