/*
 * Callbacks through which SetPasswordPresenter reports set-password results and a completed
 * password change.
 */
package com.sylario.tutuenglish.view.mine.setPassword

import com.sylario.tutuenglish.base.IBaseView

interface SetPasswordContract {
    interface View : IBaseView {
        fun onPasswordSetSuccess()
        fun onPasswordSetFailed()
        fun onPasswordChanged()
    }
}
