package com.sylario.tutuenglish.view.practice.judgePractice

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Plain IBaseView view; adds nothing beyond what BasePresenter provides.
 */
class JudgePracticePresenter : BasePresenter<IBaseView>() {
}
