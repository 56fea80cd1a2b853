/*
 * Screen for entering a new password, either to set one or to change an existing one. The integer
 * "type" extra read in initData decides the analytics label, whether the toolbar's left text is
 * shown, which presenter call submitPassword makes, and where success and back navigation lead.
 * Input is trimmed and length-checked here, then passed to SetPasswordPresenter, which answers
 * through the contract callbacks.
 */
package com.sylario.tutuenglish.view.mine.setPassword

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.PasswordReq
import com.sylario.tutuenglish.listener.TextWatcherAdapter
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.personalData.PersonalDataActivity
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_set_password.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class SetPasswordActivity : BaseActivity<SetPasswordContract.View, SetPasswordPresenter>(), SetPasswordContract.View {
    override fun getLayoutId(): Int = R.layout.activity_set_password
    private val presenter = SetPasswordPresenter()
    override fun getPresenter() = presenter
    /**
     * Stays 0 until initData runs. After that it holds the intent's "type" extra, or -1 when no
     * extra was given.
     */
    private var pageType = 0
    override fun initData() {
        // A missing extra gives -1, which takes every else branch: set-password mode, with success
        // leading to PersonalDataActivity.
        pageType = intent.getIntExtra("type", -1)
        // With type 5 the left toolbar text is hidden, so onBackPressed is the only way back, and
        // it routes to MainActivity.
        if (pageType == 5) {
            tb.leftTv.visibility = View.GONE
            CommonUtils.recordEventWithData(activityContext, "Login_Password_Page_View", mapOf("type" to "注册页进入"))
        } else {
            CommonUtils.recordEventWithData(activityContext, "Login_Password_Page_View", mapOf("type" to "密码修改"))
        }
    }

    override fun initListeners() {
        bindPasswordWatcher()
        btn_complete.onClick {
            if (pageType == 5) {
                CommonUtils.recordEventWithData(activityContext, "Login_PasswordInput_Success_Click", mapOf("type" to "注册页进入"))
            } else {
                CommonUtils.recordEventWithData(activityContext, "Login_PasswordInput_Success_Click", mapOf("type" to "密码修改"))
            }
            hideKeyboard()
            submitPassword()
        }
        iv_clear.onClick {
            // Clearing the text fires the watcher, which hides iv_clear and disables btn_complete
            // again.
            et_new_pwd.setText("")
        }
        tb.leftTv.onClick {
            finish()
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)

    }

    override fun onPasswordSetSuccess() {
        val info = SPUtils.getUserInfo()
        // The cached user info is marked as having a password before navigation, so later screens
        // read the updated flag.
        info.setHasSetPassword(1)
        SPUtils.setUserInfo(info)
        when (pageType) {

            // Types 1, 4 and 5 return to MainActivity. Any other type, including -1, opens
            // PersonalDataActivity.
            1,4,5 -> startActivity<MainActivity>()
            else -> startActivity<PersonalDataActivity>()

        }
        finish()
    }

    /**
     * The cached user info and token are both cleared, while the screen stays open.
     */
    override fun onPasswordSetFailed() {
        ToastUtils.showShort("密码设置失败")
        SPUtils.clearUserInfo()
        SPUtils.clearToken()
    }

    override fun onPasswordChanged() {
        ToastUtils.showLong("修改成功,请重新登录")
        // Changing the password sends the user to login with a toast asking them to sign in again.
        CommonUtils.navigateToLogin(activityContext)
    }

    private fun submitPassword() {
        // The trim drops every leading and trailing character at or below a space, so spaces and
        // control characters are removed.
        val password = et_new_pwd.text.toString().trim { it <= ' ' }
        // The bounds are inclusive: "  abc123  " trims to 6 characters and passes, while 13
        // characters are rejected.
        if (password.length < 6 || password.length > 12) {
            ToastUtils.showShort("请输入6~12位密码")
            return
        }
        val req = PasswordReq(password)
        // Only type 2 changes an existing password. Every other type sets a new one.
        if (pageType == 2) {
            presenter.changePassword(req)
        } else {
            presenter.setPassword(req)
        }
    }

    private fun bindPasswordWatcher() {
        et_new_pwd.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val password = s.toString().trim { it <= ' ' }
                if (password.isEmpty()) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
                // The button depends only on non-empty trimmed input, so whitespace-only text
                // keeps it disabled. Length is checked later, in submitPassword.
                btn_complete.isEnabled = !StringUtils.isEmpty(password)
            }
        })
    }

    override fun onBackPressed() {
        // When entered with type 5, backing out opens MainActivity before this screen finishes.
        if (pageType == 5) {
            startActivity<MainActivity>()
        }
        finish()
    }
}
