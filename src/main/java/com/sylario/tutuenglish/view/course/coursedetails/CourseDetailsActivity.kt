/*
 * Shows a course purchase page: an H5 page in a WebView plus native buy, claim and study buttons
 * whose layout depends on the course type. initView reads partId and sets up the WebView, initData
 * asks the presenter for details, and the presenter answers through showCourseDetail,
 * showLevelCourses and showFreeCourseGot. The type handlers and chooseLevel keep rewiring the same
 * few buttons, and selectedIndex carries the chosen grid entry between the adapters, which receive
 * this activity, and the click handlers. Every purchase path ends in openCourseOrder, which opens
 * the order screen and closes this one, and the page's JavaScript can call back through webLink
 * and goPart.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.GridLayoutManager
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.course.CourseLevel
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.pay.courseOrder.CourseOrderActivity
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import com.githang.statusbar.StatusBarCompat
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_course_details.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class CourseDetailsActivity : BaseActivity<CourseDetailsContract.View, CourseDetailsPresenter>(), CourseDetailsContract.View {

    /**
     * Created eagerly and handed to BaseActivity through getPresenter, so the calls made here and
     * the base class share one presenter.
     */
    private var presenter: CourseDetailsPresenter = CourseDetailsPresenter()
    /**
     * Read from the intent in initView; initData, the H5 URL and the continue-buy request all use
     * it, so initView must run before them.
     */
    private lateinit var partId: String
    /**
     * Not private: the grid adapters get this activity, and the handlers read this index to pick
     * an entry from coursePages, pageLevels or the level course list, depending on which grid is
     * showing.
     */
    var selectedIndex = 0
    private lateinit var mCourse: Course
    /**
     * Set in showCourseDetail and read by the exchange button in showLevelCourses to go back to
     * the level picker, so a detail must have arrived before that button is tapped.
     */
    private lateinit var mLevel: CourseDetail

    /**
     * salePrice is in fen and is divided by 100 with two decimals, e.g. 19900 becomes "¥199.00元";
     * the level line is shown only when bookId is one of the levelNames keys.
     */
    fun showPriceInfo(course: Course) {
        this.mCourse = course
        price.text = "¥${String.format("%.02f", (course.salePrice.toFloat() / 100.toFloat()))}元"
        // Keys are unique, so the filter leaves at most one entry and last() takes that entry.
        val levelNameMap = levelNames.filterKeys { mCourse.bookId.toInt() == it }
        // The if-block hides the view as a side effect and yields an empty string, so text and
        // visibility stay in step.
        levelInfo.text = if (levelNameMap.isEmpty()) {
            levelInfo.visibility = View.GONE
            ""
        } else {
            levelInfo.visibility = View.VISIBLE
            levelNameMap.values.last()
        }
    }

    /**
     * Fills the price panel for one course and leaves it in mCourse for later calls.
     */
    fun showPriceDetails(course: Course) {
        this.mCourse = course
        // totalSaved is subtracted after salePrice is turned into yuan, so it is in yuan:
        // salePrice 29900 with totalSaved 100.0 gives "199.00".
        tv_now_price.text = String.format("%.02f", course.salePrice.toFloat() / 100.toFloat() - course.totalSaved)
        tv_old_price.text = "原价" + String.format("%.02f", (course.originalPrice / 100.toFloat()))
        tv_old_price.run {
            // ORs in the strike-through flag and keeps the other paint flags, so repeated calls
            // stay harmless.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // A zero discount clears the savings line, so no "saves 0.00" text is shown.
        if (course.totalSaved == 0f) {
            save.text = ""
        } else {
            save.text = "已购级别自动减${String.format("%.02f", course.totalSaved)}元"
        }
        // Only type 2 pages show the level line; showTypeTwoCourse marks its chosen page as type 2
        // before calling here.
        if (course.type == 2) {
            val levelNameMap = levelNames.filterKeys { mCourse.bookId.toInt() == it }
            levelInfo.text = if (levelNameMap.isEmpty()) {
                levelInfo.visibility = View.GONE
                ""
            } else {
                levelInfo.visibility = View.VISIBLE
                levelNameMap.values.last()
            }
        }
    }

    /**
     * Descriptions keyed by a course's bookId; ids with no entry hide the level line.
     */
    private val levelNames = mapOf(
            157 to "Pre1体验课：适合2-4岁零基础的孩子",
            158 to "Pre4体验课：适合4-6岁有半年基础的孩子",
            107 to "L1体验课：适合6-7岁有一年基础的孩子",
            156 to "L4体验课：适合7岁以上有两年基础的孩子")

    /**
     * Turns the panel into the starting-level picker: a two-column grid of pageLevels, with learn
     * relabelled as "next". Each onClick call replaces the view's listener, so calling this again,
     * as buy2 does, rewires every button from the start.
     */
    private fun chooseLevel(detail: CourseDetail) {
        buyLayout1.visibility = View.GONE
        buyLayout3.visibility = View.VISIBLE
        rv1.visibility = View.GONE
        rv2.visibility = View.VISIBLE
        chooseCourseLayout.visibility = View.VISIBLE
        tv.text = "请选择起始级别"
        buy2.visibility = View.GONE
        learn.visibility = View.VISIBLE
        learn.text = "下一步"
        learn.setBackgroundResource(R.drawable.background_ffd544_22)
        learn.setTextColor(Color.parseColor("#333333"))
        exchange.visibility = View.GONE
        levelInfo.visibility = View.GONE
        rv2.layoutManager = GridLayoutManager(activityContext, 2)
        rv2.adapter = ChooseLevelAdapter(this, detail, R.layout.item_buy_choose_two, detail.pageLevels)
        // Closing the picker switches learn to "start learning" and, by sysCourseUser, shows buy
        // (0), continue-buy (1) or learn only (2).
        chooseCourseLayout.onClick {
            chooseCourseLayout.visibility = View.GONE
            buyLayout3.visibility = View.VISIBLE
            learn.text = "开始学习"
            learn.setBackgroundResource(R.drawable.background_ff9d03_22)
            learn.setTextColor(Color.parseColor("#ffffff"))
            when (detail.sysCourseUser) {
                0 -> {
                    CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
                    buy2.visibility = View.VISIBLE
                    learn.visibility = View.GONE
                }
                1 -> {
                    CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_View")
                    CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
                    buy2.visibility = View.VISIBLE
                    learn.visibility = View.GONE
                    buy2.text = "续购课程"
                }
                2 -> {
                    CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_View")
                    buy2.visibility = View.GONE
                    learn.visibility = View.VISIBLE
                }
            }
            // Replaces the "next" listener below, so once the picker is closed, learn switches to
            // the bottom tab at index 1 and closes this page.
            learn.onClick {
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_Click")
                EventBus.getDefault().post(
                        BottomTabEvent(1)
                )
                finish()
            }
        }
        // While the picker is open, "next" asks the presenter for the packages of the highlighted
        // level; the answer comes back through showLevelCourses.
        learn.onClick {
            showLoadingView()
            presenter.getLevelCourse(detail.pageLevels[selectedIndex])
        }
        buy2.onClick {
            chooseLevel(detail)
        }
    }

    /**
     * Countdown parts that tickCountDown lowers and the handler writes into the four countdown
     * views.
     */
    private var seconds = 0L
    private var minutes = 30L
    private var hours = 10L
    private var days = 10L
    private var countDownRunning = false // 标记计时器是否在运行
    /**
     * 倒计时计算
     */
    private fun tickCountDown() {
        // Borrows down the units: from 10d 0h 0m 0s one tick gives seconds -1, then minutes -1 →
        // 59 and hours -1 → 23, then days 9, seconds 59, so 9d 23h 59m 59s.
        seconds -= 1
        if (seconds < 0L) {
            minutes -= 1
            if (minutes < 0L) {
                minutes = 59
                hours -= 1
                if (hours < 0L) {
                    hours = 23
                    days -= 1
                }
            }
            seconds = 59
        }
    }

    @SuppressLint("HandlerLeak")
    private var countDownHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Only messages with what 1 are countdown ticks; each one lowers the time by a second
            // before showing it.
            if (msg.what == 1) { //倒计时处理
                tickCountDown()
                // The four views are checked before use, so a missing view skips the update
                // instead of throwing.
                if (tv_day != null && tv_hour != null && tv_min != null && tv_second != null) {
                    tv_day.text = "$days"
                    tv_hour.text = "$hours"
                    tv_min.text = "$minutes"
                    tv_second.text = "$seconds"

                    // At exactly 0:0:0:0 the buy button is disabled and the countdown hidden.
                    if (days == 0L && hours == 0L && minutes == 0L && seconds == 0L) {
                        //倒计时结束时，不再调用倒计时
                        countDownRunning = false
                        buy1.isEnabled = false
                        buy1.text = "活动结束"
                        cl_count_down.visibility = View.GONE
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Exposes this activity to page scripts as "android"; only the methods marked
        // @JavascriptInterface, webLink and goPart, can be called from JavaScript.
        web_view.addJavascriptInterface(this, "android")
        web_view.webChromeClient = webChromeClient
        web_view.webViewClient = web_view_client

        val settings = web_view.settings
        settings.javaScriptEnabled = true
        // Wide viewport with overview mode makes the page fit the screen width rather than the
        // default desktop width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE // 仅允许http图片等被动资源与https共用
    }

    /**
     * Type 1 courses: if any page is owned, only a study button is shown; otherwise a page grid,
     * buy buttons and a buttonType-driven main button are wired.
     */
    private fun showTypeOneCourse(detail: CourseDetail) {
        if (detail.coursePages.any { it.isHasOrdered }) {
            CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_ExpStudyButton_View")
            buyLayout3.visibility = View.VISIBLE
            buy2.visibility = View.GONE
            // Posting BottomTabEvent(1) and closing hands the user to the study tab instead of
            // staying on the sales page.
            learn.onClick {
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_ExpStudyButton_Click")
                EventBus.getDefault().post(
                        BottomTabEvent(1)
                )
                finish()
            }
        } else {
            // With a single page there is nothing to choose, so the grid is only set up for two or
            // more pages.
            if (detail.coursePages.size > 1) {
                rv1.visibility = View.VISIBLE
                rv2.visibility = View.GONE
                exchange.visibility = View.GONE
                rv1.layoutManager = GridLayoutManager(activityContext, 2)
                rv1.adapter = TypeOneCourseAdapter(this, detail, R.layout.item_buy_choose_one, detail.coursePages)
            }

            /**
             * 关闭按钮
             */
            chooseCourseLayout.onClick {
                chooseCourseLayout.visibility = View.GONE
                buy4.text = "直接购买"
                buy2.text = "直接购买"
                buy3.setBackgroundColor(Color.WHITE)
                price.setTextColor(Color.parseColor("#333333"))
                buy4.setTextColor(Color.parseColor("#333333"))
            }

            /**
             * 选择课程
             */
            listOf(buy2, buy3)
                    .forEach {
                        it.onClick {
                            // Two-tap flow: the first tap opens the chooser and relabels the
                            // buttons "click to finish", and the second tap orders the highlighted
                            // page as a normal purchase.
                            if (chooseCourseLayout.visibility == View.GONE) {
                                chooseCourseLayout.visibility = View.VISIBLE
                                buy4.text = "点击完成"
                                buy2.text = "点击完成"
                                buy3.setBackgroundColor(Color.parseColor("#ffffff"))
                                price.setTextColor(Color.parseColor("#FF9D03"))
                                buy4.setTextColor(Color.parseColor("#FF9D03"))
                            } else {
                                CommonUtils.recordEvent(this@CourseDetailsActivity, "Details_Class_BuyButton_Click")
                                openCourseOrder(false, detail.coursePages[selectedIndex].buyPageId, detail.coursePages[selectedIndex].id, detail.coursePages[selectedIndex])
                            }
                        }
                    }

            /**
             * 开始学习
             */
            listOf(learn, freeGet)
                    .forEach {
                        it.onClick {
                            // buttonType 1 buys the first page with isSysContinue true, 2 claims
                            // it for free through the presenter, with the result arriving in
                            // showFreeCourseGot, and 3 orders a page chosen by its type.
                            when(detail.buttonType) {
                                1 -> {
                                    CommonUtils.recordEvent(activityContext, "Details_Class_BuyButton_Click")
                                    openCourseOrder(true, detail.coursePages[0].buyPageId, detail.coursePages[0].id, detail.coursePages[0])
                                }
                                2 -> {
                                    CommonUtils.recordEvent(activityContext, "Details_Class_FreeLearnButton_Click")
                                    presenter.getFreeGetCourse(detail.coursePages[0].id)
                                }
                                3 -> {
                                    CommonUtils.recordEvent(activityContext, "Details_Class_GetButton_Click")
                                    if (detail.coursePages[0].type == 1) {
                                        openCourseOrder(true, detail.coursePages[selectedIndex].buyPageId, detail.coursePages[selectedIndex].id, detail.coursePages[selectedIndex])
                                    } else {
                                        // This branch only runs when no page is owned, so the
                                        // first unowned page is index 0 and the index stays valid.
                                        selectedIndex = detail.coursePages.indexOfFirst { !it.isHasOrdered }
                                        openCourseOrder(true, detail.coursePages[selectedIndex].buyPageId, detail.coursePages[selectedIndex].id, detail.coursePages[selectedIndex])
                                    }
                                }
                            }
                        }
                    }

            /**
             * 根据buttonType判断显示状态
             */
            when (detail.buttonType) {
                1 -> {
                    buyLayout3.visibility = View.VISIBLE
                    buy3.visibility = View.VISIBLE
                    freeGet.visibility = View.GONE
                    learn.visibility = View.GONE
                }
                2 -> {
                    buyLayout3.visibility = View.VISIBLE
                    buy3.visibility = View.GONE
                    freeGet.visibility = View.VISIBLE
                    buy2.visibility = View.GONE
                    learn.text = "免费领取"
                    learn.setBackgroundResource(R.drawable.background_41d55b_22)
                }
                3 -> {
                    buyLayout2.visibility = View.VISIBLE
                    // Type 3 also shows the price line for the currently selected page.
                    showPriceInfo(detail.coursePages[selectedIndex])
                    buy3.visibility = View.VISIBLE
                    freeGet.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * System courses: sysCourseUser 0 offers buy, 1 offers continue-buy and 2 offers only study,
     * and each choice logs a view event.
     */
    private fun showTypeThreeCourse(detail: CourseDetail) {
        buyLayout3.visibility = View.VISIBLE
        when (detail.sysCourseUser) {
            0 -> {
                buy2.visibility = View.VISIBLE
                learn.visibility = View.GONE
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
            }
            1 -> {
                buy2.visibility = View.VISIBLE
                buy2.text = "续购课程"
                learn.visibility = View.GONE
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
            }
            2 -> {
                buy2.visibility = View.GONE
                learn.visibility = View.VISIBLE
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_View")
            }
        }
        learn.onClick {
            CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_Click")
            EventBus.getDefault().post(
                    BottomTabEvent(1)
            )
            finish()
        }

        // sysCourseUser 0 opens the level picker, while 1 asks the presenter for continue-buy
        // options for partId; with 2 buy2 is hidden, so the tap does nothing.
        buy2.onClick {
            when (detail.sysCourseUser) {
                0 -> {
                    chooseLevel(detail)
                }
                1 -> {
                    presenter.getContinueBuyCourseDetails(partId)
                }
            }
        }
    }

    /**
     * Level courses: fully owned shows only study; otherwise the first unowned page is preselected
     * and priced, and the buy buttons follow the same two-tap pattern as type 1.
     */
    private fun showTypeTwoCourse(detail: CourseDetail) {
        // An empty coursePages list also passes all(), so the else branch always has at least one
        // page and at least one unowned page.
        if (detail.coursePages.all { it.isHasOrdered }) {
            buyLayout3.visibility = View.VISIBLE
            buy2.visibility = View.GONE
            CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_View")
        } else {
            if (detail.coursePages.any { it.isHasOrdered }) {
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_View")
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
                buyLayout3.visibility = View.VISIBLE
                buy2.text = "购买其他级别"
            } else {
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
                buyLayout1.visibility = View.VISIBLE
                buy1.text = "立即购买"
            }
            // Always a valid index here, because the else branch means some page is unowned.
            selectedIndex = detail.coursePages.indexOfFirst { !it.isHasOrdered }
            // Setting type to 2 makes showPriceDetails also fill in the level description line.
            detail.coursePages[selectedIndex].type = 2
            showPriceDetails(detail.coursePages[selectedIndex])
            if (detail.coursePages.size > 1) {
                rv1.visibility = View.VISIBLE
                rv2.visibility = View.GONE
                exchange.visibility = View.GONE
                rv1.layoutManager = GridLayoutManager(activityContext, 2)
                rv1.adapter = CourseTypeTwoAdapter(this, detail, R.layout.item_buy_choose_one, detail.coursePages)
            }

            chooseCourseLayout.onClick {
                chooseCourseLayout.visibility = View.GONE
                // The label goes back to "buy other levels" when something is owned, otherwise to
                // "buy now", matching the button shown above.
                if (detail.coursePages.any { it.isHasOrdered }) {
                    buy2.text = "购买其他级别"
                } else {
                    buy1.text = "立即购买"
                }
            }

            /**
             * 选择课程
             */
            listOf(buy1, buy2)
                    .forEach {
                        it.onClick {
                            if (chooseCourseLayout.visibility == View.GONE) {
                                chooseCourseLayout.visibility = View.VISIBLE
                                if (detail.coursePages.any { it.isHasOrdered }) {
                                    buy2.text = "点击完成"
                                } else {
                                    buy1.text = "点击完成"
                                }
                            } else {
                                CommonUtils.recordEvent(this@CourseDetailsActivity, "Details_Class_BuyButton_Click")
                                openCourseOrder(false, detail.coursePages[selectedIndex].buyPageId, detail.coursePages[selectedIndex].id, detail.coursePages[selectedIndex])
                            }
                        }
                    }
        }
        learn.onClick {
            CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysGetButton_Click")
            EventBus.getDefault().post(
                    BottomTabEvent(1)
            )
            finish()
        }
    }

    /**
     * Passes the choice to the order screen and closes this page, so going back from the order
     * does not land here; course travels as an intent extra.
     */
    fun openCourseOrder(isSysContinue: Boolean, buyPageId: Int, pkgId: Int?, course: Course) {
        startActivity<CourseOrderActivity>("isSysContinue" to isSysContinue, "buyPageId" to buyPageId, "pkgId" to pkgId, "course" to course)
        finish()
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Only a full load clears the loading view and ends a pull-to-refresh started in
            // initListeners.
            if (newProgress == 100) {
                showLoadSuccess()
                swipe_refresh.finishRefresh()
            }
        }

        override fun onJsAlert(web_view: WebView, url: String, message: String, result: JsResult): Boolean {
            // Confirms at once and returns true, so no alert dialog appears and the page's script
            // keeps running.
            result.confirm()
            return true
        }
    }

    /**
     * Setting any WebViewClient makes links open inside this WebView instead of handing them to a
     * browser.
     */
    private val web_view_client = object : WebViewClient() {}

    override fun getPresenter(): CourseDetailsPresenter {
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_details
    }

    override fun initData() {
        presenter.getCourseDetails(partId)
    }

    /**
     * level is null when the packages do not come from the level picker; that choice sets where
     * buyPageId comes from and the isSysContinue flag.
     */
    override fun showLevelCourses(level: CourseLevel?, courses: List<Course>) {
        showLoadSuccess()
        if (courses.isEmpty()) {
            showToast("暂无套餐信息")
            return
        }
        // A single package needs no choice and goes straight to the order screen.
        if (courses.size == 1) {
            level?.let { openCourseOrder(false, it.buyPageId, courses[0].id, courses[0]) } ?: let { openCourseOrder(true, courses[0].buyPageId, courses[0].id, courses[0]) }
            return
        }

        // The first unowned package is preselected; if all are owned, indexOfFirst gives -1 and
        // coerceAtLeast turns it into 0.
        selectedIndex = courses.indexOfFirst { !it.isHasOrdered }.coerceAtLeast(0)

        rv1.visibility = View.VISIBLE
        rv2.visibility = View.GONE
        buyLayout3.visibility = View.GONE
        buyLayout1.visibility = View.VISIBLE
        chooseCourseLayout.visibility = View.VISIBLE
        buy1.text = "去支付"
        // The price panel shows the first package, whatever selectedIndex points to.
        showPriceDetails(courses[0])
        // The exchange button is only shown when the packages belong to a chosen level.
        level?.let {
            CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_View")
            levelTv.text = it.bookName
            exchange.visibility = View.VISIBLE
        } ?: let {
            exchange.visibility = View.GONE
        }

        // Same two-tap pattern: reopen the chooser if closed, otherwise order
        // courses[selectedIndex].
        buy1.onClick {
            if (chooseCourseLayout.visibility == View.GONE) {
                chooseCourseLayout.visibility = View.VISIBLE
                buy1.text = "去支付"
            } else {
                CommonUtils.recordEvent(activityContext, "ClassDetails_SysClass_SysBuyButton_Click")
                level?.let {
                    openCourseOrder(false, it.buyPageId, courses[selectedIndex].id, courses[selectedIndex])
                } ?: let {
                    openCourseOrder(true, courses[selectedIndex].buyPageId, courses[selectedIndex].id, courses[selectedIndex])
                }
            }
        }

        tv.text = "请选择您需要的课程"
        levelInfo.visibility = View.GONE
        rv1.layoutManager = GridLayoutManager(activityContext, 2)
        rv1.adapter = LevelCourseAdapter(this, courses, R.layout.item_buy_choose_one, courses)

        exchange.onClick {
            // Points selectedIndex at the current level, so the picker reopens on the level shown
            // now.
            selectedIndex = mLevel.pageLevels.indexOf(level)
            chooseLevel(mLevel)
        }
        // Closing the chooser shows buy2 as "buy other levels" next to buy1 "buy now".
        chooseCourseLayout.onClick {
            chooseCourseLayout.visibility = View.GONE
            buy2.visibility = View.VISIBLE
            buy2.text = "购买其他级别"
            buy1.text = "立即购买"
        }
    }

    /** The claimed course is owned now: the page opens again as it shows an owned course (recreate() would relaunch the app, see BaseActivity). */
    override fun showFreeCourseGot() {
        startActivity(intent)
        finish()
    }

    override fun showCourseDetail(course: CourseDetail) {
        // Kept for the exchange button in showLevelCourses.
        mLevel = course

        /**
         * 根据类型切换 UI
         */
        when (course.type) {
            1 -> {
                showTypeOneCourse(course)
            }
            2 -> {
                showTypeTwoCourse(course)
            }
            3 -> {
                showTypeThreeCourse(course)
            }
        }

        // 加载H5
        web_view.loadUrl("${course.h5Page}?version=2.5.9&buyPageId=${partId}&userId=${SPUtils.getUserInfo().tutuNumber}")

        // 设置标题
        title_bar.centerTv.text = course.name
    }

    override fun initView() {
        // The cast assumes activityContext is this activity.
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        showLoadingView()
        partId = intent.getStringExtra("partId")
        initWebView()

        // 隐藏倒计时
        cl_count_down.visibility = View.GONE

        // Limits how far the refresh header can be dragged, as a multiple of its height.
        swipe_refresh.setHeaderMaxDragRate(1.3f)
    }

    /**
     * Called by page scripts with a JSON string whose "link" value is handed to
     * CommonUtils.navigateToUrl; invalid JSON or a missing key makes JSONObject throw.
     */
    @JavascriptInterface
    fun webLink(str: String) {
        val link = JSONObject(str).getString("link")
        CommonUtils.navigateToUrl(link, activityContext)
    }

    /**
     * Expects JSON with partId, rateScale and hasLevel; partId 0 only closes this page, otherwise
     * it opens the practice screen that hasLevel selects and then closes.
     */
    @JavascriptInterface
    fun goPart(data: String) {
        val jsonObject = JSONObject(data)
        val id = jsonObject.getInt("partId")
        val rateScale = jsonObject.getInt("rateScale")
        if (id != 0) {
            if (!jsonObject.getBoolean("hasLevel")) {
                // Closes any BigCustomsPassActivity still open before starting practice directly.
                ActivityManager.finishActivity(BigCustomsPassActivity::class.java)
                // Ids are passed as strings, so the receiving screens read them as string extras.
                startActivity<StartPracticeActivity>("practiceId" to "$id", "rateScale" to "$rateScale")
            } else {
                startActivity<BigCustomsPassActivity>("practiceId" to "$id", "rateScale" to "$rateScale")
            }
        }
        finish()
    }


    /**
     * The system back key first steps back through the WebView's history and only closes the page
     * once it has none.
     */
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun initListeners() {
        // The title bar's back button follows the same rule as the system back key.
        title_bar.leftTv.onClick {
            if (web_view.canGoBack()) {
                web_view.goBack()
            } else {
                finish()
            }
        }

        // 下拉刷新webView
        swipe_refresh.setOnRefreshListener {
            // Reloading ends the refresh indirectly: webChromeClient calls finishRefresh at 100%
            // progress.
            web_view.reload()
        }

        // 这个是解决点击穿透问题
        ll.setOnTouchListener { _, _ -> true }
    }

    override fun onDestroy() {
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release()
        // Drops pending countdown messages before the handler reference is cleared.
        countDownHandler!!.removeMessages(1)
        countDownHandler = null
        super.onDestroy()
    }
}
