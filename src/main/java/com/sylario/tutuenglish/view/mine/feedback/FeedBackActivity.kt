/*
 * Collects written feedback and an optional phone number, then hands them to the presenter.
 * initData pre-fills the phone field from the stored user profile. Text watchers enable the submit
 * button only for non-empty feedback with a phone that is blank or longer than ten characters, and
 * a throttled click calls submitFeedback. submitFeedback builds a FeedBackReq for the presenter,
 * whose success callback shows a toast and closes the screen.
 */
package com.sylario.tutuenglish.view.mine.feedback

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.FeedBackReq
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.listener.TextWatcherAdapter
import com.sylario.tutuenglish.util.app.SPUtils
import com.githang.statusbar.StatusBarCompat
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_feed_back.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.concurrent.TimeUnit

class FeedBackActivity : BaseActivity<FeedBackContract.View, FeedBackPresenter>(),FeedBackContract.View {
    override fun onFeedbackSuccess() {
        ToastUtils.showShort("反馈成功")
        finish()
    }

    /**
     * Trims both fields. An empty phone is replaced by the profile's mobile number, or an empty
     * string if that is null, while empty feedback shows a toast and sends nothing.
     */
    private  fun submitFeedback() {
        var feedbackContent = et_feedback_content.text.toString()
        feedbackContent = feedbackContent.trim()
        var userPhone = et_phone.text.toString()
        userPhone = userPhone.trim()

        // Fall back to the phone number stored with the user profile
        if (TextUtils.isEmpty(userPhone)) {
            userPhone = SPUtils.getUserInfo().mobile ?: ""
        }


        if (TextUtils.isEmpty(feedbackContent)) {
            ToastUtils.showShort("你还未填写意见哦")
            return
        }
        val req = FeedBackReq(feedbackContent, userPhone)
        getPresenter().feedBack(req)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back

    }

    private val presenter = FeedBackPresenter()
    override fun getPresenter(): FeedBackPresenter {
        return presenter
    }

    private lateinit var userInfo: UserInfo

    override fun initData() {
        userInfo = SPUtils.getUserInfo()
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            et_phone.setText(userInfo.mobile)
        } else {
            logMessage("手机号是空")
        }
    }

    override fun initListeners() {
        val leftTv = tb.leftTv
        leftTv.onClick {
            finish()
        }

        // Only the first tap in each one-second window reaches submitFeedback, so rapid taps send
        // one request per window.
        RxView.clicks(btn_submit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    submitFeedback()
                }

        et_feedback_content.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val content = s.toString().trim()
                // Counts trimmed characters against 200; for example, 150 characters shows 50
                // remaining.
                tv_count.text = "剩余可输入${200 - content.length}个字符"
                // Example: feedback text with an 11-digit phone enables the button, while a
                // 10-digit phone disables it.
                btn_submit.isEnabled = TextUtils.isEmpty(content).not() && (et_phone.text.length > 10 || et_phone.text.isEmpty())
            }
        })

        et_phone.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val content = s.toString().trim()
                // Same rule from the phone side, except that an empty phone enables the button
                // even before any feedback is typed.
                btn_submit.isEnabled = (content.length > 10 && et_feedback_content.text.isEmpty().not()) || content.isEmpty()
            }
        })


    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
    }

}
