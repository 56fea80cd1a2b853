package com.sylario.tutuenglish.account

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.view.mine.aboutUs.AboutUsActivity
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.sylario.tutuenglish.view.mine.setting.SettingActivity
import com.sylario.tutuenglish.widgets.SettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A8, A9 and the other rows of the settings screen. */
class SettingTest : AppTest() {

    private fun SettingActivity.row(id: Int) = findViewById<SettingItemView>(id)

    private fun confirmLatestAlert() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun assertLoginOpened() =
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        signIn()
        val setting = open<SettingActivity>()
        setting.findViewById<TextView>(R.id.btn_logout).performClick()
        confirmLatestAlert()
        assertEquals("", SPUtils.getToken())
        assertEquals("", SPUtils.getUserInfo().mobile)
        assertLoginOpened()
    }

    @Test
    fun cancellingTheAccountRemovesItOnTheServerAndLogsOut() {
        signIn()
        val setting = open<SettingActivity>()
        setting.row(R.id.si_account_cancellation).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { SPUtils.getToken().isEmpty() }
        assertLoginOpened()
        val login = RetrofitHelper.getInstance().createService().loginByPassword(LoginByPwdReq("13800000001", "abc123"))
        assertNotEquals(0, login.blockingFirst().code)
    }

    @Test
    fun agreementAndAboutRowsOpenTheirPages() {
        signIn()
        val setting = open<SettingActivity>()
        for ((id, page) in listOf(R.id.si_use_protocol to "agreement", R.id.si_use_privacy to "privacyPolicy",
                R.id.si_child_privacy to "privacyPolicy")) {
            setting.row(id).performClick()
            val intent = nextStarted()
            assertEquals(H5Activity::class.java.name, intent.component!!.className)
            assertEquals(Config.actUrl + page, intent.getStringExtra("url"))
        }
        setting.row(R.id.si_about_us).performClick()
        val about = openNext()
        assertEquals(AboutUsActivity::class.java, about.javaClass)
        about.findViewById<TextView>(R.id.tv_copy_qq_code).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("100000001", clip.getItemAt(0).text)
    }

    @Test
    fun clearingTheCacheAndCheckingTheVersion() {
        signIn()
        File(app.cacheDir, "cached.bin").writeBytes(ByteArray(8192))
        val setting = open<SettingActivity>()
        assertNotEquals("0K", setting.row(R.id.si_clear_cache).rightText.text)
        setting.row(R.id.si_clear_cache).performClick()
        confirmLatestAlert()
        assertEquals("0K", setting.row(R.id.si_clear_cache).rightText.text)
        assertFalse(File(app.cacheDir, "cached.bin").exists())

        setting.row(R.id.si_check_version).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_update_describe) != null }
        assertEquals("修复已知问题\n\n优化学习体验",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update_describe).text.toString())
    }
}
