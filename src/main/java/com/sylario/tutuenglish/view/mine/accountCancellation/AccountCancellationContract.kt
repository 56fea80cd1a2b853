/*
 * Callbacks the cancellation presenter uses to report the SMS send result to its view.
 */
package com.sylario.tutuenglish.view.mine.accountCancellation

import com.sylario.tutuenglish.base.IBaseView

interface AccountCancellationContract {

    interface View : IBaseView {
        fun onCodeSent(phone: String)
        fun showSendCodeError(message: String?)
    }
}
