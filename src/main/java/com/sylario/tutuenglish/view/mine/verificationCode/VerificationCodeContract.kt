/*
 * Callbacks the presenter uses to tell the verification screen that a send, check or login
 * succeeded.
 */
package com.sylario.tutuenglish.view.mine.verificationCode

import com.sylario.tutuenglish.base.IBaseView

interface VerificationCodeContract {
    interface View: IBaseView{
        fun onSendCodeSuccess()
        fun onVerifySuccess()
        fun onLoginSuccess()
    }
}
