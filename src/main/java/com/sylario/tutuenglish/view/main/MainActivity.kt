/*
 * Hosts the app's main screen: a bottom navigation bar switches among four fragments that share
 * one container, and a left drawer lists the user's books for the learning tab. The activity is
 * the view side of a presenter. initData starts the presenter's requests, and the presenter
 * answers through the overridden show methods, which fill the drawer list, set the tab badge, show
 * ad popups or start a version update. Fragments are created on first selection and from then on
 * only hidden and shown, so each keeps its own state. Bus events can switch tabs after the book
 * list reloads, or reload the list alone.
 */
package com.sylario.tutuenglish.view.main

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.ShapeBadgeItem
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.SharedPreferencesUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.learn.LearnLeftBookAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.data.learn.LearnLeftBook
import com.sylario.tutuenglish.data.learn.StudyCenterCourse
import com.sylario.tutuenglish.data.mine.VersionResp
import com.sylario.tutuenglish.data.mine.VersionUpdateReq
import com.sylario.tutuenglish.util.VersionUpdateUtil
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.course.CourseFragment
import com.sylario.tutuenglish.view.learn.LearnFragment
import com.sylario.tutuenglish.view.mine.my.MyFragment
import com.sylario.tutuenglish.view.primarySchool.PrimarySchoolFragment
import com.githang.statusbar.StatusBarCompat
import com.umeng.commonsdk.UMConfigure

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main.view.*
import kotlinx.android.synthetic.main.layout_dialog_main_ad.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View {
    override fun getPresenter(): MainPresenter {
        return presenter
    }

    /**
     * Each fragment stays null until its tab is first selected in showTab, and hideFragments skips
     * the null ones.
     */
    private var courseFragment: CourseFragment? = null
    private var learnFragment: LearnFragment? = null
    private var primarySchoolFragment: PrimarySchoolFragment? = null
    private var myFragment: MyFragment? = null
    private val presenter: MainPresenter = MainPresenter()
    private lateinit var learnLeftBookAdapter: LearnLeftBookAdapter
    private var adDialog: AlertDialog? = null
    /**
     * Holds the index of the drawer item tapped last, as set in the item click listener.
     */
    private var position: Int = 0
    /**
     * Copied from each course list result in showLeftCourse; it can be read from outside but is
     * set only here.
     */
    var hasExperienceCourse: Boolean = false
        private set
    private var lastBackPressTime: Long = 0
    var learnLeftBooks: List<LearnLeftBook> = ArrayList()
        private set
    /**
     * Starts true and is recomputed on every bind-state result; it becomes false only when the
     * presenter reports the value 1.
     */
    var isGuest: Boolean = true
        private set
    /**
     * Default text for an empty course list. The presenter's text replaces it only when that text
     * is non-empty.
     */
    var emptyCourseHint: String = "还没有课程  快去选课吧"

    companion object {
        /**
         * Shared by all instances for the whole process; currentPage is the link opened when
         * adding a course.
         */
        var pageKey: String = ""
        var currentPage: String = ""

        /**
         * Returns the shared link that the add-course button opens.
         */
        fun getAddBookUrl() = currentPage
    }

    /**
     * Sends the installed version name to the presenter; any update result comes back through
     * showVersion.
     */
    private fun requestVersionUpdate() {
        val req = VersionUpdateReq(AppUtils.getAppVersionName())
        getPresenter().checkVersion(req)
    }

    fun showTab(tabIndex: Int) {
        // Every tab first hides all fragments created so far in the same transaction, so only the
        // chosen one ends up visible. An index outside 0 to 3 leaves all of them hidden.
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (tabIndex) {
            0 -> {
                CommonUtils.recordEvent(getActivityContext(), "Homepage_Bar_Home_Click")
                StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)
                // On the first visit the fragment is only added; later visits show it and also
                // refresh the user mark and the course data.
                if (courseFragment == null) {
                    courseFragment = CourseFragment.newInstance()
                    transaction.add(R.id.fl_container, this.courseFragment!!)
                } else {
                    transaction.show(courseFragment!!)
                    getPresenter().getUserMark()
                    courseFragment!!.loadCourseData()
                }
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            1 -> {
                CommonUtils.recordEvent(getActivityContext(), "Homepage_Bar_MyCourse_Click")
                StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)
                if (learnFragment == null) {
                    learnFragment = LearnFragment.newInstance()
                    transaction.add(R.id.fl_container, this.learnFragment!!)
                } else {
                    transaction.show(learnFragment!!)
                }
                // The learning tab is the only one that unlocks the drawer, so the book list can
                // be swiped open only while it is selected.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
            2 -> {
                CommonUtils.recordEvent(getActivityContext(), "Homepage_Bar_Textbooks_Click")
                StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)
                if (primarySchoolFragment == null) {
                    primarySchoolFragment = PrimarySchoolFragment.newInstance()
                    transaction.add(R.id.fl_container, this.primarySchoolFragment!!)
                } else {
                    transaction.show(primarySchoolFragment!!)
                }

                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            3 -> {
                CommonUtils.recordEvent(getActivityContext(), "Homepage_Bar_My_Click")
                // The profile tab gives the status bar its own colour instead of the white used by
                // the other tabs.
                StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.parseColor("#ffd544"))
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance()
                    transaction.add(R.id.fl_container, this.myFragment!!)
                } else {
                    transaction.show(myFragment!!)
                }
                // The profile data refreshes on every selection of this tab, including the first.
                myFragment!!.refreshMyData()
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }

        transaction.commit()
    }

    /**
     * Opens the drawer. A system course state of 2 hides the add-course button; any other value
     * shows it.
     */
    fun updateLeftDrawer() {
        drawer_layout.openDrawer(layout_left)
        if (SPUtils.getSystemCourseState() == 2) {
            layout_left.btn_add_course.setVisibility(View.GONE)
        } else {
            layout_left.btn_add_course.setVisibility(View.VISIBLE)
        }
    }

    override fun showVersion(versionResp: VersionResp) {
        VersionUpdateUtil.startUpdate(this, versionResp)
    }

    override fun initData() {
        val userInfo = SPUtils.getUserInfo()
        SharedPreferencesUtils.putStringAsync("phone", userInfo.mobile)
        // Tab 0 is shown before the requests start, so the course fragment exists by then.
        showTab(0)
        getPresenter().getExpTxt { if (it.isNotEmpty()) emptyCourseHint = it }
        getPresenter().getLeftCourseList()
        getPresenter().getUserMark()
        getPresenter().getDeviceType()
        getPresenter().getWeChatBindState()
        getPresenter().checkBindPrimarySchoolBook()
        // The tips text is handed straight to SPUtils for storage.
        getPresenter().getTips { SPUtils.setTips(it) }
        showStudyGuide()
        requestVersionUpdate()
    }

    override fun initListeners() {
        learnLeftBookAdapter.setOnItemClickListener { adapter, _, position ->
            CommonUtils.recordEvent(getActivityContext(), "MyClass_ClassChangePage_MainClassList_Click")
            // The book is read back from the adapter's own data at that index. learnFragment must
            // not be null here, because the tap switches that fragment to the chosen book.
            this.position = position
            learnFragment!!.selectBook((adapter.data[this.position] as LearnLeftBook).textBookId)
            drawer_layout.closeDrawer(layout_left)
        }

        layout_left.btn_add_course.onClick {
            drawer_layout.closeDrawer(layout_left)
            // Opens the shared currentPage link after the drawer closes.
            CommonUtils.navigateToUrl(currentPage, getActivityContext())
        }

        // Only selection matters here; reselecting the current tab does nothing.
        bnb.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabUnselected(position: Int) {

            }

            override fun onTabReselected(position: Int) {

            }

            override fun onTabSelected(position: Int) {
                showTab(position)
            }
        })
    }

    override fun initView() {
        // The analytics SDK is set up at most once per process, guarded by its own init flag.
        if (!UMConfigure.isInit) {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_SECRET")
        }

        StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        layout_left.rv_book.setLayoutManager(LinearLayoutManager(getActivityContext()))
        // Must be assigned here before initListeners or showLeftCourse reads this lateinit.
        // The list starts without data.
        learnLeftBookAdapter = LearnLeftBookAdapter(emptyList())
        layout_left.rv_book.setAdapter(learnLeftBookAdapter)
    }

    /**
     * Only popups of type 1 are shown. Each one waits one second and is skipped if the activity is
     * finishing by then.
     */
    override fun showAdPopups(adPopups: List<AdPopups>) {
        for (b in adPopups) {
            if (b.type == 1) {
                Handler().postDelayed({ if (!isFinishing) showAd(b.img, b.link, b.id) }, 1000)
            }
        }
    }

    private fun showAd(img: String, link: String, id: Int) {
        // The dialog and its listeners are built on the first call and reused after that, so a
        // later call shows the dialog from the first call again.
        if (adDialog == null) {
            val adView = LayoutInflater
                .from(getActivityContext())
                .inflate(R.layout.layout_dialog_main_ad, null)
            adDialog = AlertDialog.Builder(getActivityContext(), R.style.dialog)
                .setView(adView).create()
            Glide.with(getActivityContext()).load(img).into(adView.iv_icon)
            adView.iv_icon.onClick {
                CommonUtils.navigateToUrl(link, getActivityContext())
                adDialog!!.dismiss()
            }
            adView.ib_close.onClick { adDialog!!.dismiss() }
            // Every dismissal, whether by an image tap, the close button or any other way, reports
            // the ad id to the presenter and records the click event.
            adDialog!!.setOnDismissListener {
                getPresenter().getAdMark(id)
                CommonUtils.recordEvent(getActivityContext(), "Homepage_FirstPopup_Click")
            }
            adDialog!!.show()
        } else {
            adDialog!!.show()
        }
        // The view event is recorded on every call, whether the dialog is new or reused.
        CommonUtils.recordEvent(getActivityContext(), "Homepage_FirstPopup_View")
    }

    private fun showStudyGuide() {
        // The flag is cleared before showing, so the guide appears at most once.
        // getAdPopups runs right away when the guide is skipped, or on tap when it is
        // shown.
        if (SPUtils.isShowStudyGuide() && SPUtils.getToken().isNotEmpty()) {
            SPUtils.setShowStudyGuide(false)
            val dialogBuilder = AlertDialog.Builder(getActivityContext(), R.style.dialog)
            val view = layoutInflater.inflate(R.layout.my_course_guide, null)
            // Declared before the click listener so the listener can dismiss the dialog, which is
            // assigned only after show returns.
            var alertDialog: AlertDialog? = null
            view.onClick {
                alertDialog?.dismiss()
                getPresenter().getAdPopups()
            }
            dialogBuilder.setView(view)
            alertDialog = dialogBuilder.show()
            // The window is sized only when it exists. The values -1 and -2 are MATCH_PARENT and
            // WRAP_CONTENT, which give the dialog full width and content height.
            val window = alertDialog.getWindow()

            if (null != window) {
                var layoutParams = window.getAttributes()
                if (null != layoutParams) {
                    layoutParams.width = -1
                    layoutParams.height = -2
                }
                alertDialog.window!!.setAttributes(layoutParams)
            }
        } else {
            getPresenter().getAdPopups()
        }
    }

    override fun showLeftCourse(learnLeftBook: StudyCenterCourse) {
        // The whole adapter list is replaced by the new result.
        hasExperienceCourse = learnLeftBook.hasExperienceCourse
        learnLeftBooks = learnLeftBook.studyCourseVOS
        learnLeftBookAdapter.setNewData(learnLeftBooks)
        // With an empty list the earlier book selection stays. The first book is selected only
        // when the learning fragment already exists.
        if (learnFragment != null && learnLeftBooks.isNotEmpty()) {
            learnFragment!!.selectBook(learnLeftBooks[0].textBookId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        // The app exits only on a second press within 2000 ms. For example, a press at 10000 ms
        // shows the toast and stores 10000; a press at 11500 ms gives 1500, which is not over
        // 2000, so the activity exits. A press at 12500 ms would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils.showShort("再点一次退出应用")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Null fragments have never been added, so only the created ones are hidden.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        this.courseFragment?.let { transaction.hide(it) }
        this.learnFragment?.let { transaction.hide(it) }
        this.myFragment?.let { transaction.hide(it) }
        this.primarySchoolFragment?.let { transaction.hide(it) }
    }

    /**
     * The tab changes only after the book list reload finishes. The true argument asks the bar to
     * call its listener, so showTab runs for the new index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectTab(bottomTabEvent: BottomTabEvent) {
        getPresenter().getLeftCourseList {
            bnb.selectTab(bottomTabEvent.index, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGold(str: String) {
        if (str == "book")
            getPresenter().getLeftCourseList()
    }

    override fun showWeChatBindState(goldBalance: Int) {
        isGuest = goldBalance != 1
        val userInfo = SPUtils.getUserInfo()
        // A red dot badges the tab when the user is a guest or the stored profile lacks a
        // birthday, a mobile number or a sex. Otherwise a transparent dot of the same size
        // replaces it, which hides the badge.
        if (isGuest || (TextUtils.isEmpty(userInfo.birthday) || TextUtils.isEmpty(userInfo.mobile) || userInfo.sex == null)) {
            //设置Tab的角标 --> RedPoint
            val redPoint = ShapeBadgeItem()
            redPoint.setShapeColor(Color.RED)//角标颜色
            redPoint.setSizeInDp(getActivityContext(), 7, 7)//大小，单位dp
            redPoint.setGravity(Gravity.NO_GRAVITY)
            bnb.badgeTabItem.setBadgeItem(redPoint)

        } else {
            val redPoint = ShapeBadgeItem()
            redPoint.setShapeColor(Color.TRANSPARENT)//角标颜色
            redPoint.setSizeInDp(getActivityContext(), 7, 7)//大小，单位dp
            redPoint.setGravity(Gravity.NO_GRAVITY)
            bnb.badgeTabItem.setBadgeItem(redPoint)
        }

        // The bar is re-initialised so the new badge takes effect, and passing the current
        // position keeps the selected tab as it was.
        bnb.setFirstSelectedPosition(bnb.getCurrentSelectedPosition()).initialise()
    }

}
