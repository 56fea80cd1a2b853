/*
 * Screen where the user types a six-digit SMS code for the mobile number passed in the intent, for
 * one of four flows chosen by the "type" extra: 1 quick login, 2 change password, 3 bind phone, 4
 * forgot password. When six digits are entered, it asks the presenter to check them. The presenter
 * then calls back onLoginSuccess or onVerifySuccess, which route onward and close the phone, login
 * and verification screens. A countdown on tv_tips blocks resending: it starts at 60 seconds after
 * a successful send, or when the screen opens, from the saved send time for that number.
 */
package com.sylario.tutuenglish.view.mine.verificationCode

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.SmsCheckReq
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.sylario.tutuenglish.view.mine.setPassword.SetPasswordActivity
import com.sylario.tutuenglish.view.mine.setPhone.SetPhoneActivity
import com.githang.statusbar.StatusBarCompat
import com.melririx.customview.VerificationCodeView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verification_code.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class VerificationCodeActivity : BaseActivity<VerificationCodeContract.View,VerificationCodePresenter>() , VerificationCodeContract.View {

    private lateinit var mMobile: String
    /**
     * Flow selector read from the intent in initData, defaulting to 1; it is also sent with both
     * SMS requests.
     */
    private var type: Int = 0

    override fun onLoginSuccess() {// 登录成功
        val userInfo = SPUtils.getUserInfo()
        // firstIn equal to 1, in the user info the presenter saved just before this callback,
        // sends the user to set a password with type 5 instead of to the main screen.
        if (userInfo.firstIn != null && userInfo.firstIn == 1) { //首次登录  跳转设置密码页面
            startActivity<SetPasswordActivity>("type" to 5)
        } else {
            startActivity<MainActivity>()
        }
        // Closing these three screens ends the login flow, so Back does not return to it.
        ActivityManager.finishActivity(SetPhoneActivity::class.java)
        ActivityManager.finishActivity(LoginActivity::class.java)
        ActivityManager.finishActivity(VerificationCodeActivity::class.java)
    }

    private var countdownDisposable: Disposable? = null

    override fun onSendCodeSuccess() {
        ToastUtils.showShort("发送成功")
        startCountdown(60)
    }

    override fun onVerifySuccess() {
        // Type 1 never arrives here because the presenter reports it through onLoginSuccess;
        // values other than 2, 3 and 4 do nothing.
        when (type) {
            2 -> {
                navigateToSetPassword(2)
            }

            3 -> {
                onBindPhoneSuccess()
            }

            4 -> {
                navigateToSetPassword(4)
            }
        }
    }

    private fun onBindPhoneSuccess() {
        ToastUtils.showShort("手机号绑定成功")
        SPUtils.getUserInfo().let { user ->
            user.mobile = mMobile
            SPUtils.setUserInfo(user)
            if (user.hasSetPassword) { //未设置密码
                startActivity<SetPasswordActivity>("type" to 5)
            }
        }
        ActivityManager.finishActivity(SetPhoneActivity::class.java)
        ActivityManager.finishActivity(LoginActivity::class.java)
        ActivityManager.finishActivity(VerificationCodeActivity::class.java)
    }

    private fun navigateToSetPassword(type: Int) {
        startActivity<SetPasswordActivity>("type" to type)
        ActivityManager.finishActivity(SetPhoneActivity::class.java)
        ActivityManager.finishActivity(LoginActivity::class.java)
        ActivityManager.finishActivity(VerificationCodeActivity::class.java)
    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown(totalSeconds: Int) {
        tv_tips.isEnabled = false
        tv_tips.setTextColor(
            ContextCompat.getColor(
                activityContext,
                R.color.textColorSubTitle
            )
        )
        tv_tips.text = "${totalSeconds}秒后重新获取"

        // Emits the numbers 1 to totalSeconds, one per second, with the first after one second.
        // With 60, the observer's count runs 59, 58 … 0, so the label changes on each tick and is
        // re-enabled on the last one.
        Observable.intervalRange(
            1,
            totalSeconds.toLong(),
            1,
            1,
            TimeUnit.SECONDS
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                var count = totalSeconds

                override fun onSubscribe(d: Disposable) {
                    // Kept so that onComplete and onDestroy can stop the ticks.
                    countdownDisposable = d
                }

                override fun onNext(t: Any) {
                    count--
                    if (tv_tips != null) {
                        tv_tips.text = "${count}秒后重新获取"
                        if (count == 0) {
                            tv_tips.setTextColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.textColorPrimary
                                )
                            )
                            tv_tips.isEnabled = true
                            tv_tips.text = "重新获取验证码"
                        }
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    disposeCountdown()
                }
            })
    }

    private fun disposeCountdown() {
        countdownDisposable?.dispose()
    }

    /**
     * Stops the countdown before teardown so that no later tick updates the label.
     */
    override fun onDestroy() {
        disposeCountdown()
        super.onDestroy()
    }



    private val presenter: VerificationCodePresenter = VerificationCodePresenter()
    override fun getPresenter() = presenter

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_code
    }

    override fun initData() {
        type = intent.getIntExtra("type", 1)
        val type1 = when (type) {
            1 -> "快捷登陆"
            2 -> "修改密码"
            3 -> "绑定手机号"
            4 -> "忘记密码"
            else -> ""
        }
        CommonUtils.recordEventWithData(activityContext, "Login_Code_Page_View", mapOf("type" to type1))


        // Throws if the intent has no mobile extra; the tips text, the countdown lookup and both
        // requests use this number.
        mMobile = intent.getStringExtra("mobile")!!


        // 提示文字
        tv_input_verification_code_tips.text = String.format("%s%s", getString(R.string.send_code_tips), mMobile)
        // 倒计时校验
        presenter.checkCountdown(mMobile) { startTimestamp ->
            val elapsed = (System.currentTimeMillis() - startTimestamp) / 1000
            // Resumes the rest of a recent wait: a code sent 20 seconds ago gives 60 - 20 = 40
            // seconds.
            startCountdown(60 - elapsed.toInt())
        }
    }

    override fun initListeners() {
        vcv.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                val inputContent = vcv.getInputContent()
                // Only a complete six-digit entry is checked; the code goes to the server as an
                // Int, together with the number and the flow type.
                if (inputContent.length == 6) {
                    val smsCheckReq = SmsCheckReq(inputContent.toInt(), mMobile, type)
                    logMessage("验证码满足6位")
                    presenter.smsCheck(smsCheckReq)
                } else {
                    logMessage("验证码不满足6位")
                }
            }

            override fun deleteContent() {

            }
        })


        // 重新获取验证码
        tv_tips.onClick {
            // Clears the old entry before a new code is requested; the countdown restarts only
            // when the presenter reports that the send succeeded.
            vcv.clearInputContent()
            val smsSendReq = SmsSendReq(mMobile, type)
            presenter.smsSend(smsSendReq)
        }

        // 返回
        title_bar.leftTv.onClick {
            finish()
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
        //弹出键盘
        vcv.postDelayed({
            KeyboardUtils.showSoftInput(vcv.getEditText())
        }, 500)

    }
}
