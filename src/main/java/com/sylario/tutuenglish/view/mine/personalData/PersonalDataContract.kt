/*
 * Declares the callbacks a personal-data screen receives from its presenter: avatar upload outcome
 * and profile update success.
 */
package com.sylario.tutuenglish.view.mine.personalData

import com.sylario.tutuenglish.base.IBaseView

interface PersonalDataContract {
    interface View : IBaseView {
        fun onUploadSuccess(headHttpUrl: String)

        fun onUploadFailed(message: String)

        fun onUpdateUserInfoSuccess()
    }
}
