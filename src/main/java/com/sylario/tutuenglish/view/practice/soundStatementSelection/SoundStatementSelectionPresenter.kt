package com.sylario.tutuenglish.view.practice.soundStatementSelection

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Takes IBaseView as its view type, so it is bound to no view contract.
 */
class SoundStatementSelectionPresenter : BasePresenter<IBaseView>()
