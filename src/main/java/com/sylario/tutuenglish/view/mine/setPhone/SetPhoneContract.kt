/*
 * Callback through which the presenter makes the screen open code verification.
 */
package com.sylario.tutuenglish.view.mine.setPhone

import com.sylario.tutuenglish.base.IBaseView

interface SetPhoneContract {

    interface View : IBaseView {

        fun openVerificationCode(mobile: String)
    }

}
