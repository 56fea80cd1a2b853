package com.sylario.tutuenglish.view.practice.soundSpell

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Typed with Any and adds nothing to BasePresenter.
 */
class SoundSpellPresenter : BasePresenter<Any>()
