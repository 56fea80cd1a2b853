package com.sylario.tutuenglish.view.practice.lookPictureChooseSound

import com.sylario.tutuenglish.base.BasePresenter

/**
 * No methods; only BasePresenter behaviour applies to this screen.
 */
class LookPictureChooseSoundPresenter : BasePresenter<Any>()
