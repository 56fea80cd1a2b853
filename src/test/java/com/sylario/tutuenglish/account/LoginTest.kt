/*
 * Robolectric tests of the login flows against BackendServer, built on AppTest's helpers. Each
 * test opens LoginActivity, types into its fields, taps its buttons and answers the agreement
 * dialog. It then waits for a toast or a started screen. Results are checked in the stored token
 * and preferences, and by logging in again directly through the service. The covered paths are
 * password login, input checks, registration by SMS code with a new password, the resend limit, a
 * wrong code, failed third-party sign-in, and a password reset.
 */
package com.sylario.tutuenglish.account

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.melririx.customview.VerificationCodeView
import com.sylario.common_library.utils.SharedPreferencesUtils
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.sylario.tutuenglish.view.mine.password.PasswordActivity
import com.sylario.tutuenglish.view.mine.setPassword.SetPasswordActivity
import com.sylario.tutuenglish.view.mine.verificationCode.VerificationCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A1–A4: the login screen and the code and password screens it leads to. */
class LoginTest : AppTest() {


    /** A tap, with what the click posts to the main thread run. */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The same as AppTest's View.tap: performClick, then the main looper runs what the click
     * posted.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).tap()

    /** Taps "同意" in the agreement dialog the login screen shows for a new number. */
    private fun agree() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.agree).tap()

    /** Enters the code the stand-in made for [mobile] into the code screen, which submits it. */
    private fun passwordWorks(mobile: String, pwd: String) =
        RetrofitHelper.getInstance().createService().loginByPassword(LoginByPwdReq(mobile, pwd)).blockingFirst().code == 0

    /**
     * nextStarted consumes the intent, so each call checks the screen after the one checked
     * before.
     */
    private fun assertStarted(cls: Class<*>) = assertEquals(cls.name, nextStarted().component!!.className)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, so a line too narrow wraps
    fun passwordLoginOpensTheMainScreen() {
        val login = open<LoginActivity>()
        // each agreement link reads whole, on one line
        listOf(R.id.tv_agreement1, R.id.tv_agreement2).forEach { assertEquals(1, login.findViewById<TextView>(it).lineCount) }
        login.click(R.id.tv_pwd_login_action)
        login.type(R.id.et_phone_quick, "13800000001")
        login.type(R.id.et_pwd, "abc123")
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        assertTrue(login.findViewById<Button>(R.id.btn_complete).isEnabled)
        login.click(R.id.btn_complete)
        agree()
        waitFor { toast() == "登录成功" }
        assertStarted(MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertTrue(SPUtils.getToken().isNotEmpty())
        assertEquals("13800000001", SPUtils.getUserInfo().mobile)
        // After this login the preferences hold 1 under the mobile number as the key.
        assertEquals(1, SharedPreferencesUtils.getInt("13800000001", 0))
    }

    @Test
    fun passwordLoginRefusesBadInputAWrongPasswordAndARefusedAgreement() {
        val login = open<LoginActivity>()
        login.click(R.id.tv_pwd_login_action)
        // A number starting with 2 fails the phone format check.
        login.type(R.id.et_phone_quick, "23800000001")
        login.type(R.id.et_pwd, "abc123")
        assertFalse(login.findViewById<Button>(R.id.btn_complete).isEnabled)
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        login.click(R.id.btn_complete)
        assertEquals("手机号码格式不正确", toast())
        login.type(R.id.et_phone_quick, "13800000001")
        // "abc" is 3 characters, below the 6–20 the toast asks for.
        login.type(R.id.et_pwd, "abc")
        login.click(R.id.btn_complete)
        assertEquals("请输入6~20位密码", toast())
        login.type(R.id.et_pwd, "wrong99")
        login.click(R.id.btn_complete)
        // Only this attempt, whose number and password both pass the checks, is answered through
        // the agreement dialog.
        agree()
        waitFor { toast() == "手机号或密码错误" }
        // A refused password leaves the button usable for another try and stores no token.
        assertTrue(login.findViewById<Button>(R.id.btn_complete).isEnabled)
        assertEquals("", SPUtils.getToken())

        // A different number brings the dialog again, and refusing it with disagree finishes the
        // login screen.
        login.type(R.id.et_phone_quick, "13800000002")
        login.click(R.id.btn_complete)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.disagree).tap()
        assertTrue(login.isFinishing)
    }

    @Test
    fun smsLoginRegistersANewAccountThatSetsAPassword() {
        val login = open<LoginActivity>()
        login.type(R.id.et_phone_quick, "13912345678")
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        login.click(R.id.btn_next)
        agree()
        // peek leaves the intent in the queue, so openNext can still take it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val code = openNext()
        assertEquals(VerificationCodeActivity::class.java, code.javaClass)
        // server.smsCode takes the number and a type: 1 for these login codes, 4 for the reset
        // below.
        enterCode(code, "13912345678", 1)
        val intent = nextStarted()
        assertEquals(SetPasswordActivity::class.java.name, intent.component!!.className)
        // The set-password screen gets type 5 after registration and type 4 on the reset path.
        assertEquals(5, intent.getIntExtra("type", 0))
        val setPwd = openActivity(intent)
        setPwd.type(R.id.et_new_pwd, "pass99")
        setPwd.click(R.id.btn_complete)
        // Watches the set-password activity's own started intents rather than the application's
        // queue.
        waitFor { shadowOf(setPwd).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        // Logging in directly with the new password shows that it reached the server.
        assertTrue(passwordWorks("13912345678", "pass99"))
    }

    @Test
    fun aCodeIsNotSentAgainWithinAMinuteAndAWrongCodeIsRefused() {
        val login = open<LoginActivity>()
        login.type(R.id.et_phone_quick, "13800000001")
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        login.click(R.id.btn_next)
        agree()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val first = server.smsCode("13800000001", 1)
        assertStarted(VerificationCodeActivity::class.java)
        // A second tap within the minute opens the code screen again, but the server still holds
        // the first code.
        login.click(R.id.btn_next)
        assertEquals(VerificationCodeActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
        assertEquals(first, server.smsCode("13800000001", 1))
        val code = openNext()
        val resend = code.findViewById<TextView>(R.id.tv_tips)
        // The resend link stays disabled during the countdown, whose text ends with 秒后重新获取.
        assertFalse(resend.isEnabled)
        assertTrue(resend.text.endsWith("秒后重新获取"))
        // Picks a code that surely differs from the real one: 111111 if the real code happens to
        // be 999999, otherwise 999999.
        code.findViewById<VerificationCodeView>(R.id.vcv).getEditText().setText(if (first == "999999") "111111" else "999999")
        waitFor { toast() == "验证码错误" }
        assertEquals("", SPUtils.getToken())
    }

    @Test
    fun thirdPartySignInShowsThatNoSuchAppAnswers() {
        val login = open<LoginActivity>()
        login.click(R.id.iv_login_wx)
        // With the box unchecked, the tap only shows the read-the-agreement toast.
        assertEquals("请阅读并勾选下方协议", toast())
        login.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        login.click(R.id.iv_login_wx)
        waitFor { toast() == "授权失败" }
        // Clears the toasts so the next wait cannot match the first 授权失败.
        ShadowToast.reset()
        // The second sign-in button is tapped with write-storage permission already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        login.click(R.id.iv_login_qq)
        waitFor { toast() == "授权失败" }
        // A failed authorisation starts no screen and leaves no token.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("", SPUtils.getToken())
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        val login = open<LoginActivity>()
        login.click(R.id.tv_forget_pwd)
        val intent = nextStarted()
        assertEquals("忘记密码", intent.getStringExtra("title"))
        // nextStarted has already taken this intent, so it is opened through openActivity rather
        // than openNext.
        val forgot = openActivity(intent) as PasswordActivity
        forgot.type(R.id.et_phone, "13999999999")
        forgot.click(R.id.btn_next)
        // An unregistered number is refused with a toast, and the flow only continues with a
        // registered one.
        waitFor { toast() == "该手机号尚未注册" }
        forgot.type(R.id.et_phone, "13800000001")
        forgot.click(R.id.btn_next)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val code = openNext()
        enterCode(code, "13800000001", 4)
        val setPwd = openNext()
        assertEquals(4, setPwd.intent.getIntExtra("type", 0))
        setPwd.type(R.id.et_new_pwd, "abc")
        setPwd.click(R.id.btn_complete)
        // The reset screen's limit reads 6~12, while login's reads 6~20; "abc" fails both.
        assertEquals("请输入6~12位密码", toast())
        setPwd.type(R.id.et_new_pwd, "new456")
        setPwd.click(R.id.btn_complete)
        waitFor { shadowOf(setPwd).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(passwordWorks("13800000001", "new456"))
        // After the reset, the old password abc123 no longer logs in.
        assertFalse(passwordWorks("13800000001", "abc123"))
    }

    /**
     * Like AppTest's openNext, but for an intent already taken from the queue. settle lets the new
     * screen's requests come back.
     */
    private fun openActivity(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }
}
