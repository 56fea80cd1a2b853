package com.sylario.tutuenglish.view.practice.judgePractice

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Untyped view; adds nothing beyond what BasePresenter provides.
 */
class JudgePracticePresenter : BasePresenter<Any>() {
}
