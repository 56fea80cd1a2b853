/*
 * Collects a phone number and asks the presenter to request an SMS verification code, then hands
 * off to the code-entry screen. The "title" intent extra labels the screen. It also decides which
 * SMS type is sent, here and when the next screen is opened. If the saved user info has a mobile
 * number, the field is prefilled with it. The presenter answers through openVerificationCode on
 * success or skip, and through showSendCodeError on failure.
 */
package com.sylario.tutuenglish.view.mine.password

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import com.blankj.utilcode.util.StringUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.listener.TextWatcherAdapter
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.mine.verificationCode.VerificationCodeActivity
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_password.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class PasswordActivity : BaseActivity<PasswordContract.View, PasswordPresenter>(), PasswordContract.View {

    private val presenter = PasswordPresenter()
    override fun getPresenter() = presenter
    override fun getLayoutId(): Int = R.layout.activity_password
    lateinit var mTitle: String

    override fun initData() {
        // The "title" extra is required, because `!!` throws if it is absent. mTitle must be set
        // here, since the click handler and openVerificationCode both read it.
        mTitle = intent.getStringExtra("title")!!
        tv_title.text = mTitle
        SPUtils.getUserInfo()?.let {
            if (!StringUtils.isEmpty(it.mobile)) {
                et_phone.setText(it.mobile)
                // Puts the cursor after the prefilled number, and enables the button explicitly
                // because the field is already non-empty.
                et_phone.setSelection(it.mobile?.length!!)
                btn_next.isEnabled = true
            }
        }
    }

    override fun initListeners() {
        title_bar.leftTv.onClick {
            finish()
        }
        iv_clear.onClick {
            et_phone.setText("")
        }

        // The forgot-password flow uses SMS type 4, every other flow type 2
        btn_next.onClick {
            val phone = et_phone.text.toString().trim()
            // This title check must stay in step with the one in openVerificationCode, so that the
            // code screen receives the same type the SMS was requested with.
            if (mTitle == "忘记密码") {
                presenter.requestVerificationCode(SmsSendReq(phone,4))
            }else {
                presenter.requestVerificationCode(SmsSendReq(phone, 2))
            }
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        addPhoneTextWatcher()

    }

    private fun addPhoneTextWatcher() {
        et_phone.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                // The text is trimmed, so a field holding only spaces keeps the button disabled.
                val phone = editable.toString().trim()
                btn_next.isEnabled = !StringUtils.isEmpty(phone)
            }
        })
    }

    override fun showSendCodeError(message: String?) {
        showLoadSuccess()
        // With a null message no toast is shown and the button's enabled state is left unchanged.
        message?.let {
            showToast(it)
            btn_next.isEnabled = true
        }
    }

    override fun openVerificationCode(phone: String) {
        if (mTitle == "忘记密码") {
            startActivity<VerificationCodeActivity>("mobile" to phone, "type" to 4)
        } else {
            startActivity<VerificationCodeActivity>("mobile" to phone, "type" to 2)
        }
        // Finishes so that pressing back on the code screen does not return here.
        finish()
    }

}
