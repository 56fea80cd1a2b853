package com.sylario.tutuenglish.view.practice.soundSpell

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Typed with IBaseView and adds nothing to BasePresenter.
 */
class SoundSpellPresenter : BasePresenter<IBaseView>()
