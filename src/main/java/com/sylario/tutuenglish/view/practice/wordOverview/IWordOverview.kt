package com.sylario.tutuenglish.view.practice.wordOverview

import com.sylario.tutuenglish.base.IBaseView

/**
 * The view type of WordOverviewPresenter.
 */
interface IWordOverview : IBaseView
