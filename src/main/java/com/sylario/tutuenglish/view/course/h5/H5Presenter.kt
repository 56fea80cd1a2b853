/*
 * Presenter with no members of its own, returned by H5Activity.getPresenter.
 */
package com.sylario.tutuenglish.view.course.h5

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.base.BasePresenter

class H5Presenter : BasePresenter<IBaseView>()
