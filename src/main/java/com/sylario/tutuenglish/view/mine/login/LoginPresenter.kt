/*
 * Drives login for the view by throttling SMS code requests and running password or third-party
 * login requests through httpRequest. Code throttling keys a send timestamp by mobile number in
 * TuTuApplication.prefs; sendVerificationCode writes it and requestVerificationCode reads it. Both
 * login paths store the token, a tutuId string and the user info, then call afterLogin before
 * notifying the view.
 */
package com.sylario.tutuenglish.view.mine.login

import com.sylario.common_library.utils.SharedPreferencesUtils
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.data.mine.ThirdLoginReq
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.util.app.SPUtils

class LoginPresenter :
    BasePresenter<LoginContract.View>() {



    /**
     * 请求发送验证码验证码
     *
     */
    fun requestVerificationCode(req: SmsSendReq) {
        val cacheTime = TuTuApplication.prefs.getLong(req.mobile, 0)
        // A stored value of 0 is the default for a number with no recorded send, so the first
        // request for a mobile always reaches the server.
        if (cacheTime == 0L) {
            sendVerificationCode(req)
            return
        }
        val curTime = System.currentTimeMillis()
        // Within 60000 ms of the last successful send no request is made and the view is simply
        // told the code was sent. For example, a retry 30000 ms later only reopens the code step,
        // while one at 61000 ms sends again.
        if (curTime - cacheTime < 60000) {
            view?.onCodeSent(req.mobile)
        } else {
            sendVerificationCode(req)
        }
    }

    /**
     * 账号登录
     */
    fun login(loginByPwdReq: LoginByPwdReq, onError: (String?) -> Unit) {
        httpRequest(service.loginByPassword(loginByPwdReq), { userInfo: UserInfo? ->
            SPUtils.setToken(userInfo!!.token)
            // The stored tutuId is tutuNumber after toInt, turned back into a string.
            SharedPreferencesUtils.putString("tutuId", userInfo.tutuNumber.toInt().toString())
            SPUtils.setUserInfo(userInfo)
            afterLogin()
            view?.onLoginSuccess()
        }, { result: Result<UserInfo>? ->
            onError(result?.message)
        })
    }

    /**
     * 第三方登录
     */
    fun loginByThird(req: ThirdLoginReq) {
        httpRequest(service.loginByThirdParty(req), { userInfo: UserInfo? ->
            SPUtils.setToken(userInfo!!.token)
            SharedPreferencesUtils.putString("tutuId", userInfo.tutuNumber.toInt().toString())
            SPUtils.setUserInfo(userInfo)
            afterLogin()
            view?.onThirdLoginSuccess(
                req.thirdType
            )
        })
    }

    fun sendVerificationCode(phone: SmsSendReq) {
        httpRequest(service.sendSmsCode(phone), { _: String? ->
            view?.onCodeSent(phone.mobile)
            // The timestamp is written only in the success callback, so a failed send does not
            // start the one-minute wait.
            TuTuApplication.prefs.edit().putLong(phone.mobile, System.currentTimeMillis())
                .apply()
        }, { result: Result<String>? ->
            view?.showSendCodeError(result?.message)
        })
    }

    /**
     * Runs after a successful login; currently does nothing.
     */
    private fun afterLogin() {}
}
