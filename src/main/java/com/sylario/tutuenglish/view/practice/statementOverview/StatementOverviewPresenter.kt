package com.sylario.tutuenglish.view.practice.statementOverview

import com.sylario.tutuenglish.base.BasePresenter

/**
 * This presenter has no members. Its view type is Any, so it places no contract on the screen.
 */
class StatementOverviewPresenter: BasePresenter<Any>(){

}
