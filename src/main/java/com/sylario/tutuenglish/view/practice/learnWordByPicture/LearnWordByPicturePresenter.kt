/*
 * Adds nothing to BasePresenter, and its view is a plain IBaseView.
 */
package com.sylario.tutuenglish.view.practice.learnWordByPicture

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class LearnWordByPicturePresenter : BasePresenter<IBaseView>()
