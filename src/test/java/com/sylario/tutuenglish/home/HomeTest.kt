package com.sylario.tutuenglish.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** B0 app start, B1 the home tab, D13 the main ad popup. */
class HomeTest : AppTest() {

    private fun MainActivity.rv(id: Int) = findViewById<RecyclerView>(id)

    /** The item view at [position] of the list [id] (laid out as the user sees it). */
    private fun MainActivity.item(id: Int, position: Int): View = rv(id).findViewHolderForAdapterPosition(position)!!.itemView

    private fun MainActivity.homeLoaded() = (rv(R.id.rv_course)?.adapter?.itemCount ?: 0) > 0 &&
        (rv(R.id.rv_course_flag)?.adapter?.itemCount ?: 0) > 0 && findViewById<ViewGroup>(R.id.view5).childCount > 0

    private fun started(): Intent {
        settle(200)
        return nextStarted()
    }

    @Test
    fun aSignedOutStartKeepsTheStudyGuideForTheUserWhoThenSignsIn() {
        val main = open<MainActivity>()
        waitFor { main.isFinishing }
        assertEquals("com.sylario.tutuenglish.view.mine.login.LoginActivity", nextStarted().component!!.className)
        assertTrue(SPUtils.isShowStudyGuide())
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog })
    }

    @Test
    fun startWithAStaleSignInLogsOutToTheLoginScreen() {
        // the stand-in refuses an unknown token as it refuses none (45); the app's logout clears what is stored
        SPUtils.setToken("no-such-token")
        SPUtils.setUserInfo(com.google.gson.Gson().fromJson("{\"mobile\":\"13800000001\",\"nickName\":\"Tom\"}",
            com.sylario.tutuenglish.data.mine.UserInfo::class.java))
        val main = open<MainActivity>()
        waitFor { main.isFinishing }
        assertEquals("com.sylario.tutuenglish.view.mine.login.LoginActivity", nextStarted().component!!.className)
        assertEquals("", SPUtils.getToken())
        assertTrue(SPUtils.getUserInfo().mobile.isNullOrEmpty())
    }

    @Test
    fun signedInStartLoadsTheStartDataAndShowsTheHomeTab() {
        signIn()
        val main = open<MainActivity>()
        waitFor { main.homeLoaded() && SPUtils.getTips().isNotEmpty() }
        // start data: the study guide (once), the loading tips, the add-course link of the drawer
        assertTrue(guide().isShowing)
        assertFalse(SPUtils.isShowStudyGuide())
        assertEquals(3, SPUtils.getTips().size)
        assertEquals("tutu://courseDetails?courseId=502", MainActivity.getAddBookUrl())
        // home: two banner pages, one entry image (the type-3 one: this user has neither show nor teaching tag),
        // five quick entries, four boutique banners, two card rows
        assertEquals(2, main.findViewById<Banner>(R.id.banner_course).pager().adapter!!.count)
        assertEquals(1, main.findViewById<ViewGroup>(R.id.view5).childCount)
        assertEquals("同步教材", main.item(R.id.rv_course_flag, 0).findViewById<TextView>(R.id.tv_course_flag).text)
        assertEquals(5, main.rv(R.id.rv_course_flag).adapter!!.itemCount)
        assertEquals(4, main.rv(R.id.rv_course_boutique).adapter!!.itemCount)
        assertEquals("外研版", main.item(R.id.rv_course, 1).findViewById<TextView>(R.id.tv_course_title).text)
    }

    /** The study guide: the first dialog the start shows, before any answer comes back. */
    private fun guide() = ShadowDialog.getShownDialogs().first { it is AlertDialog }

    /** The main ad popups shown so far. */
    private fun adPopups() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.ib_close) != null }

    private fun Banner.pager() = getChildAt(0) as ViewPager

    @Test
    fun homeTapsOpenTheScreensTheirLinksName() {
        signIn()
        SPUtils.setShowStudyGuide(false)
        val main = open<MainActivity>()
        waitFor { main.homeLoaded() }

        val banner = main.findViewById<Banner>(R.id.banner_course).pager()
        (banner.getChildAt(0)).performClick()
        started().let {
            assertEquals("com.sylario.tutuenglish.view.course.coursedetails.CourseDetailsActivity", it.component!!.className)
            assertEquals("502", it.getStringExtra("partId"))
        }
        main.findViewById<ViewGroup>(R.id.view5).getChildAt(0).performClick()
        assertEquals("com.sylario.tutuenglish.view.pay.member.MemberActivity", started().component!!.className)
        main.item(R.id.rv_course_flag, 1).performClick()
        started().let {
            assertEquals("com.sylario.tutuenglish.view.course.courselist.CourseListActivity", it.component!!.className)
            assertEquals("1", it.getStringExtra("itemId"))
            assertEquals(1, it.getIntExtra("type", 0))
        }
        main.item(R.id.rv_course_boutique, 0).performClick()
        assertEquals("501", started().getStringExtra("partId"))
        val cards = main.item(R.id.rv_course, 0).findViewById<RecyclerView>(R.id.rv_course_list)
        cards.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        started().let {
            assertEquals("102", it.getStringExtra("itemId"))
            assertEquals(2, it.getIntExtra("type", 0))
        }
        // "同步教材" brings the main screen back on the textbook tab
        main.item(R.id.rv_course_flag, 0).performClick()
        waitFor { main.findViewById<com.ashokvarma.bottomnavigation.BottomNavigationBar>(R.id.bnb).currentSelectedPosition == 2 }
        assertEquals("com.sylario.tutuenglish.view.main.MainActivity", nextStarted().component!!.className)
    }

    @Test
    fun showAndTeachingEntriesAppearOnlyForAUserWithThoseTags() {
        signIn()
        RetrofitHelper.getInstance().createService()
            .redeemUserTag(mutableMapOf("code" to "TAG0000000000001", "tagId" to "1")).blockingFirst()
        SPUtils.setShowStudyGuide(false)
        val main = open<MainActivity>()
        waitFor { main.homeLoaded() && SPUtils.isShowFlag() && SPUtils.isTeaching() }
        // the tags are read on the next visit of the home tab
        val tabs = main.findViewById<com.ashokvarma.bottomnavigation.BottomNavigationBar>(R.id.bnb)
        tabs.selectTab(2, true)
        tabs.selectTab(0, true)
        val entries = main.findViewById<ViewGroup>(R.id.view5)
        waitFor { entries.childCount == 3 }
        entries.getChildAt(0).performClick()
        started().let {
            assertEquals("com.sylario.tutuenglish.view.course.h5.H5Activity", it.component!!.className)
            assertEquals(server.baseUrl() + "h5/promotion", it.getStringExtra("url"))
        }
    }

    @Test
    fun mainAdPopupIsShownOnceItsTapFollowsTheLinkAndIsMarked() {
        signIn()
        val main = open<MainActivity>()
        // the study guide comes first; its tap asks for the popups
        assertTrue(adPopups().isEmpty())
        guide().findViewById<FrameLayout>(androidx.appcompat.R.id.custom).getChildAt(0).performClick()
        // the popup follows the answer by a second of the app's clock
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); adPopups().isNotEmpty() }
        val ad = adPopups().single()
        assertTrue(ad.isShowing)
        ad.findViewById<View>(R.id.iv_icon).performClick()
        assertFalse(ad.isShowing)
        assertEquals("com.sylario.tutuenglish.view.course.vacationgift.VacationGiftActivity", started().component!!.className)
        // the mark reached the server: the main popup is not offered again
        waitFor { RetrofitHelper.getInstance().createService().getAdPopups().blockingFirst().data!!.none { it.type == 1 } }
        main.finish()
        open<MainActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, adPopups().size)
    }
}
