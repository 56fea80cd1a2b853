/*
 * Typed on IBaseView and declares no requests or callbacks of its own.
 */
package com.sylario.tutuenglish.view.practice.makeSentenceBySortPicture

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class MakeSentenceBySortPicturePresenter : BasePresenter<IBaseView>()
