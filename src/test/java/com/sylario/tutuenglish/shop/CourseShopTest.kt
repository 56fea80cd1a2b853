/*
 * Runs the course shop screens under Robolectric against the AppTest server: series lists, course
 * details, the order screen with WeChat and Alipay, the pay result and the purchased-course list.
 * Each test signs in, opens a screen from an intent, waits for its lists, taps views, then checks
 * the next started activity's class and extras or the server's orders. A Tabs subscriber on the
 * default EventBus records each BottomTabEvent index, so tests can assert which main tab a
 * start-learning button requested. started and orderScreen consume the next started intent, so
 * checks must follow the order in which screens start.
 */
package com.sylario.tutuenglish.shop

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.CourseItemAdapter
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.buycourse.BuyCourseActivity
import com.sylario.tutuenglish.view.course.courselist.CourseListActivity
import com.sylario.tutuenglish.view.course.coursedetails.CourseDetailsActivity
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.pay.courseOrder.CourseOrderActivity
import com.sylario.tutuenglish.widgets.TitleBar
import com.sylario.tutuenglish.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** B2 course series, B3 course detail, B4 order and pay, B5 purchased courses. */
class CourseShopTest : AppTest() {

    /**
     * Keeps every posted index in posting order, duplicates included; the pay result test compares
     * only distinct values.
     */
    class Tabs {
        val seen = mutableListOf<Int>()
        /**
         * EventBus finds this handler through the annotation when the instance is registered; a
         * registered class with no annotated method makes register throw.
         */
        @Subscribe
        fun on(e: BottomTabEvent) { seen += e.index }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * seen list; unregistering after each test stops older instances from still receiving events.
     */
    private val tabs = Tabs().also { EventBus.getDefault().register(it) }

    @After
    fun unregister() = EventBus.getDefault().unregister(tabs)

    /**
     * A getter, so createService() is called again on every use rather than once per test.
     */
    private val service get() = RetrofitHelper.getInstance().createService()

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * The !! fails for a position with no laid-out holder, which is why homeLink scrolls and
     * settles before reading one.
     */
    private fun Activity.item(id: Int, position: Int): View = rv(id).findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Reads the ids bound into the adapter, not the drawn rows; the list stays empty until the
     * series request has answered.
     */
    private fun parts(list: Activity) = (list.rv(R.id.rv_course).adapter as CourseItemAdapter).data.map { it.id }

    /**
     * The 200 ms settle lets the click's pending work record its start before the next started
     * intent is taken; a missing component fails on the !!. The intent is returned so the caller
     * can check its extras.
     */
    private fun started(name: String): Intent {
        settle(200)
        val next = nextStarted()
        assertEquals(name, next.component!!.simpleName())
        return next
    }

    /**
     * For example, a class name ending in ".view.main.MainActivity" gives "MainActivity".
     */
    private fun android.content.ComponentName.simpleName() = className.substringAfterLast('.')

    /**
     * The tests use ("1", 1) for the default series and ("102", 2) for the bought course of the
     * second account.
     */
    private fun courseList(itemId: String, type: Int) = open<CourseListActivity>(
        Intent(app, CourseListActivity::class.java).putExtra("itemId", itemId).putExtra("type", type))

    /**
     * The same "partId" key carries part ids such as "10212" and course ids such as "501" or
     * "502".
     */
    private fun details(courseId: String) = open<CourseDetailsActivity>(
        Intent(app, CourseDetailsActivity::class.java).putExtra("partId", courseId))

    /**
     * Walks one series: the title and textbook tabs, two units, then parts that are free,
     * VIP-gated or paid, each opening a different screen.
     */
    @Test
    fun courseSeriesShowsTextbooksUnitsAndGatedParts() {
        signIn()
        val list = courseList("1", 1)
        waitFor { parts(list).isNotEmpty() }
        assertEquals("PEP 人教版", list.findViewById<TitleBar>(R.id.tb).centerTv.text)
        val tabBar = list.findViewById<TabLayout>(R.id.tab_title)
        assertEquals(listOf("三年级上", "三年级下"), (0 until tabBar.tabCount).map { tabBar.getTabAt(it)!!.text.toString() })
        assertEquals(2, list.rv(R.id.rv_module).adapter!!.itemCount)
        // The first unit of the first textbook; positions 0 and 1 are the free and VIP parts
        // checked below.
        assertEquals(listOf("10111", "10112", "10113"), parts(list))

        // a free unlocked part opens its practice start
        val free = list.item(R.id.rv_course, 0)
        assertFalse(free.findViewById<View>(R.id.vip).visibility == View.VISIBLE)
        assertFalse(free.findViewById<View>(R.id.ll_lock).visibility == View.VISIBLE)
        free.performClick()
        // A free part hands its own id on as practiceId.
        assertEquals("10111", started("StartPracticeActivity").getStringExtra("practiceId"))

        // a VIP part shows the VIP mark and the lock, and opens the membership screen
        val vip = list.item(R.id.rv_course, 1)
        assertTrue(vip.findViewById<View>(R.id.vip).visibility == View.VISIBLE)
        assertTrue(vip.findViewById<View>(R.id.ll_lock).visibility == View.VISIBLE)
        vip.performClick()
        started("MemberActivity")

        // the second unit, then the second textbook: a paid part opens the course detail
        list.item(R.id.rv_module, 1).performClick()
        // A unit change is checked with no wait, while the textbook change below waits until the
        // first id becomes 10211.
        assertEquals(listOf("10121", "10122"), parts(list))
        tabBar.getTabAt(1)!!.select()
        waitFor { parts(list).firstOrNull() == "10211" }
        // Position 1 of the second textbook is the paid part 10212, marked with iv_course_flag.
        val paid = list.item(R.id.rv_course, 1)
        assertTrue(paid.findViewById<View>(R.id.iv_course_flag).visibility == View.VISIBLE)
        paid.performClick()
        assertEquals("10212", started("CourseDetailsActivity").getStringExtra("partId"))
    }

    @Test
    fun aLockedPartOfABoughtCourseSaysWhenItUnlocks() {
        // This account owns course 102, so the gating here comes from the daily unlock and not
        // from purchase.
        signIn("13800000002")
        val list = courseList("102", 2)
        waitFor { parts(list).isNotEmpty() }
        // one paid lesson a day from the first day: the second paid one is still locked today
        val locked = list.item(R.id.rv_course, 2)
        assertTrue(locked.findViewById<View>(R.id.ll_lock).visibility == View.VISIBLE)
        locked.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("每天0点解锁一节新课\n先复习其他课程吧", dialog.findViewById<TextView>(R.id.txt).text.toString())
        // A tap on a locked part only shows the dialog and starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity())
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertFalse(dialog.isShowing)
        // the unlocked paid lesson opens
        list.item(R.id.rv_course, 1).performClick()
        // Position 1 is unlocked today and position 2 is not, per the rule stated above.
        assertEquals("10212", started("StartPracticeActivity").getStringExtra("practiceId"))
    }

    @Test
    fun courseDetailOfASyncCourseLeadsToItsOrder() {
        signIn()
        val page = details("10212")
        // buyLayout3 is the layout this sync course uses; learn stays hidden because the default
        // account does not own it.
        waitFor { page.shown(R.id.buyLayout3) }
        assertEquals("PEP 人教版·三年级下 同步课", page.findViewById<TitleBar>(R.id.title_bar).centerTv.text)
        assertFalse(page.shown(R.id.learn))
        // first tap opens the chooser, the second goes to the order
        page.click(R.id.buy2)
        // The first tap only reveals the chooser and relabels buy2, so the second tap has to be on
        // the same button.
        assertTrue(page.shown(R.id.chooseCourseLayout))
        assertEquals("点击完成", page.text(R.id.buy2))
        page.click(R.id.buy2)
        val order = started("CourseOrderActivity")
        // getBooleanExtra defaults to true below, so a missing isSysContinue extra would fail the
        // check instead of passing.
        assertEquals(501, order.getIntExtra("buyPageId", 0))
        assertEquals(601, order.getIntExtra("pkgId", 0))
        assertFalse(order.getBooleanExtra("isSysContinue", true))
    }

    @Test
    fun systemCourseDetailChoosesALevelOrRenewsOrStartsLearning() {
        signIn()
        // Course 502 is a system course: buy2 asks for a starting level instead of showing
        // packages.
        var page = details("502")
        waitFor { page.shown(R.id.buy2) }
        assertFalse(page.shown(R.id.learn))
        page.click(R.id.buy2)
        assertEquals("请选择起始级别", page.text(R.id.tv))
        assertEquals("下一步", page.text(R.id.learn))
        assertEquals(2, page.rv(R.id.rv2).adapter!!.itemCount)
        // Settling lets rv2 lay out its holders before item 1 is read; that item maps to package
        // 801.
        settle(100)
        page.item(R.id.rv2, 1).findViewById<View>(com.sdd.tutu.R.id.root).performClick()
        page.click(R.id.learn)
        val order = started("CourseOrderActivity")
        assertEquals(801, order.getIntExtra("pkgId", 0))
        assertFalse(order.getBooleanExtra("isSysContinue", true))

        // a user who owns part of it renews: the renewal packages, then the order
        signIn("13800000002")
        page = details("502")
        waitFor { page.text(R.id.buy2) == "续购课程" }
        page.click(R.id.buy2)
        waitFor { page.shown(R.id.buyLayout1) }
        assertEquals(2, page.rv(R.id.rv1).adapter!!.itemCount)
        page.click(R.id.buy1)
        val renew = started("CourseOrderActivity")
        // The default here is false, so only an explicit true extra passes.
        assertTrue(renew.getBooleanExtra("isSysContinue", false))
        assertEquals(801, renew.getIntExtra("pkgId", 0))

        // owning the sync course: "start learning" goes to the learn tab
        page = details("501")
        waitFor { page.shown(R.id.buyLayout3) }
        assertTrue(page.shown(R.id.learn))
        assertFalse(page.shown(R.id.buy2))
        page.click(R.id.learn)
        // Exactly one event with index 1 was posted, and the detail page finished itself.
        assertEquals(listOf(1), tabs.seen)
        assertTrue(page.isFinishing)
    }

    /**
     * Repeats the two-tap path on detail 501 for the default account, then builds the order screen
     * from the started intent, because Robolectric records a started activity but does not run it.
     * It waits until the price reads 99.00 and returns the controller so the caller can tear the
     * screen down.
     */
    private fun orderScreen(): ActivityController<CourseOrderActivity> {
        val page = details("501")
        waitFor { page.shown(R.id.buyLayout3) }
        page.click(R.id.buy2)
        page.click(R.id.buy2)
        settle(200)
        val order = Robolectric.buildActivity(CourseOrderActivity::class.java, nextStarted()).setup()
        waitFor { order.get().text(R.id.tv_money) == "99.00" }
        return order
    }

    /**
     * Creates two unpaid orders, one per payment channel, with no payment app present, then marks
     * the second paid on the server and sends the WeChat success callback.
     */
    @Test
    fun orderIsCreatedUnpaidAndOnlyAPaidOrderReachesThePayResult() {
        signIn()
        val screen = orderScreen()
        val order = screen.get()
        assertEquals("PEP 人教版·三年级下 全年课", order.text(R.id.tv_course_name))

        // WeChat: the order is created, no WeChat app answers, the screen stays and shows nothing
        order.click(R.id.tv_sure_pay)
        // orders() reads the server's orders; one new order proves the create request went out
        // even though payment never started.
        waitFor { orders().size == 1 }
        settle(300)
        assertEquals(0, orders()[0].orderStatus)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertFalse(order.isFinishing)
        // The first order screen is destroyed before a second one is built.
        screen.pause().stop().destroy()

        // Alipay: a second order, no Alipay app: it stays unpaid and the failure dialog shows
        val again = orderScreen().get()
        // ll_zhifubao switches the channel to Alipay before the pay button is tapped.
        again.click(R.id.ll_zhifubao)
        again.click(R.id.tv_sure_pay)
        waitFor { orders().size == 2 }
        assertEquals(listOf(0, 0), orders().map { it.orderStatus })
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv2) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv1).performClick()

        // the payment arrives on the server; the WeChat callback reports success
        server.markPaid(orders()[1].orderNo)
        // onResp is called directly with errCode 0, the success code, as the WeChat SDK would call
        // it after a payment.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 })
        val result = openNext()
        assertEquals("CoursePayResultActivity", result.componentName.simpleName())
        assertEquals("本次共消费99.00元", result.text(R.id.tv_money))
        // The stored system course state reaches 1 only after the paid result.
        waitFor { SPUtils.getSystemCourseState() == 1 }
        result.click(R.id.start_learn)
        // distinct allows the index 1 to have been posted more than once.
        assertEquals(listOf(1), tabs.seen.distinct())
        assertTrue(result.isFinishing)
    }

    /**
     * Creates and pays an order through the service directly, skipping the shop screens, then
     * checks the list row and its detail screen.
     */
    @Test
    fun purchasedCoursesListTheOrderAndItsDetail() {
        signIn()
        // finalPrice 9900 is the order the detail later shows as "￥ 99" and the other tests as
        // 99.00.
        val req = OrderCreateReq(1).apply { buyPageId = 501; channelKey = "buy_page"; finalPrice = 9900; bookId = 102 }
        service.createWechatOrder(req).blockingFirst()
        server.markPaid(orders()[0].orderNo)

        val list = open<BuyCourseActivity>()
        waitFor { list.rv(R.id.rv).adapter!!.itemCount == 1 }
        val row = list.item(R.id.rv, 0)
        assertEquals("PEP 人教版·三年级下 全年课", row.findViewById<TextView>(R.id.tv_course_name).text.toString())
        assertEquals("学习中", row.findViewById<TextView>(R.id.tv_status).text.toString())
        row.performClick()
        val intent = started("BuyCourseDetailActivity")
        assertEquals(orders()[0].orderNo, (intent.getSerializableExtra("course") as Course).orderNo)

        // The detail class is loaded by name from the intent, so the unchecked cast is needed
        // because Class.forName returns Class<*>.
        val detail = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        assertEquals("添加班主任微信号 class_teacher_01", detail.text(R.id.textView20))
        assertEquals("学习中", detail.text(R.id.tv_status))
        assertEquals("￥ 99", detail.text(R.id.tv_actual))
        detail.click(R.id.btn_copy)
        assertEquals("class_teacher_01", (app.getSystemService(android.content.ClipboardManager::class.java))
            .primaryClip!!.getItemAt(0).text.toString())
        detail.click(R.id.tv_help)
        // The help link is Config.actUrl with "open2" appended.
        assertEquals(Config.actUrl + "open2", started("H5Activity").getStringExtra("url"))
        detail.click(R.id.start_learn)
        assertEquals(listOf(1), tabs.seen)
        assertTrue(detail.isFinishing)
    }

    /** Taps the home tab's boutique link at [position] and opens the buy page it names. */
    private fun homeLink(position: Int): CourseDetailsActivity {
        // Turned off before MainActivity opens, so the home screen is tested with the study guide
        // disabled.
        SPUtils.setShowStudyGuide(false)
        val main = open<MainActivity>()
        // The safe calls allow for the list or its adapter to be absent while the home tab is
        // loading.
        waitFor { main.rv(R.id.rv_course_boutique)?.adapter?.itemCount == 4 }
        // Holders exist only for laid-out positions, so the link is scrolled into view before it
        // is tapped.
        main.rv(R.id.rv_course_boutique).scrollToPosition(position)
        settle(100)
        main.item(R.id.rv_course_boutique, position).performClick()
        // Opens a fresh detail page with the partId the link carried, since the started intent
        // itself is not run.
        return details(started("CourseDetailsActivity").getStringExtra("partId")!!)
    }

    /**
     * Link 2 leads to a type-two page; choosing its second course gives package 802 at 129.00, and
     * only after markPaid does the callback reach the result.
     */
    @Test
    fun typeTwoPageOrdersTheChosenCourseAndOnlyAPaidOrderReachesThePayResult() {
        signIn()
        // orderSecondCourse returns the order intent, built here by hand for the same reason as in
        // orderScreen.
        val intent = orderSecondCourse(homeLink(2))
        assertEquals(802, intent.getIntExtra("pkgId", 0))
        val order = Robolectric.buildActivity(CourseOrderActivity::class.java, intent).setup().get()
        waitFor { order.text(R.id.tv_money) == "129.00" }
        order.click(R.id.tv_sure_pay)
        waitFor { orders().size == 1 }
        settle(300)
        assertEquals(0, orders()[0].orderStatus)
        assertNull(shadowOf(app).peekNextStartedActivity())

        server.markPaid(orders()[0].orderNo)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 })
        val result = openNext()
        assertEquals("CoursePayResultActivity", result.componentName.simpleName())
        assertEquals("本次共消费129.00元", result.text(R.id.tv_money))
    }

    /** On the type-2 page (99.00): 立即购买, the second course (129.00), 点击完成; the order screen's intent. */
    private fun orderSecondCourse(page: CourseDetailsActivity): Intent {
        // The price is checked before and after the choice: 99.00 by default, 129.00 once item 1
        // is picked.
        waitFor { page.shown(R.id.buyLayout1) }
        assertEquals("99.00", page.text(R.id.tv_now_price))
        page.click(R.id.buy1)
        assertEquals("点击完成", page.text(R.id.buy1))
        // The settle lets rv1 lay out its holders before item 1 is read.
        settle(100)
        page.item(R.id.rv1, 1).findViewById<View>(com.sdd.tutu.R.id.root).performClick()
        assertEquals("129.00", page.text(R.id.tv_now_price))
        page.click(R.id.buy1)
        return started("CourseOrderActivity")
    }

    /**
     * Link 3 is a free course: claiming it finishes the page, a reopened page offers learning, and
     * the server's study center lists textbook 201.
     */
    @Test
    fun aFreeCourseIsClaimedOnTheServerAndThePageThenOffersLearning() {
        signIn()
        val page = homeLink(3)
        waitFor { page.shown(R.id.buyLayout3) }
        assertEquals("免费领取", page.text(R.id.learn))
        page.click(R.id.learn)
        // The claim ends this page, and openNext picks up the detail page it starts in its place.
        waitFor { page.isFinishing }
        val owned = openNext()
        waitFor { owned.shown(R.id.buyLayout3) }
        assertEquals("开始学习", owned.text(R.id.learn))
        assertFalse(owned.shown(R.id.buy2))
        // Checks the server's study center directly, not the screen.
        assertTrue(service.getStudyCenterCourses().blockingFirst().data!!.studyCourseVOS.any { it.textBookId == 201 })
        owned.click(R.id.learn)
        assertEquals(listOf(1), tabs.seen)

        // the trial orders no priced course of its book: the year's course can be ordered, beginning where the trial ends
        val order = Robolectric.buildActivity(CourseOrderActivity::class.java, orderSecondCourse(homeLink(2))).setup().get()
        // Seven days after today in yyyy-MM-dd, the end of the claimed trial, where the paid
        // year's course is expected to begin.
        val trialEnd = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }.time)
        waitFor { order.text(R.id.tv_exprieTime) == "$trialEnd 00:00:00开课" }
        order.click(R.id.tv_sure_pay)
        waitFor { orders().size == 1 }
        server.markPaid(orders()[0].orderNo)
        val bought = open<BuyCourseActivity>()
        waitFor { bought.rv(R.id.rv).adapter!!.itemCount == 1 }
        // The purchased row shows the same start date with minutes only, followed by a line break.
        assertTrue(bought.item(R.id.rv, 0).findViewById<TextView>(R.id.tv_course_time).text.startsWith("开课时间：$trialEnd 00:00\n"))
    }
}
