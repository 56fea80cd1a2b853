/*
 * Sends the SMS code request through httpRequest and reports success or failure to the attached
 * view, if one is set.
 */
package com.sylario.tutuenglish.view.mine.accountCancellation

import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.SmsSendReq

class AccountCancellationPresenter : BasePresenter<AccountCancellationContract.View>(){

    fun sendVerificationCode(phone: SmsSendReq) {
        httpRequest(service.sendSmsCode(phone), {
            view?.onCodeSent(phone.mobile)
            // On success, it also stores the send time in milliseconds in app preferences, keyed
            // by the mobile number itself.
            TuTuApplication.prefs.edit()
                .putLong(phone.mobile, System.currentTimeMillis()).apply()
        }, {
            view?.showSendCodeError(it?.message)
        })
    }

    fun submitVerifyCode(mobile: String) {
    }
}
