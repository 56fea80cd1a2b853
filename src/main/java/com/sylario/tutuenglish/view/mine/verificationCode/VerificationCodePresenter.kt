/*
 * Presenter for the verification screen: it sends and checks SMS codes through httpRequest and
 * reports each success to the view. The send time for each mobile number is saved in
 * TuTuApplication.prefs under the number itself. checkCountdown reads that time back, or 0 if none
 * is saved, so a reopened screen can resume the wait.
 */
package com.sylario.tutuenglish.view.mine.verificationCode

import com.sylario.common_library.utils.SharedPreferencesUtils
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.SmsCheckReq
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils

class VerificationCodePresenter: BasePresenter<VerificationCodeContract.View>() {

    fun checkCountdown(phone: String,callback: (Long)->Unit) {
        callback(TuTuApplication.prefs.getLong(phone,0L))
    }

    fun smsCheck(req: SmsCheckReq) {
        httpRequest(service.checkSmsCode(req), {
            CommonUtils.recordEvent(getContext()!!,"Login_Code_Success_Count")
            // Types 1 and 4 save the returned token, user ID and user info before calling the
            // view, because onLoginSuccess reads the saved info; other types only report success.
            if (req.type ==1){ // 登录成功
                //保存TOKEN
                SPUtils.setToken(it!!.token)
                //保存用户ID
                SharedPreferencesUtils.putString("tutuId", it.tutuNumber.toString())
                //保存用户信息
                SPUtils.setUserInfo(it)
                release()
                view?.onLoginSuccess()
            }else if(req.type ==4){ // 忘记密码
                //保存TOKEN
                SPUtils.setToken(it!!.token)
                //保存用户ID
                SharedPreferencesUtils.putString("tutuId", it.tutuNumber.toString())
                //保存用户信息
                SPUtils.setUserInfo(it)
                view?.onVerifySuccess()
            }else{
                view?.onVerifySuccess()
            }
        })
    }

    fun smsSend(phone: SmsSendReq) {
        httpRequest(service.sendSmsCode(phone), {
            view?.onSendCodeSuccess()
            // Records the send time for this number, which checkCountdown reads when the screen
            // next opens.
            TuTuApplication.prefs.edit().putLong(phone.mobile,System.currentTimeMillis()).apply()
        })
    }

    private fun release() {
    }
}
