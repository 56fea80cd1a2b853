/*
 * Dismisses the fragment's confirm dialog, doing nothing when none exists.
 */
package com.sylario.tutuenglish.view.mine.my

class ExchangeConfirmDismissAction(private val fragment: MyFragment) {

    fun invoke() {
        fragment.confirmDialog?.dismiss()
    }
}
