/*
 * Presenter for the IWordOverview view, with no behaviour of its own beyond BasePresenter.
 */
package com.sylario.tutuenglish.view.practice.wordOverview

import com.sylario.tutuenglish.base.BasePresenter

class WordOverviewPresenter : BasePresenter<IWordOverview>(){

}
