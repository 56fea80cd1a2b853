package com.sylario.tutuenglish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.melririx.customview.VerificationCodeView
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.data.mine.LoginByPwdReq
import com.sylario.tutuenglish.data.mine.RechargeRecordReq
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.music.MusicCache
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer

/**
 * Base of the job tests: the backend stand-in runs on the address the app's setting names, and
 * helpers sign a user in, open screens and wait for the app's requests to come back.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app = RuntimeEnvironment.getApplication()
    protected lateinit var server: BackendServer

    /** The stand-in starts fresh, and the local database holds no answers or parts of an earlier test. */
    @Before
    fun startServer() {
        server = BackendServer(Uri.parse(app.getString(R.string.api_base_url)).port).apply { start() }
        DBHelper.getInstance().daoSession.answerDao.deleteAll()
        DBHelper.getInstance().daoSession.partInfoDao.deleteAll()
    }

    /** Robolectric keeps static state between tests: no screen or event subscriber of this test reaches the next. */
    @After
    fun stopServer() {
        server.stop()
        ActivityManager.finishAll()
        MusicCache.setPlaying(false)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in through the app's own login request and stores the token and user as the app does. */
    protected fun signIn(mobile: String = "13800000001", password: String = "abc123") {
        val user = RetrofitHelper.getInstance().createService().loginByPassword(LoginByPwdReq(mobile, password))
            .blockingFirst().data!!
        SPUtils.setToken(user.token)
        SPUtils.setUserInfo(user)
    }

    /** Runs the main looper until [done] holds, letting background requests come back (at most 15 s, for a loaded machine). */
    protected fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /** Runs the main looper for [ms] so that the screen's requests come back. */
    protected fun settle(ms: Long = 1000) {
        repeat((ms / 50).toInt()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Taps [this] and lets the main looper run what the tap posted. */
    protected fun View.tap() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger's tap on the middle of this view, sent to its window, which hands it to whatever takes it there. */
    protected fun View.touch() {
        val at = IntArray(2).also { getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + width / 2f, at[1] + height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types the code the stand-in sent to [mobile] into the code screen, which then moves on. */
    protected fun enterCode(screen: Activity, mobile: String, type: Int) {
        screen.findViewById<VerificationCodeView>(R.id.vcv).getEditText().setText(server.smsCode(mobile, type))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
    }

    /** Opens the home screen on its Mine tab, once the user's data is shown. */
    protected fun mine(): MainActivity {
        SPUtils.setShowStudyGuide(false)
        val main = open<MainActivity>()
        main.findViewById<BottomNavigationBar>(R.id.bnb).selectTab(3, true)
        waitFor { main.findViewById<TextView>(R.id.tutu_id)?.text?.startsWith("图图号") == true }
        return main
    }

    protected fun orders() =
        RetrofitHelper.getInstance().createService().getRechargeRecords(RechargeRecordReq(10, 0)).blockingFirst().data!!.data!!

    /** The latest toast's text (the app's toasts carry it in their own view). */
    protected fun toast(): String? = ShadowToast.getLatestToast()?.let {
        ShadowToast.getTextOfLatestToast() ?: it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    protected inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { settle() }

    /** The next screen the app started. */
    protected fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** Opens the next screen the app started, as Android would. */
    @Suppress("UNCHECKED_CAST")
    protected fun openNext(): Activity {
        val intent = nextStarted()
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }
}
