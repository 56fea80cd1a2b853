/*
 * Shows the learning page for the current textbook: its unit tabs, the practice parts of the
 * selected unit, an optional notice line under the book and an advertisement carousel. initData
 * takes the book list from MainActivity and either loads it or shows a network error view.
 * updateBookView and selectBook ask LearnPresenter for the data, and the presenter hands results
 * back through showLearnUnitPart, showBookBanner and showAdvertisements. unitList and unitNames
 * are shared by index between showLearnUnitPart and the tab click listener, and bannerImageUrls
 * decides whether the carousel auto-plays on resume.
 */
package com.sylario.tutuenglish.view.learn

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.CourseModuleAdapter
import com.sylario.tutuenglish.adapter.learn.LearnPartAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.learn.BookBanner
import com.sylario.tutuenglish.data.learn.LearnLeftBook
import com.sylario.tutuenglish.data.learn.LearnUnitPart
import com.sylario.tutuenglish.data.learn.Part
import com.sylario.tutuenglish.data.learn.Unit
import com.sylario.tutuenglish.util.GlideImageLoader
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.util.decoration.CourseItemDecoration
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.course_lead_view.view.*
import kotlinx.android.synthetic.main.fragment_learn.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class LearnFragment : BaseFragment<LearnContract.View, LearnPresenter>(), LearnContract.View {

    private lateinit var learnPartAdapter: LearnPartAdapter
    private lateinit var courseModuleAdapter: CourseModuleAdapter
    private var firstDialog: AlertDialog? = null
    /**
     * Must be set by initData before updateBookView runs, or reading it throws because it is
     * lateinit.
     */
    private lateinit var learnLeftBooks: List<LearnLeftBook>
    /**
     * Set each time the lock dialog is shown, so its confirm button dismisses the most recent one.
     */
    private lateinit var dialog: android.app.AlertDialog

    /**
     * unitNames holds the name of each entry of unitList at the same index; the tab listener
     * relies on that pairing.
     */
    private var unitList: List<Unit> = emptyList()
    private var bannerImageUrls = ArrayList<String>()
    private val unitNames = ArrayList<String>()
    /**
     * Created eagerly and returned from createPresenter, so the fragment and its base class use
     * the same instance.
     */
    private val presenter = LearnPresenter()

    /**
     * Formats a part's unlock date as month and day for the lock dialog text.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("MM月dd日")

    override fun getLayoutId() = R.layout.fragment_learn

    companion object {
        fun newInstance(): LearnFragment {
            val args = Bundle()
            val fragment = LearnFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun lazyLoad() {
    }

    /**
     * Chooses the first screen from two inputs: whether MainActivity reports an experience course,
     * and whether any books are held.
     */
    private fun updateBookView() {
        val hasCourse = (activity as MainActivity).hasExperienceCourse
        if (hasCourse) {
            // Both requests use the first book, and loading stays shown until showLearnUnitPart
            // hides it.
            if (learnLeftBooks.isEmpty()) {
                showEmpty(root)
            } else {
                bookLayout.visibility = View.VISIBLE
                presenter.getLearnCourseList(learnLeftBooks[0].textBookId)
                presenter.getBanner(learnLeftBooks[0].textBookId)
                CommonUtils.recordEventWithData(mContext, "MyClass_ClassPage_ClassType_View",
                    mapOf("name" to learnLeftBooks[0].textBookName))
                showLoading()
            }
        } else {
            // With no experience course and no books, only the add-book prompt is shown; with
            // books, the advertisement carousel is also requested.
            if (learnLeftBooks.isEmpty()) {
                addBookLayout.visibility = View.VISIBLE
            } else {
                bookLayout.visibility = View.VISIBLE
                banner_learn.visibility = View.VISIBLE
                presenter.getAdvertisement()
                presenter.getLearnCourseList(learnLeftBooks[0].textBookId)
                presenter.getBanner(learnLeftBooks[0].textBookId)
                CommonUtils.recordEventWithData(mContext, "MyClass_ClassPage_ClassType_View",
                    mapOf("name" to learnLeftBooks[0].textBookName))
                showLoading()
            }
        }
    }

    /**
     * Shows the guide overlay at most once per fragment instance, and only while the stored
     * preference still allows it; isAdded keeps a late presenter callback from inflating into a
     * detached fragment.
     */
    private fun showFirstDialog(textBookName: String) {
        if (!isAdded) return
        if (firstDialog == null && SPUtils.isShowLearnGuide()) {
            val builder = AlertDialog.Builder(mContext, R.style.dialog)
            val v = layoutInflater.inflate(R.layout.course_lead_view, null)
            v.course_name.text = "$textBookName "
            // Tapping the guide clears the preference, so later fragments skip the dialog as well.
            v.guide.onClick {
                SPUtils.setShowLearnGuide(false)
                firstDialog?.dismiss()
            }
            builder.setView(v)
                .setCancelable(false)
            firstDialog = builder.show()
            // The window size is changed after show(), when the dialog has a window, so the
            // overlay fills the screen.
            val params = firstDialog?.window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            firstDialog?.window?.attributes = params
        }
    }

    /**
     * Hides the notice row when there is no content; the go button appears only when a jump URL is
     * present as well.
     */
    override fun showBookBanner(banner: BookBanner) {
        if (banner.content.isNullOrEmpty()) {
            book_banner.visibility = View.GONE
        } else {
            book_banner.visibility = View.VISIBLE
            banner_content.text = banner.content
            if (banner.jumpUrl.isNullOrEmpty()) {
                go.visibility = View.GONE
            } else {
                go.visibility = View.VISIBLE
                go.onClick {
                    CommonUtils.navigateToUrl(banner.jumpUrl, mContext)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto-play runs only when showAdvertisements has put images in the carousel.
        if (bannerImageUrls.isNotEmpty()) banner_learn.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        if (bannerImageUrls.isNotEmpty()) banner_learn.stopAutoPlay()
    }

    override fun initData() {
        // Taking the list here fills the lateinit field that updateBookView reads.
        learnLeftBooks = (mContext as MainActivity).learnLeftBooks
        val connected = CommonUtils.isNetworkConnected(mContext)
        if (connected) {
            updateBookView()
        } else {
            showNetworkError(root)
        }
    }

    override fun setListeners() {
        // Tabs are matched by name: the tapped tab's text is compared with each entry of
        // unitNames, and the matching index picks the unit. If two units share a name, the body
        // runs for each match, so the later unit's parts end up shown.
        courseModuleAdapter.setOnItemClickListener { adapter, _, position ->
            for ((index, unitName) in unitNames.withIndex()) {
                if (adapter.data[position] == unitName) {
                    learnPartAdapter.setNewData(unitList[index].partList)
                    courseModuleAdapter.selectedPosition = position
                    // The scroll is posted so it runs after the new part list has been laid out.
                    scrollView.post {
                        scrollView.scrollTo(0, 0)
                    }
                    CommonUtils.recordEventWithData(mContext, "MyClass_ClassPage_ClassChangeTab_Click",
                        mapOf("name" to "${tv_course_name.text}——${unitList[index].text}"))
                    val firstPart = learnPartAdapter.data.first()
                    // The next-unit button appears only when the first part has state 2 or a
                    // positive top score. On the last tab, the change-book button appears instead;
                    // for example, with 5 units, position 4 shows choose_book.
                    if (firstPart.state == 2 || firstPart.topScore > 0) {
                        if (position == unitList.size - 1) {
                            choose_book.visibility = View.VISIBLE
                            choose_unit.visibility = View.GONE
                        } else {
                            choose_book.visibility = View.GONE
                            choose_unit.visibility = View.VISIBLE
                        }
                    } else {
                        choose_book.visibility = View.GONE
                        choose_unit.visibility = View.GONE
                    }
                }
            }
        }
        learnPartAdapter.setOnItemClickListener { adapter, _, position ->
            CommonUtils.recordEvent(mContext, "MyClass_ClassPage_ClassList_Click")
            val part = adapter.data[position] as Part
            // When Config.isAgreed() returns true, the lock check is skipped. Parts with levels
            // open BigCustomsPassActivity, and the others open StartPracticeActivity; both get the
            // part id and rateScale as a string.
            if (Config.isAgreed()) {
                if (part.hasLevel) {
                    requireActivity().startActivity<BigCustomsPassActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                } else {
                    requireActivity().startActivity<StartPracticeActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                }
            } else {
                // A canLock value above 1 shows the lock dialog instead of opening the practice.
                // If beginDate has already passed, a fixed message and image are used; otherwise
                // the message includes the formatted unlock date.
                if (part.canLock > 1) {
                    val builder = android.app.AlertDialog.Builder(mContext, R.style.dialog)
                    val v = layoutInflater.inflate(R.layout.dialog_course_unlock, null)
                    if (part.beginDate < System.currentTimeMillis()) {
                        v.findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "每天0点解锁一节新课\n先复习其他课程吧"
                        v.findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_3)
                    } else {
                        v.findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "本课程将在${dateFormat.format(Date(part.beginDate))}0点开始解锁，每日学习时间可自行安排哦"
                        v.findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_2)
                    }
                    v.findViewById<TextView>(R.id.confirm).onClick { dialog.dismiss() }
                    dialog = builder.setView(v)
                        .setCancelable(false)
                        .show()
                } else {
                    if (part.hasLevel) {
                        requireActivity().startActivity<BigCustomsPassActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                    } else {
                        requireActivity().startActivity<StartPracticeActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                    }
                }
            }
        }
        ll.onClick {
            CommonUtils.recordEvent(mContext, "MyClass_ClassPage_ChangeClass_Click")
            (mContext as MainActivity).updateLeftDrawer()
        }
        addBook.onClick {
            CommonUtils.navigateToUrl(MainActivity.getAddBookUrl(), mContext)
        }
        // Select the next unit tab
        choose_unit.onClick {
            // Simulates a tap on the next tab's item view. If that view is not laid out,
            // findViewByPosition returns null and nothing happens.
            val lm = rv_module.layoutManager as LinearLayoutManager
            val view = lm.findViewByPosition(courseModuleAdapter.selectedPosition + 1)
            view?.performClick()
        }
        choose_book.onClick {
            (mContext as MainActivity).updateLeftDrawer()
        }
    }

    @SuppressLint("WrongConstant")
    override fun initViews() {
        title_bar.leftTv.visibility = View.GONE
        exp_txt.text = (activity as MainActivity).emptyCourseHint
        // Both lists refuse vertical scrolling, so the enclosing scrollView does all vertical
        // scrolling; the unit tabs lay out horizontally.
        val linearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically() = false
        }.apply { orientation = LinearLayoutManager.HORIZONTAL }
        rv_module.layoutManager = linearLayoutManager
        rv_module.isNestedScrollingEnabled = false
        rv_module.setHasFixedSize(true)
        rv_module.isFocusable = false
        rv_module.addItemDecoration(CourseItemDecoration(mContext))
        courseModuleAdapter = CourseModuleAdapter(emptyList())
        rv_module.adapter = courseModuleAdapter
        courseModuleAdapter.bindToRecyclerView(rv_module)
        rv_learn_course.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically() = false
        }
        rv_learn_course.isNestedScrollingEnabled = false
        rv_learn_course.setHasFixedSize(true)
        rv_learn_course.isFocusable = false
        learnPartAdapter = LearnPartAdapter(mutableListOf())
        rv_learn_course.adapter = learnPartAdapter
        learnPartAdapter.bindToRecyclerView(rv_learn_course)
    }

    @SuppressLint("SetTextI18n")
    override fun showLearnUnitPart(unitPart: LearnUnitPart) {
        unitNames.clear()
        unitList = unitPart.unitList ?: emptyList()
        tv_course_name.text = "${unitPart.textBookName} "
        showFirstDialog(unitPart.textBookName)
        unitList.forEach {
            unitNames.add(it.text)
        }
        courseModuleAdapter.setNewData(unitNames)
        var unitPosition = 0
        var partPosition = 0
        unitList.forEachIndexed { index, it ->
            if (it.unitId == unitPart.latestUnit.toInt()) {
                partPosition = it.partList.indexOfFirst { part ->
                    part.partId.toInt() == unitPart.latestPart.toInt()
                }
                if (partPosition == -1) {
                    partPosition = 0
                }
                unitPosition = index
            }
        }
        rv_module.scrollToPosition(unitPosition)
        //遍历到最新单元
        courseModuleAdapter.selectedPosition = unitPosition
        learnPartAdapter.setNewData(unitList[unitPosition].partList)
        // Scroll offset for the latest part is 10 dp plus 130 dp per part before it, each
        // converted with dpToPx. For example, partPosition 3 gives 10 dp plus 390 dp, while
        // position 0 stays at the top.
        val h = if (partPosition == 0) 0 else (DisplayUtils.dpToPx(mContext, 10F) + partPosition * DisplayUtils.dpToPx(mContext, 130F))
        scrollView.scrollTo(0, h)
        val firstPart = learnPartAdapter.data.first()
        if (firstPart.state == 2 || firstPart.topScore > 0) {
            if (unitPosition == unitList.size - 1) {
                choose_book.visibility = View.VISIBLE
                choose_unit.visibility = View.GONE
            } else {
                choose_book.visibility = View.GONE
                choose_unit.visibility = View.VISIBLE
            }
        } else {
            choose_book.visibility = View.GONE
            choose_unit.visibility = View.GONE
        }
        // Ends the loading state that updateBookView started.
        hideLoading()
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // After the network error view is removed, the book view is loaded again.
        updateBookView()
    }

    override fun showAdvertisements(advertisements: List<Advertisement>) {
        CommonUtils.recordEvent(mContext, "MyClass_BottomBanner_Whole_View")
        // Replaces the image list, so a banner position indexes the same entry in advertisements.
        bannerImageUrls.clear()
        advertisements.forEach {
            bannerImageUrls.add(it.showPictureUrl)
        }
        banner_learn.visibility = View.VISIBLE
        banner_learn.setImages(bannerImageUrls)
            .setImageLoader(GlideImageLoader())
            .setOnBannerListener { position ->
                CommonUtils.navigateToUrl(advertisements[position].linkItem, mContext)
                CommonUtils.recordEvent(mContext, "MyClass_BottomBanner_Whole_Click")
            }
            .start()
    }

    override fun createPresenter(): LearnPresenter {
        return presenter
    }

    /**
     * Loads another book by id. With an experience course, the carousel is stopped, hidden and
     * emptied; otherwise advertisements are requested.
     */
    fun selectBook(id: Int) {
        val hasCourse = (activity as MainActivity).hasExperienceCourse
        if (hasCourse) {
            banner_learn.stopAutoPlay()
            banner_learn.visibility = View.GONE
            bannerImageUrls.clear()
        } else {
            presenter.getAdvertisement()
        }
        presenter.getLearnCourseList(id)
        presenter.getBanner(id)
        removeEmptyView(root)
        bookLayout.visibility = View.VISIBLE
        // `and` evaluates both operands. In the no-course branch bannerImageUrls has not been
        // cleared, so while it is still empty a second advertisement request is made here.
        if (!(activity as MainActivity).hasExperienceCourse and bannerImageUrls.isEmpty()) {
            presenter.getAdvertisement()
        }
    }
}
