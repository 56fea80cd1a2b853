package com.sylario.tutuenglish.view.practice.makeSentenceBySortPicture

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Empty presenter; any requests come from BasePresenter alone.
 */
class MakeSentenceBySortPicturePresenter : BasePresenter<Any>()
