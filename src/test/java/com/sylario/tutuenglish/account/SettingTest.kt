/*
 * Exercises the settings screen and the screens it links to, checking both the local session in
 * SPUtils and the server's view of the account. Each test signs in, opens SettingActivity, taps a
 * row and, where an alert appears, confirms it with the positive button. The checks then look at
 * an effect outside the screen: stored session values, a started login screen, a refused server
 * login, a loaded page URL, the clipboard or a removed cache file.
 */
package com.sylario.tutuenglish.account

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.view.mine.aboutUs.AboutUsActivity
import com.sylario.tutuenglish.view.mine.accountCancellation.AccountCancellationActivity
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.sylario.tutuenglish.view.mine.setting.SettingActivity
import com.sylario.tutuenglish.widgets.SettingItemView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A8, A9 and the other rows of the settings screen. */
class SettingTest : AppTest() {

    /** A tap, with what the click posts to the main thread run. */
    private fun SettingActivity.row(id: Int) = findViewById<SettingItemView>(id)

    /**
     * Presses the positive button of the most recent AlertDialog; the logout and clear-cache
     * confirmations are both answered this way.
     */
    private fun confirmLatestAlert() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).tap()

    /**
     * Checks that the next started intent targets LoginActivity, so it must run after the step
     * that opens login.
     */
    private fun assertLoginOpened() =
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        signIn()
        val setting = open<SettingActivity>()
        setting.findViewById<TextView>(R.id.btn_logout).tap()
        confirmLatestAlert()
        // Logout leaves empty strings, not nulls, for both the token and the stored mobile.
        assertEquals("", SPUtils.getToken())
        assertEquals("", SPUtils.getUserInfo().mobile)
        assertLoginOpened()
    }

    @Test
    fun cancellingTheAccountRemovesItOnTheServerAndLogsOut() {
        signIn()
        val setting = open<SettingActivity>()
        setting.row(R.id.si_account_cancellation).tap()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // The token is cleared only after the server request for cancellation, so the code waits
        // for it to become empty.
        waitFor { SPUtils.getToken().isEmpty() }
        assertLoginOpened()
        // A password login with the account's old password must now fail with a nonzero code,
        // which shows the server removed the account.
        val login = RetrofitHelper.getInstance().createService().loginByPassword(LoginByPwdReq("13800000001", "abc123"))
        assertNotEquals(0, login.blockingFirst().code)
    }

    /** The cancellation screen's code request: refused with the server's reason, then blocked until its countdown ends. */
    @Test
    fun theCancellationCodeCanBeAskedForAgainOnceTheCountdownEnds() {
        signIn()
        val screen = open<AccountCancellationActivity>()
        val phone = screen.findViewById<EditText>(R.id.et_phone)
        val sms = screen.findViewById<Button>(R.id.btn_sms)
        // A three-digit number is refused before any request goes out.
        phone.setText("138")
        sms.performClick()
        waitFor { toast() == "请输入正确的手机号" }
        phone.setText("13800000001")
        sms.performClick()
        // The button text changes once the request has succeeded and the countdown has begun.
        waitFor { sms.text.toString() == "重新获取" }
        // The app writes a prefs key named after the phone for each code request, and clearing the
        // prefs lets the next checks tell whether a new request was made.
        TuTuApplication.prefs.edit().clear().commit()
        // A tap during the countdown must not send a request, so the key stays absent.
        sms.performClick()
        settle()
        assertFalse(TuTuApplication.prefs.contains("13800000001"))
        // Advancing the main looper by 60 seconds runs the countdown out, so the next tap sends a
        // new request and the key returns.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        sms.performClick()
        waitFor { TuTuApplication.prefs.contains("13800000001") }
    }

    @Test
    fun agreementAndAboutRowsOpenTheirPages() {
        signIn()
        val setting = open<SettingActivity>()
        setting.row(R.id.si_use_protocol).tap()
        val page = openNext()
        assertEquals(H5Activity::class.java, page.javaClass)
        // The first page is opened in full to read its WebView URL; the next two rows are checked
        // only by the intents they start.
        assertEquals(Config.actUrl + "agreement", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Each pair maps a row to the page name appended to Config.actUrl.
        for ((id, name) in listOf(R.id.si_use_privacy to "privacyPolicy", R.id.si_child_privacy to "childPrivacyPolicy")) {
            setting.row(id).tap()
            val intent = nextStarted()
            assertEquals(H5Activity::class.java.name, intent.component!!.className)
            assertEquals(Config.actUrl + name, intent.getStringExtra("url"))
        }
        setting.row(R.id.si_about_us).tap()
        val about = openNext()
        assertEquals(AboutUsActivity::class.java, about.javaClass)
        about.findViewById<TextView>(R.id.tv_copy_qq_code).tap()
        // The copy button must place this fixed text on the primary clip.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("100000001", clip.getItemAt(0).text)
    }

    @Test
    fun clearingTheCacheAndCheckingTheVersion() {
        signIn()
        // An 8192-byte file makes the cache size nonzero, so the row cannot already show 0K.
        File(app.cacheDir, "cached.bin").writeBytes(ByteArray(8192))
        val setting = open<SettingActivity>()
        assertNotEquals("0K", setting.row(R.id.si_clear_cache).rightText.text)
        setting.row(R.id.si_clear_cache).tap()
        confirmLatestAlert()
        // After confirming, the size label reads 0K and the file is gone.
        assertEquals("0K", setting.row(R.id.si_clear_cache).rightText.text)
        assertFalse(File(app.cacheDir, "cached.bin").exists())

        setting.row(R.id.si_check_version).tap()
        // The version check answers asynchronously, so the code waits until a dialog with the
        // description view is shown.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_update_describe) != null }
        assertEquals("修复已知问题\n\n优化学习体验",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update_describe).text.toString())
    }
}
