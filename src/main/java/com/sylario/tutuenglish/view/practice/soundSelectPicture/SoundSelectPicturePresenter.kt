package com.sylario.tutuenglish.view.practice.soundSelectPicture

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * describe: 听音选图    presenter
 */
class SoundSelectPicturePresenter : BasePresenter<IBaseView>()
