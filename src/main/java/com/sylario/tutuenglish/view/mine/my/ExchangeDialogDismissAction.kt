/*
 * Closes the fragment's exchange dialog when it holds one, and does nothing when it is null.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import kotlinx.coroutines.CoroutineScope

class ExchangeDialogDismissAction(val fragment: MyFragment) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        fragment.exchangeDialog?.dismiss()
    }
}
