/*
 * Shows the exchange-code question dialog, seeded with the previous answer. When it completes, the
 * open confirm dialog is replaced by a new one built for the course matching the answer.
 */
package com.sylario.tutuenglish.view.mine.my

import com.sylario.tutuenglish.dialog.ExchangeCodeQuestionDialog

class ExchangeConfirmQuestionAction(
    private val fragment: MyFragment,
    private val position: Int,
    private val name: String,
) {
    fun invoke() {
        // The answer is saved on the fragment before the lookup. If findCourse gives null, the new
        // dialog receives an empty course list.
        ExchangeCodeQuestionDialog.show(
            fragment.mContext,
            fragment.createPresenter()!!.isNew,
            fragment.exchangeQuestion,
            next = {
                fragment.confirmDialog?.dismiss()
                fragment.exchangeQuestion = it
                fragment.currentCourse = fragment.createPresenter()!!.findCourse(position, it)
                fragment.showExchangeConfirmDialog(
                    name,
                    position,
                    listOf(fragment.currentCourse).filterNotNull(),
                    true
                )
            }
        )
    }
}
