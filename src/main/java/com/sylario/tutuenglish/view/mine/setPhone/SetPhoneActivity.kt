/*
 * Collects a phone number to bind or replace the account's number, then starts SMS code
 * verification for it. initView reads the stored user info and the isShowSkip extra to pick the
 * title, the tip and the toolbar buttons. initData reads showSkip, so it relies on initView having
 * run first. The Next button checks the number's format and hands an SmsSendReq to the presenter,
 * which calls back openVerificationCode to launch the verification screen.
 */
package com.sylario.tutuenglish.view.mine.setPhone

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.SmsSendReq
import com.sylario.tutuenglish.listener.TextWatcherAdapter
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.verificationCode.VerificationCodeActivity
import com.githang.statusbar.StatusBarCompat

import kotlinx.android.synthetic.main.activity_set_phone.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class SetPhoneActivity : BaseActivity<SetPhoneContract.View, SetPhonePresenter>(), SetPhoneContract.View {

    override fun getLayoutId() = R.layout.activity_set_phone

    private val presenter = SetPhonePresenter()

    /**
     * True unless the launching intent passes isShowSkip=false. When false, the left toolbar
     * button is hidden and back presses are ignored, so the user can only go forward.
     */
    private var showSkip = false

    /**
     * Number currently bound in the stored user info. A null or empty value selects the bind
     * wording and hides the tip.
     */
    private var mobile: String? = null

    override fun getPresenter() = presenter

    override fun initListeners() {}

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        showSkip = intent.getBooleanExtra("isShowSkip", true)
        val userInfo = SPUtils.getUserInfo()
        mobile = userInfo.mobile
        if (StringUtils.isEmpty(mobile)) {
            tv_set_phone.text = "绑定手机号"
            tv_tips.visibility = View.GONE
        } else {
            tb.rightTv.visibility = View.GONE
            tv_set_phone.text = "修改手机号"
            tv_tips.text = "当前绑定手机号：$mobile"
        }
        if (!showSkip) {
            tb.leftTv.visibility = View.GONE

            CommonUtils.instance.recordEventWithData(activityContext, "Login_PhoneNum_Whole_View", mapOf("type" to "绑定手机号"))
        } else {
            CommonUtils.instance.recordEventWithData(activityContext, "Login_PhoneNum_Whole_View", mapOf("type" to "修改手机号"))
        }

        // This runs after both branches, so the right toolbar button ends up hidden whether or not
        // a number is bound.
        tb.rightTv.visibility = View.GONE
    }


    override fun initData() {
        setupPhoneWatcher()

        if (showSkip) {
            tb.leftTv.onClick {
                finish()
            }
        }

        tb.rightTv.onClick {
            startActivity<MainActivity>()
            finish()
        }

        // Clearing the text fires the watcher, which hides this icon and disables Next.
        iv_clear.onClick {
            et_phone.setText("")
        }

        btn_next.onClick {
            if (!showSkip){
                CommonUtils.instance.recordEventWithData(activityContext,"Login_PhoneNumInput_Next_Click", mapOf("type" to "绑定手机号"))
            } else {

                CommonUtils.instance.recordEventWithData(activityContext,"Login_PhoneNumInput_Next_Click", mapOf("type" to "修改手机号"))
            }
            sendSmsCode()
        }
    }

    private fun setupPhoneWatcher() {
        et_phone.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Trimming every character up to a space drops blanks and control characters, so
                // input of only spaces counts as empty and keeps Next disabled.
                val phone = s.toString().trim { it <= ' ' }
                if (phone.isEmpty()) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
                btn_next.isEnabled = !StringUtils.isEmpty(phone)
            }
        })
    }

    private fun sendSmsCode() {
        // Uses the same trim as the watcher, so the number checked here matches what enabled Next.
        val phone = et_phone.text.toString().trim { it <= ' ' }
        // Numbers that fail RegexUtils.isMobileSimple stop here with a toast and never reach the presenter.
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort("手机号格式不正确")
            return
        }
        // Type 3 is the same value that openVerificationCode passes to the verification page.
        val body = SmsSendReq(phone, 3)
        presenter.sendSmsIfAllowed(body)
    }

    //打开验证页面
    override fun openVerificationCode(mobile: String) {
        startActivity<VerificationCodeActivity>("mobile" to mobile,
                "type" to 3)
    }

    override fun onBackPressed() {
        if (showSkip) {
            super.onBackPressed()
        }
    }

}
