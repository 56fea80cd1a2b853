package com.sylario.tutuenglish.view.practice.learnWordByPicture

import com.sylario.tutuenglish.base.BasePresenter

/**
 * No view contract; relies entirely on BasePresenter behaviour.
 */
class LearnWordByPicturePresenter : BasePresenter<Any>()
