/*
 * Shows the course units and parts of the textbook the user has bound, or an add-book prompt when
 * no book is bound. initData reads the bound book id from SPUtils and, when the network is up,
 * asks the presenter for advertisements and the course list; the callbacks feed showBanners and
 * showCourseData. Picking a unit in the horizontal list swaps the two-column part grid, and
 * tapping a part opens a practice screen or an unlock dialog. A PrimarySchoolBook event rebinds
 * the book and reloads through onLoadRetry, and EventBus is registered in initData and
 * unregistered in onDestroy.
 */
package com.sylario.tutuenglish.view.primarySchool

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.CourseItemAdapter
import com.sylario.tutuenglish.adapter.course.CourseModuleAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart
import com.sylario.tutuenglish.data.learn.Part
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.sylario.tutuenglish.util.GlideImageLoader
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.util.decoration.CourseItemDecoration
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_primary_school.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class PrimarySchoolFragment : BaseFragment<IBaseView, PrimarySchoolPresenter>(), IBaseView {

    /**
     * Created eagerly and handed back by createPresenter, so the base class and this fragment
     * share one presenter.
     */
    private var presenter: PrimarySchoolPresenter = PrimarySchoolPresenter()
    private lateinit var courseModuleAdapter: CourseModuleAdapter
    private lateinit var learnPartAdapter: CourseItemAdapter
    /**
     * Last loaded units; the unit adapter's positions index straight into this list.
     */
    private var courseList = listOf<CourseListUnitAndPart>()
    private val dateFormat = SimpleDateFormat("MM月dd日")
    /**
     * Assigned only when the unlock dialog is shown; the confirm button's click handler reads it
     * after show() has set it.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Stays 0 until a book id comes from SPUtils in initData or from onBindBook.
     */
    private var courseId = 0L
    /**
     * Besides feeding the banner, its emptiness decides whether onStart and onStop touch autoplay.
     */
    private var bannerImageUrls = ArrayList<String>()
    /**
     * Holds one label per unit, in courseList order, so a unit's position means the same in both
     * lists.
     */
    private val partNames = ArrayList<String>()

    companion object {

        fun newInstance(): PrimarySchoolFragment {
            val bundle = Bundle()
            val fragment = PrimarySchoolFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * With no advertisements the whole collapsing header is hidden rather than showing an empty
     * banner.
     */
    private fun showBanners(advertisements: List<Advertisement>) {
        if (advertisements.isEmpty()) {
            collapsingToolbarLayout.visibility = View.GONE
        } else {
            collapsingToolbarLayout.visibility = View.VISIBLE
            bannerImageUrls.clear()
            advertisements.forEach {
                bannerImageUrls.add(it.showPictureUrl)
            }
            banner_learn.setImages(bannerImageUrls)
                    .setImageLoader(GlideImageLoader())
                    .setOnBannerListener {
                        // The banner position matches advertisements because bannerImageUrls was
                        // filled in the same order.
                        val url = advertisements[it].linkItem
                        CommonUtils.navigateToUrl(url, mContext)
                        CommonUtils.recordEvent(mContext, "Textbooks_FirstEntry_GetTextBooks_Click")
                    }
                    .start()
        }
    }

    /**
     * Rebuilds the unit labels and restores the saved place. Example: units with unitIds 3, 5, 7
     * and unitId 5 gives selectedUnit 1; if that unit's parts have ids 10, 11, 12 and partId is
     * 11, selectedPart is 1. An unmatched unitId leaves both at 0, an unmatched partId leaves the
     * part at 0, and if several units match, the last one wins.
     */
    private fun showCourseData(courses: List<CourseListUnitAndPart>, unitId: Long, partId: Long) {
        hideLoading()
        partNames.clear()
        this.courseList = courses
        tv_course_name.text = SPUtils.getBookBindName()
        courseList.forEach { partNames.add(it.text) }
        courseModuleAdapter.setNewData(partNames)

        var selectedUnit = 0
        var selectedPart = 0
        courseList.forEachIndexed { index, cu ->
            if (cu.unitId == unitId.toInt()) {
                // falls back to the first part when the saved part is not in this unit
                val partIndex = cu.partList.indexOfFirst { it.id.toInt() == partId.toInt() }
                selectedPart = if (partIndex == -1) 0 else partIndex
                selectedUnit = index
            }
        }

        rv_module.smoothScrollToPosition(selectedUnit)
        courseModuleAdapter.selectedPosition = selectedUnit
        // The header is expanded only when unitId is -1.
        appBarLayout.setExpanded(unitId == -1L)

        // selectedUnit is at least index 0 even when nothing matched, so an empty course list
        // leaves the part grid empty.
        learnPartAdapter.setNewData(courseList.getOrNull(selectedUnit)?.partList ?: emptyList())

        // The scroll waits 300 ms so the grid has laid out its new data first; the cast relies on
        // the GridLayoutManager set in initViews.
        rv_learn_course.postDelayed({
            (rv_learn_course.layoutManager as GridLayoutManager).scrollToPositionWithOffset(selectedPart, 0)
        }, 300L)
    }

    /**
     * Balances the register call in initData.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Refreshes the course list on every resume, but only while a book is bound and bookLayout is
     * showing.
     */
    override fun onResume() {
        super.onResume()
        if (bookLayout.visibility == View.VISIBLE) {
            presenter.getCourseList(courseId) { t, unitId, partId -> showCourseData(t, unitId, partId) }
        }
    }

    /**
     * Autoplay starts only once banner images have been loaded.
     */
    override fun onStart() {
        super.onStart()
        if (bannerImageUrls.isNotEmpty()) {
            banner_learn.startAutoPlay()
        }
    }

    override fun onStop() {
        super.onStop()
        if (bannerImageUrls.isNotEmpty()) {
            banner_learn.stopAutoPlay()
        }
    }

    /**
     * A stored bind id of 0 means no book, so only the add-book layout is shown and nothing is
     * fetched.
     */
    override fun initData() {
        CommonUtils.recordEvent(mContext, "Textbooks_FirstEntry_page_View")
        EventBus.getDefault().register(this)

        if (SPUtils.getBookBindId() == 0) {
            addBookLayout.visibility = View.VISIBLE
        } else {
            courseId = SPUtils.getBookBindId().toLong()
            bookLayout.visibility = View.VISIBLE

            if (CommonUtils.isNetworkConnected(mContext)) {
                showLoading()
                presenter.getAdvertisement { advertisements -> showBanners(advertisements) }
                presenter.getCourseList(courseId) { t, unitId, partId ->
                    LogUtils.d("返回数据：$t $unitId  $partId")
                    showCourseData(t, unitId, partId)
                }
            } else {
                // Without a network, neither the banner nor the course list is requested.
                showNetworkError(root)
            }
        }
    }

    override fun setListeners() {
        ll.onClick {
            CommonUtils.recordEvent(mContext, "Homepage_Bar_Textbooks_Click")
            startActivity<ChooseBookActivity>()
        }

        img.onClick {
            CommonUtils.navigateToUrl(Config.actUrl + "synchronization", mContext)
        }

        addBook.onClick {
            CommonUtils.recordEvent(mContext, "Textbooks_FirstEntry_GetTextBooksButton_Click")
            startActivity<ChooseBookActivity>()
        }

        // Selecting a unit shows that unit's parts and returns the grid to its top; position is
        // valid in courseList because partNames was built from it.
        courseModuleAdapter.setOnItemClickListener { _, _, position ->
            courseModuleAdapter.selectedPosition = position
            learnPartAdapter.setNewData(courseList[position].partList)
            rv_learn_course.scrollToPosition(0)
        }

        // Grid items are the Part objects of the selected unit, set by showCourseData or the unit
        // click.
        learnPartAdapter.setOnItemClickListener { adapter, _, position ->
            val part = adapter.data[position] as Part

            // When Config.isAgreed() is true the lock check is skipped and the part opens at once;
            // hasLevel picks the activity, and both get partId and rateScale as a string.
            if (Config.isAgreed()) {
                if (part.hasLevel) {
                    startActivity<BigCustomsPassActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                } else {
                    startActivity<StartPracticeActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                }
            } else {
                // A canLock value above 1 shows the unlock dialog instead of opening the part. A
                // beginDate already passed shows one message with dialog_book_3; a future
                // beginDate shows a message with that date formatted by dateFormat and
                // dialog_book_2.
                if (part.canLock > 1) {
                    val builder = AlertDialog.Builder(mContext, R.style.dialog)
                    val dialogView = layoutInflater.inflate(R.layout.dialog_course_unlock, null)
                    if (part.beginDate < System.currentTimeMillis()) {
                        dialogView.findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "每天0点解锁一节新课\n先复习其他课程吧"
                        dialogView.findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_3)
                    } else {
                        dialogView.findViewById<TextView>(com.sdd.tutu.R.id.txt).text = "本课程将在${dateFormat.format(Date(part.beginDate))}" +
                                "0点开始解锁，" +
                                "每日学习时间可自行安排哦"
                        dialogView.findViewById<ImageView>(com.sdd.tutu.R.id.img).setImageResource(R.mipmap.dialog_book_2)
                    }
                    dialogView.findViewById<TextView>(R.id.confirm).onClick {
                        dialog.dismiss()
                    }
                    // Not cancelable, so only the confirm button closes it.
                    dialog = builder.setView(dialogView).setCancelable(false).show()

                } else {
                    // Parts with canLock of 1 or less open the same way as in the agreed branch.
                    if (part.hasLevel) {
                        startActivity<BigCustomsPassActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                    } else {
                        startActivity<StartPracticeActivity>("practiceId" to part.partId, "rateScale" to part.rateScale.toString())
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_primary_school
    }

    /**
     * Loads the add-book picture with only its top corners rounded by 20 dp.
     */
    override fun initViews() {
        Glide.with(mContext)
                .load(R.mipmap.add_primary_book)
                .transform(RoundedCornersTransformation(DisplayUtils.dpToPx(mContext, 20f), 0
                        , RoundedCornersTransformation.CornerType.TOP))
                .into(img)

        title_bar.leftTv.visibility = View.GONE
        // The horizontal unit list refuses vertical scrolling and nested scrolling, so vertical
        // gestures go to the surrounding layout.
        val fullyLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically() = false
        }
        fullyLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_module.layoutManager = fullyLinearLayoutManager
        rv_module.isNestedScrollingEnabled = false
        rv_module.setHasFixedSize(true)
        rv_module.isFocusable = false
        rv_module.addItemDecoration(CourseItemDecoration(mContext))
        // Both adapters start empty and are filled by showCourseData.
        courseModuleAdapter = CourseModuleAdapter(emptyList())
        rv_module.adapter = courseModuleAdapter
        courseModuleAdapter.bindToRecyclerView(rv_module)

        // Two columns; showCourseData and the part click listener rely on this grid.
        rv_learn_course.layoutManager = GridLayoutManager(mContext, 2)
        rv_learn_course.setHasFixedSize(true)
        rv_learn_course.isFocusable = false
        learnPartAdapter = CourseItemAdapter(emptyList())
        rv_learn_course.adapter = learnPartAdapter
        learnPartAdapter.bindToRecyclerView(rv_learn_course)
    }

    override fun createPresenter(): PrimarySchoolPresenter {
        return presenter
    }

    /**
     * Fetches advertisements and the course list again for the current courseId, so it also serves
     * as the reload after onBindBook.
     */
    override fun onLoadRetry() {
        super.onLoadRetry()
        if (CommonUtils.isNetworkConnected(mContext)) {
            showLoading()
            presenter.getAdvertisement { advertisements -> showBanners(advertisements) }
            presenter.getCourseList(courseId) { t, unitId, partId ->
                showCourseData(t, unitId, partId)
            }
        } else {
            showNetworkError(root)
        }
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, so views can be updated directly. Stores the new id and name
     * in SPUtils, which initData reads on the next launch, switches to the book layout and
     * reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindBook(book: PrimarySchoolBook) {
        courseId = book.id
        tv_course_name.text = book.name
        SPUtils.setBookBindId(courseId.toInt())
        SPUtils.setBookBindName(book.name)
        addBookLayout.visibility = View.GONE
        bookLayout.visibility = View.VISIBLE
        onLoadRetry()
    }
}
