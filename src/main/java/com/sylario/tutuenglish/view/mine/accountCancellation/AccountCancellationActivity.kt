/*
 * Lets the user request an SMS verification code for a phone number and enter it to confirm
 * account cancellation. A btn_sms tap goes to the presenter, which calls back onCodeSent or
 * showSendCodeError. The first success starts a 60-second countdown held in countDownUtils, and
 * canSendSms stays false until that countdown reaches zero. The confirm button is enabled only
 * while both fields hold non-blank text.
 */
package com.sylario.tutuenglish.view.mine.accountCancellation

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.util.CountDownUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.sdk27.coroutines.onClick

class AccountCancellationActivity : BaseActivity<AccountCancellationContract.View, AccountCancellationPresenter>(), AccountCancellationContract.View {
    private val presenter = AccountCancellationPresenter()
    override fun getPresenter() = presenter
    override fun getLayoutId() = R.layout.activity_account_cancellation
    /**
     * Counts down a second at a time on the main thread; at 0 a code can be asked for again.
     */
    private var countDownUtils: CountDownUtils? = object : CountDownUtils() {
        // Ticks run on the main thread, so writing canSendSms from them does not race with click
        // handlers.
        private val handler = Handler(Looper.getMainLooper())
        private var left = 0
        private val tick = object : Runnable {
            override fun run() {
                // Pre-decrement: with left = 60, the tick after one second leaves 59 and reposts.
                // The sixtieth tick brings it to 0, about 60 seconds after the start, and reopens
                // sending.
                if (--left > 0) handler.postDelayed(this, 1000) else canSendSms = true
            }
        }

        // Delegates to setDuration, so either call starts or restarts the countdown.
        override fun countDown(duration: Int, listener: ICountDownListener) = setDuration(duration)

        override fun setDuration(duration: Int) {
            left = duration
            setRunning(true)
        }

        override fun setRunning(running: Boolean) {
            // Removing the pending tick first keeps a restart from leaving two tick chains that
            // would each decrement left.
            handler.removeCallbacks(tick)
            if (running) handler.postDelayed(tick, 1000)
        }
    }

    var phone = ""
    var verifyCode = ""
    /**
     * Only the first successful send starts the countdown and relabels the button.
     */
    private var isFirstSend = true
    private var canSendSms = true
    private val countDownSeconds = 60

    // 开始倒计时
    private fun startCountDown() {
        // Blocks further btn_sms sends until the countdown ends.
        canSendSms = false
        countDownUtils?.countDown(countDownSeconds, object : CountDownUtils.ICountDownListener {})
    }

    // 停止倒计时
    private fun stopCountDown() {
        countDownUtils?.setRunning(false)
    }

    override fun initListeners() {
        // When stored user info has a mobile number, it pre-fills the phone field and moves the
        // cursor to its end.
        val info = SPUtils.getUserInfo()
        if (info != null) {
            val num = info.mobile
            if (!StringUtils.isEmpty(num)) {
                findViewById<EditText>(R.id.et_phone).setText(num)
                findViewById<EditText>(R.id.et_phone).setSelection(num.length)
            }
        }
    }

    override fun initData() {

        findViewById<TitleBar>(R.id.title_bar).leftTv.onClick {
            finish()
        }

        // 获取验证码
        findViewById<Button>(R.id.btn_sms).setOnClickListener {
            if (canSendSms) {
                // A blank phone skips the request, but focus still moves to the code field.
                if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isNotBlank()) {
                    phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                    presenter.sendVerificationCode(SmsSendReq(findViewById<EditText>(R.id.et_phone).text.toString().trim(), 3))
                }
                findViewById<EditText>(R.id.et_verify).requestFocus()
            }
        }

        // 验证验证码
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            verifyCode = findViewById<EditText>(R.id.et_verify).text.toString().trim()
            presenter.submitVerifyCode(verifyCode)
        }

        // 手机号码变化监听
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // 不实现
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 不实现
            }

            override fun afterTextChanged(s: Editable) {
                // Each watcher also checks the other field, so the button is enabled only when
                // both trimmed values are non-blank.
                findViewById<Button>(R.id.btn_confirm).isEnabled =
                        (findViewById<EditText>(R.id.et_verify).text.toString().trim().isNotBlank() && s.toString().trim().isNotBlank())
            }
        })

        // 验证码变化监听
        findViewById<EditText>(R.id.et_verify).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // 不实现
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 不实现
            }

            override fun afterTextChanged(s: Editable) {
                findViewById<Button>(R.id.btn_confirm).isEnabled =
                        (findViewById<EditText>(R.id.et_phone).text.toString().trim().isNotBlank() && s.toString().trim().isNotBlank())
            }
        })

    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        initData()
    }

    override fun showSendCodeError(message: String?) {
        // A null message shows nothing.
        message?.let { showToast(it) }
    }

    override fun onCodeSent(phone: String) {
        if (isFirstSend) {
            startCountDown() // 开始60秒倒计时
            findViewById<Button>(R.id.btn_sms).text = "重新获取"
            isFirstSend = false
        }

        // Resets the remaining time to 60 seconds on every success. On the first success this
        // follows startCountDown and restarts the same countdown.
        countDownUtils?.setDuration(countDownSeconds)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any queued tick so it does not run after the activity is gone.
        stopCountDown()
    }
}
