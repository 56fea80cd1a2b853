/*
 * Callbacks the password presenter uses to open code entry or report a failed send.
 */
package com.sylario.tutuenglish.view.mine.password

import com.sylario.tutuenglish.base.IBaseView

interface PasswordContract {
    interface View : IBaseView {
        fun showSendCodeError(message: String?)
        fun openVerificationCode(phone: String)
    }
}
