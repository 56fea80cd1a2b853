/*
 * Presenter with no members of its own, returned by TestHistoryActivity.getPresenter.
 */
package com.sylario.tutuenglish.view.course.testhistory

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

class TestHistoryPresenter : BasePresenter<IBaseView>()
