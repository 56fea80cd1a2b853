/*
 * View callbacks the login presenter invokes for sent codes, send errors, and password or
 * third-party login success.
 */
package com.sylario.tutuenglish.view.mine.login

import com.sylario.tutuenglish.base.IBaseView

interface LoginContract {

    interface View : IBaseView {

        fun onCodeSent(mobile: String)
        fun showSendCodeError(msg: String?)
        fun onLoginSuccess()
        fun onThirdLoginSuccess(thirdType: Int)
    }

}
