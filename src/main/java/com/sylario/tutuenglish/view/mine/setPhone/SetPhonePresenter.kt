/*
 * Throttles SMS code requests per phone number, using a send time stored in the app preferences
 * under the number itself. After a recent send, it skips the network call and the view goes
 * straight to verification.
 */
package com.sylario.tutuenglish.view.mine.setPhone

import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.SmsSendReq

class SetPhonePresenter : BasePresenter<SetPhoneContract.View>() {

    fun sendSmsIfAllowed(body: SmsSendReq) {
        val lastSendTimestamp = TuTuApplication.prefs.getLong(body.mobile, 0)
        when {
            lastSendTimestamp==0L ->
                doSendSms(body)

            System.currentTimeMillis() - lastSendTimestamp < 60000 ->
                // 一分钟内已向该号码发送过验证码，直接进入验证页面
                view?.openVerificationCode(body.mobile)


            else ->
                doSendSms(body)
        }
    }


    /**
     * The time is saved only in the httpRequest callback, so the next throttle check is measured
     * from that moment.
     */
    fun doSendSms(body: SmsSendReq) {
        httpRequest(service.sendSmsCode(body), {
            view?.openVerificationCode(body.mobile)
            TuTuApplication.prefs.edit().putLong(body.mobile, System.currentTimeMillis()).apply()
        })
    }
}
