/*
 * Tests the summer gift screen, the test history web screen and the general web screen against the
 * AppTest server. The gift test mixes taps with direct service calls: commitPractice records part
 * results, and getSummerSpreeGift reads back canLock and boxIsOpen, so server state is checked
 * apart from the screen. The web tests use Robolectric's WebView shadow: they read the last loaded
 * URL, fake a finished load by calling the chrome client with progress 100, and call the
 * JavaScript bridge objects directly. started() consumes the next started intent, so screens are
 * checked in the order they start.
 */
package com.sylario.tutuenglish.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.PracticeCompleteReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.view.course.testhistory.TestHistoryActivity
import com.sylario.tutuenglish.view.course.vacationgift.VacationGiftActivity
import com.sylario.tutuenglish.widgets.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** B6 summer gift, B7 test history, B8 web pages. */
class GiftAndPagesTest : AppTest() {

    private val service get() = RetrofitHelper.getInstance().createService()

    private fun Activity.item(id: Int, position: Int): View =
        findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Returns only the simple class name of the next started activity; the 200 ms settle lets the
     * tap record its start first.
     */
    private fun started(): String {
        settle(200)
        return nextStarted().component!!.className.substringAfterLast('.')
    }

    /**
     * Commits a finished practice for a part straight to the server, with 60L and empty lists, so
     * scores can be set without the practice screen; it blocks until the reply arrives.
     */
    private fun practise(partId: String, coins: Int) =
        service.commitPractice(PracticeCompleteReq(coins, partId, 60L, emptyList(), 0, 0, 0)).blockingFirst()

    /**
     * Only the first gift course is read; a null data field fails on the !!.
     */
    private fun gift() = service.getSummerSpreeGift().blockingFirst().data!!.courseList[0]

    /**
     * A new screen is opened each time so that it binds the current server state; the wait
     * requires exactly one row.
     */
    private fun giftScreen(): VacationGiftActivity {
        val screen = open<VacationGiftActivity>()
        waitFor { screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        return screen
    }

    /** Taps the treasure box and answers its dialog; returns the dialog's text and button. */
    private fun openBox(screen: Activity): Pair<String, String> {
        // The dialog's text and button label are read before the button is tapped.
        screen.item(R.id.recyclerView, 0).findViewById<View>(R.id.treasureBox).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<TextView>(R.id.commit)
        val shown = dialog.findViewById<TextView>(com.sdd.tutu.R.id.content).text.toString() to button.text.toString()
        button.performClick()
        return shown
    }

    /**
     * Unlocks the gift card, sets part results on the server, and checks that the box stays shut
     * until every part reaches 80, then opens it and leads to the gift page.
     */
    @Test
    fun summerGiftUnlocksTheCardAndOpensTheBoxOnlyWhenEveryPartHas80() {
        signIn()
        var screen = giftScreen()
        val row = screen.item(R.id.recyclerView, 0)
        assertEquals("暑期同步礼包：三年级上 Unit 2", row.findViewById<TextView>(R.id.tv).text.toString())
        row.findViewById<View>(R.id.card).performClick()
        // The card tap changes state on the server, where canLock becomes 1.
        waitFor { gift().canLock == 1 }

        // one part at 100, the other at 50: the box stays shut and shows the rule
        practise("10121", 100)
        // The screen is reopened afterwards so that the progress reflects both commits.
        practise("10122", 5)
        screen = giftScreen()
        assertEquals("学习进度 : 1/2", screen.item(R.id.recyclerView, 0).findViewById<TextView>(R.id.studyProgress).text.toString())
        assertEquals("每节课都达到80分即可打开宝箱" to "继续学习", openBox(screen))
        settle(300)
        // The settle gives the shut-box tap time to reach the server if it sent anything;
        // boxIsOpen must still be 0.
        assertEquals(0, gift().boxIsOpen)

        // the unlocked parts open their practice
        screen.item(R.id.recyclerView, 0).findViewById<RecyclerView>(com.sdd.tutu.R.id.rv)
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Item 1 of the row's inner list is an unlocked part.
        assertEquals("StartPracticeActivity", started())

        // every part at 80 or more: the box opens, the server records it, the gift page opens
        practise("10122", 10)
        // A further commit for 10122 brings every part of the gift to 80 or more.
        screen = giftScreen()
        assertEquals("恭喜完成全部课程！\n礼品：单词卡一套" to "马上领取", openBox(screen))
        waitFor { gift().boxIsOpen == 1 }
        settle(200)
        val page = nextStarted()
        assertEquals(H5Activity::class.java.name, page.component!!.className)
        // The gift page is opened in H5Activity with the server's h5/gift URL.
        assertEquals(server.baseUrl() + "h5/gift", page.getStringExtra("url"))

        // the back icon stands beside the bar's 返回, not over it, and a tap on it leaves the screen
        val back = screen.findViewById<View>(R.id.left_tv)
        val word = screen.findViewById<TitleBar>(R.id.tb).leftTv
        // The text start of the title bar's leftTv must be at or to the right of the back icon's
        // content edge, so the two do not overlap.
        assertTrue(word.left + word.totalPaddingStart >= back.right - back.paddingRight)
        back.touch()
        assertTrue(screen.isFinishing)
    }

    /**
     * Reads the last URL the shadow recorded, which includes javascript: URLs.
     */
    private fun WebView.loaded() = shadowOf(this).lastLoadedUrl

    /**
     * Sends progress 100 to the screen's chrome client, which is how these screens learn a page
     * has finished loading.
     */
    private fun WebView.pageDone() = shadowOf(this).webChromeClient.onProgressChanged(this, 100)

    /**
     * After the page finishes loading, the screen passes the stored token to fetchToken; its
     * "tutukids" bridge opens a course by id and shows a toast for "undefined".
     */
    @Test
    fun testHistoryLoadsThePageWithTheTokenAndItsBridgeOpensTheCourse() {
        signIn()
        val url = server.baseUrl() + "h5/testHistory"
        val screen = open<TestHistoryActivity>(Intent(app, TestHistoryActivity::class.java).putExtra("url", url))
        val web = screen.findViewById<WebView>(R.id.web_view)
        assertEquals(url, web.loaded())
        web.pageDone()
        // The last loaded URL changes from the page to the javascript: call that carries the
        // token.
        assertEquals("javascript:fetchToken('${SPUtils.getToken()}')", web.loaded())

        // The bridge object registered under "tutukids" is the activity itself.
        val bridge = shadowOf(web).getJavascriptInterface("tutukids") as TestHistoryActivity
        bridge.goCustomCourse("502")
        settle(100)
        val course = nextStarted()
        assertEquals("CourseDetailsActivity", course.component!!.className.substringAfterLast('.'))
        assertEquals("502", course.getStringExtra("partId"))
        // The literal id "undefined" starts no course and shows the data-error toast instead.
        bridge.goCustomCourse("undefined")
        settle(100)
        // the toast shows its text in its own view
        assertEquals("数据异常", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * The token goes only to a page on the server's own origin; the "android" bridge opens the
     * gift screen, the book chooser and a practice part.
     */
    @Test
    fun webPageGetsTheTokenOnlyOnItsOwnOriginAndItsBridgesOpenScreens() {
        signIn()
        val url = server.baseUrl() + "h5/agreement"
        val screen = open<H5Activity>(Intent(app, H5Activity::class.java).putExtra("url", url))
        val web = screen.findViewById<WebView>(R.id.web_view)
        assertEquals(url, web.loaded())
        web.pageDone()
        assertEquals("javascript:fetchToken('${SPUtils.getToken()}')", web.loaded())
        // a page of another origin gets no token
        web.loadUrl("http://127.0.0.2:1/other")
        web.pageDone()
        assertEquals("http://127.0.0.2:1/other", web.loaded())

        // The "android" bridge is the H5Activity itself, called directly with JSON strings.
        val bridge = shadowOf(web).getJavascriptInterface("android") as H5Activity
        bridge.webLink("{\"link\":\"tutu://vacationGift\"}")
        assertEquals("VacationGiftActivity", started())
        bridge.selectMaterial()
        assertEquals("ChooseBookActivity", started())
        bridge.goPart("{\"partId\":10111,\"rateScale\":1,\"hasLevel\":false}")
        settle(100)
        val part = nextStarted()
        assertEquals("StartPracticeActivity", part.component!!.className.substringAfterLast('.'))
        // goPart turns the numeric partId 10111 into the string practiceId "10111".
        assertEquals("10111", part.getStringExtra("practiceId"))
        // Opening a part also finishes the web screen.
        assertTrue(screen.isFinishing)
    }
}
