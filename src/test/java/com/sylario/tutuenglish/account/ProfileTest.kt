/*
 * Drives the personal data screen and the screens it opens through their views, then checks each
 * outcome both in the session held by SPUtils and on the server through direct API calls. Each
 * test either signs in or stores a third-party login by hand, opens PersonalDataActivity and taps
 * its rows. nextWithCode then follows the chain of started screens: phone entry, code entry and
 * the screen the code opens. Assertions compare row texts, toasts, intent extras and cached user
 * info with what a fresh server call returns, so a UI change that stops reaching the server fails
 * here.
 */
package com.sylario.tutuenglish.account

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.data.mine.ThirdLoginReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.sylario.tutuenglish.view.mine.personalData.PersonalDataActivity
import com.sylario.tutuenglish.view.mine.setPassword.SetPasswordActivity
import com.sylario.tutuenglish.view.mine.setPhone.SetPhoneActivity
import com.sylario.tutuenglish.widgets.SettingItemView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** A5–A7: the personal data screen and the password and phone screens it opens. */
class ProfileTest : AppTest() {

    /**
     * This is a getter rather than a stored value, so each use asks RetrofitHelper for a service
     * at the time of the call.
     */
    private val service get() = RetrofitHelper.getInstance().createService()


    /** A tap, with what the click posts to the main thread run. */
    private fun Activity.row(id: Int) = findViewById<SettingItemView>(id)

    /** Opens the next screen, asks for a code for [mobile], enters it and opens the screen that follows. */
    private fun nextWithCode(mobile: String, type: Int): Activity {
        // The caller's row tap must already have started the phone-entry screen that this opens.
        val screen = openNext()
        screen.findViewById<EditText>(R.id.et_phone).setText(mobile)
        screen.findViewById<Button>(R.id.btn_next).tap()
        // The next screen starts only after the code request answers, so the code waits for a
        // queued start. peek leaves that intent in the queue for openNext to take.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The same mobile and type are handed on to the code screen; the tests pass type 2 or 3
        // here.
        enterCode(openNext(), mobile, type)
        // This returns the screen that the accepted code starts; callers check its class and its
        // type extra.
        return openNext()
    }

    /**
     * The password is changed through the code flow and then proved on the server: a password
     * login with the new value must return code 0.
     */
    @Test
    fun changingThePasswordAsksForANewLogin() {
        signIn()
        val data = open<PersonalDataActivity>()
        assertEquals("修改密码", data.row(R.id.si_update_pwd).leftText.text)
        data.row(R.id.si_update_pwd).tap()
        val setPwd = nextWithCode("13800000001", 2)
        // On this path the set-password screen must arrive with type 2; the unbound-phone path
        // expects 5 instead.
        assertEquals(2, setPwd.intent.getIntExtra("type", 0))
        setPwd.findViewById<EditText>(R.id.et_new_pwd).setText("abc999")
        setPwd.findViewById<Button>(R.id.btn_complete).tap()
        // The toast appears only after the server answers, which is why the code waits on it;
        // right after it the app must start the login screen.
        waitFor { toast() == "修改成功,请重新登录" }
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(0, service.loginByPassword(LoginByPwdReq("13800000001", "abc999")).blockingFirst().code)
    }

    @Test
    fun anAccountWithoutAPhoneBindsOneBeforeChangingItsPassword() {
        // The third-party login has no mobile, and its token and user info are stored by hand, so
        // the screen opens as that user.
        val user = service.loginByThirdParty(ThirdLoginReq(null, "Kid", 1, "wx-1", 1)).blockingFirst().data!!
        SPUtils.setToken(user.token)
        SPUtils.setUserInfo(user)
        val data = open<PersonalDataActivity>()
        // With no mobile bound, the phone row shows the unbound label, and the password row
        // answers with a toast instead of opening a screen.
        assertEquals("未绑定", data.row(R.id.si_phone_number).rightText.text)
        data.row(R.id.si_update_pwd).tap()
        assertEquals("请先绑定手机号", toast())
        data.row(R.id.si_phone_number).tap()
        // Binding runs with type 3. After the code, the app opens SetPasswordActivity directly
        // with type 5, so binding leads straight into setting a password.
        val setPwd = nextWithCode("13811112222", 3)
        assertEquals("手机号绑定成功", toast())
        assertEquals(SetPasswordActivity::class.java, setPwd.javaClass)
        assertEquals(5, setPwd.intent.getIntExtra("type", 0))
        // The new mobile must be cached locally and also saved on the server.
        assertEquals("13811112222", SPUtils.getUserInfo().mobile)
        assertEquals("13811112222", service.getUserInfo().blockingFirst().data!!.mobile)
    }

    @Test
    fun aPhoneOfAnotherAccountOrInTheWrongFormIsRefused() {
        signIn()
        val data = open<PersonalDataActivity>()
        data.row(R.id.si_phone_number).tap()
        // On a bound account, the phone row opens SetPhoneActivity, whose tip shows the number
        // currently bound.
        val setPhone = openNext() as SetPhoneActivity
        assertEquals("当前绑定手机号：13800000001", setPhone.findViewById<TextView>(R.id.tv_tips).text)
        // A number in the wrong form is refused without a request, so the toast is read at once
        // with no wait.
        setPhone.findViewById<EditText>(R.id.et_phone).setText("2380000000")
        setPhone.findViewById<Button>(R.id.btn_next).tap()
        assertEquals("手机号格式不正确", toast())
        // This is the other test account's number, so the server refuses it; the refusal needs a
        // wait because it comes back from a request.
        setPhone.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        setPhone.findViewById<Button>(R.id.btn_next).tap()
        waitFor { toast() == "该手机号已被其他账号绑定" }
        // Neither refusal may start a screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Native graphics mode makes views measure and bitmaps encode with real graphics code, and
     * both the input height check and the PNG written below rely on that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun nicknameSexBirthdayAndAvatarAreSaved() {
        signIn()
        val data = open<PersonalDataActivity>()
        data.row(R.id.si_nickname).tap()
        val nick = ShadowDialog.getLatestDialog()
        // the typed line fits in the input of the small dialog, above the underline its background draws at the bottom
        nick.findViewById<EditText>(R.id.et_nickname).run { assertTrue(height - paddingTop - paddingBottom >= lineHeight && paddingBottom >= android.graphics.Rect().also { background.getPadding(it) }.bottom) }
        // A name of only spaces counts as empty, so the dialog refuses it with a toast and stays
        // open for the next entry.
        nick.findViewById<EditText>(R.id.et_nickname).setText("  ")
        nick.findViewById<TextView>(R.id.tv_sure).tap()
        assertEquals("请输入你想要的昵称", toast())
        nick.findViewById<EditText>(R.id.et_nickname).setText("Jerry")
        nick.findViewById<TextView>(R.id.tv_sure).tap()
        // The row text changes only after the save round trip, so the code waits on it.
        waitFor { data.row(R.id.si_nickname).rightText.text == "Jerry" }

        data.row(R.id.si_sex).tap()
        // The sex choice is a popup window rather than a dialog, so it is found as the
        // application's latest popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_woman).tap()
        waitFor { data.row(R.id.si_sex).rightText.text == "小仙女" }

        data.row(R.id.si_birthday).tap()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so 2015, 5, 1 must be shown as 2015-06-01.
        picker.updateDate(2015, 5, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitFor { data.row(R.id.si_birthday).rightText.text == "2015-06-01" }

        val picture = File(app.cacheDir, "face.png")
        // A real 40 by 40 PNG is written to the cache, so the upload has a readable image file to
        // send.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        data.row(R.id.si_head).tap()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.bottom_btn_2).tap()
        // The second bottom button starts the picture selector for a result, and the screen must
        // have used request code 188 so that receiveResult reaches its handler.
        val pick = shadowOf(data).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)
        // Both path and compressPath point at the PNG, and PictureSelector.putIntentResult wraps
        // the media the way the selector returns its picks.
        val media = LocalMedia().apply { path = picture.path; compressPath = picture.path }
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        // The cached icon gains a server upload path only after the upload answers.
        waitFor { SPUtils.getUserInfo().icon?.contains("/media/upload/") == true }

        // The profile is read back from the server: the nickname and the sex chosen through the
        // popup must be saved, and the server icon must equal the cached one.
        val saved = service.getUserInfo().blockingFirst().data!!
        assertEquals("Jerry", saved.nickName)
        assertEquals(2, saved.sex)
        assertEquals(saved.icon, SPUtils.getUserInfo().icon)
    }
}
