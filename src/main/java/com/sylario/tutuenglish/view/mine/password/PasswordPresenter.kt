/*
 * Throttles SMS code sends per phone number using the last-send time stored in the app
 * preferences, keyed by the number itself. It either calls the SMS service or skips straight to
 * code entry.
 */
package com.sylario.tutuenglish.view.mine.password

import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.SmsSendReq

class PasswordPresenter : BasePresenter<PasswordContract.View>() {

    fun requestVerificationCode(req: SmsSendReq) {
        val phone = req.mobile
        // A value of 0 means no successful send has been recorded for this number.
        val phoneLastSendTime = TuTuApplication.prefs.getLong(phone, 0)
        if (phoneLastSendTime == 0L) {
            sendVerificationCode(req)
        } else {
            // Within 60 seconds of the last send, go straight to code entry without sending again
            if (System.currentTimeMillis() - phoneLastSendTime < 60000) {
                view?.openVerificationCode(phone)
            } else {
                sendVerificationCode(req)
            }
        }
    }

    private fun sendVerificationCode(req: SmsSendReq) {
        httpRequest(service.sendSmsCode(req), {
            view?.openVerificationCode(req.mobile)
            // The timestamp is saved only on success, so a failed send does not start the
            // 60-second window.
            TuTuApplication.prefs.edit().putLong(req.mobile, System.currentTimeMillis()).apply()
        }, {
            view?.showSendCodeError(it?.message)
        })
    }

}
