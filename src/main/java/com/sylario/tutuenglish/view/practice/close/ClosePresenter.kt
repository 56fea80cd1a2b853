/*
 * Empty presenter for CloseActivity; it adds no members of its own.
 */
package com.sylario.tutuenglish.view.practice.close

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class ClosePresenter : BasePresenter<IBaseView>()
