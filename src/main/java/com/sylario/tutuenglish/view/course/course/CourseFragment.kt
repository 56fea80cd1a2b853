/*
 * Shows the course home screen: an auto-playing banner carousel, a column of tappable entry
 * images, a horizontal flag row and two vertical lists. At startup setListeners checks the network
 * and either shows loading and calls loadCourseData, or shows the network error view, whose
 * removal retries the same load. loadCourseData fires four presenter requests. Results arrive
 * through showBanner and showHomeElement and through lambdas passed to the presenter. showBanner
 * stores the banner in courseBanner, which the carousel click listener reads later. The lateinit
 * adapters must be created in initViews before any result is delivered.
 */
package com.sylario.tutuenglish.view.course.course

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.CourseBoutiqueAdapter
import com.sylario.tutuenglish.adapter.course.CourseFlagAdapter
import com.sylario.tutuenglish.adapter.course.CourseListAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.data.course.Bag
import com.sylario.tutuenglish.data.course.Banner
import com.sylario.tutuenglish.data.course.Banners
import com.sylario.tutuenglish.data.course.HomeElement
import com.sylario.tutuenglish.data.course.HomeEntry
import com.sylario.tutuenglish.util.GlideImageLoader
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.util.image.RoundedCornersCenterCropTransformation
import com.sylario.tutuenglish.view.main.MainActivity
import com.youth.banner.Transformer
import kotlinx.android.synthetic.main.fragment_course.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CourseFragment: BaseFragment<CourseContract.View, CoursePresenter>(), CourseContract.View {

    /**
     * Created only in initViews; showHomeElement and the getNavigate callback use them, so
     * touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var courseBoutiqueAdapter: CourseBoutiqueAdapter
    private lateinit var courseListAdapter: CourseListAdapter
    private lateinit var bagListAdapter: CourseFlagAdapter

    /**
     * Built with the fragment and returned by createPresenter, so loadCourseData talks to the same
     * instance the base class holds.
     */
    private val presenter = CoursePresenter()
    /**
     * Carousel image URLs, rebuilt from bannerList on each non-empty showBanner call.
     */
    private val bannerImages = ArrayList<String>()
    /**
     * Backing list for the boutique adapter, replaced wholesale only when new data is non-empty.
     */
    private val banners = arrayListOf<Banners>()
    /**
     * Last non-empty banner; while it is null, carousel clicks do nothing.
     */
    private var courseBanner: Banner? = null


    companion object {
        fun newInstance(): CourseFragment {
            val fragment = CourseFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course
    }

    override fun initData() {

        // Slides were built from bannerList in order, so the position indexes it directly: tapping
        // the third slide gives position 2, getOrNull(2) and type "banner3".
        banner_course.setOnBannerListener { position ->
            if (courseBanner != null) {
                var map = hashMapOf<String, String>()
                // The key is the user's number and the slide's target joined by a slash; getOrNull
                // yields null past the list end, which String.format writes as "null".
                val pageKey = String.format("%s/%s", SPUtils.getUserInfo().tutuNumber.toInt().toString(), courseBanner?.bannerList?.getOrNull(position)?.itemMess)
                map["banner"] = pageKey
                CommonUtils.instance.navigateToUrl(courseBanner?.bannerList?.getOrNull(position)?.itemMess, mContext)
                // Map plus map builds a new map holding both the type entry and the banner key.
                CommonUtils.instance.recordEventWithData(mContext, "Homepage_Banner__Click", map = mapOf(Pair("type","banner${position+1}")) + map)
            }
        }
        banner_course.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Each page selection is logged with a 1-based slide number.
                CommonUtils.instance.recordEventWithData(mContext, "Homepage_Banner__View", map = mapOf(Pair("type","banner${position+1}")))
            }
        })
    }

    override fun setListeners() {
        CommonUtils.instance.recordEvent(mContext, "Homepage_Page_Whole_View")
        // When offline at start, nothing loads; the retry path is removeNetworkErrorView.
        if (CommonUtils.instance.isNetworkConnected(mContext)) {
            showLoading()
            loadCourseData()
        }
        else {
            showNetworkError(root)
        }

    }

    override fun initViews() {
        banner_course.setBannerStyle(1)
        banner_course.setImageLoader(GlideImageLoader())
        banner_course.setBannerAnimation(Transformer.Default)
        banner_course.isAutoPlay(true)
        // With autoplay on, slides advance every 3000 ms.
        banner_course.setDelayTime(3000)
        banner_course.setIndicatorGravity(6)

        // The flag row only scrolls horizontally; its vertical scrolling is switched off.
        rv_course_flag.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }.apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // The two vertical lists refuse horizontal scrolling.
        rv_course_boutique.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }.apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        rv_course.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }.apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // Nested scrolling is disabled so these lists don't drive nested scrolling in a parent.
        rv_course_flag.isNestedScrollingEnabled = false
        rv_course.isNestedScrollingEnabled = false
        rv_course_boutique.isNestedScrollingEnabled = false

        // All adapters start empty; data is swapped in later through setNewData.
        courseBoutiqueAdapter = CourseBoutiqueAdapter(mutableListOf())
        rv_course_boutique.adapter = courseBoutiqueAdapter

        courseListAdapter = CourseListAdapter(emptyList())
        rv_course.adapter = courseListAdapter


        val bagList = mutableListOf<Bag>()
        bagListAdapter = CourseFlagAdapter(R.layout.item_course_flag, bagList)
        rv_course_flag.adapter = bagListAdapter
    }

    override fun onResume() {
        super.onResume()
        // Autoplay runs only between onResume and onPause, so slides don't advance while the
        // fragment is paused.
        banner_course.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        banner_course.stopAutoPlay()
    }

    override fun showBanner(banner: Banner) {

        // A null or empty list returns early and leaves the previous carousel and entry views in
        // place.
        if (banner.bannerList.isNullOrEmpty()) {
            return
        }
        courseBanner = banner

        // Clearing first keeps repeated calls from appending duplicate images.
        bannerImages.clear()
        for ( x in banner.bannerList!!) {
            bannerImages.add(x.showPictureUrl)
        }

        banner_course.setImages(bannerImages)
        banner_course.start()


        // Entry views are rebuilt from scratch on every non-empty banner.
        view5.removeAllViews()

        // index counts only views actually added, so skipped entries leave no gap: for types 1
        // then 3 with the flag setting off, the type 3 entry goes in slot 0.
        var index = 0
        banner.entryList?.forEach {
            // Type 1 shows only when isShowFlag is true, type 2 only when isTeaching is true, type
            // 3 always, and any other type is skipped.
            when(it.itemType) {
                1 -> if (SPUtils.isShowFlag()) {
                    addEntryView(index, it)
                    index++
                }
                2 -> if (SPUtils.isTeaching()) {
                    addEntryView(index, it)
                    index++
                }
                3 -> {addEntryView(index, it)
                    index++
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds a full-width image whose height is a fixed fraction of the screen width, with 20dp
     * top, start and end margins and 20dp rounded corners, and opens entry.link when tapped.
     */
    private fun addEntryView(index: Int, entry: HomeEntry){
        val imageView = ImageView(context).apply {
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // 宽度设置为match_parent
                    (DisplayUtils.getScreenWidth(mContext) * 0.30555555555555555555555555555556f).toInt()
            )
            params.topMargin = DisplayUtils.dpToPx(context, 20f)
            params.marginStart = DisplayUtils.dpToPx(context, 20f)
            params.marginEnd = DisplayUtils.dpToPx(context, 20f)
            layoutParams = params
        }
        // Glide.with(this) ties the load to the fragment's lifecycle.
        Glide.with(this)
                .load(entry.picUrl)
                .transform(RoundedCornersCenterCropTransformation(DisplayUtils.dpToPx(mContext, 20f), 0))
                .into(imageView)
        imageView.onClick {
            CommonUtils.instance.navigateToUrl(entry.link, mContext)
        }
        view5.addView(imageView, index)
    }

    override fun showHomeElement(data: HomeElement) {
        // Loading is hidden before the checks, so empty results still clear the spinner while
        // leaving the existing list contents.
        hideLoading()
        if (data.bannersList.isNotEmpty()) {
            banners.clear()
            banners.addAll(data.bannersList)
            // Each analytics event fires at most once per call, when any banner name contains the
            // given text.
            if (data.bannersList.any {
                        (it.name ?: "").contains("体验课")
                    }) {
                CommonUtils.instance.recordEvent(mContext, "Homepage_Class_Exp_View")
            }
            if (data.bannersList.any {
                        (it.name ?: "").contains("系统课")
                    }) {
                CommonUtils.instance.recordEvent(mContext, "Homepage_Class_Sys_View")
            }
            courseBoutiqueAdapter.setNewData(banners)
        }
        if (data.cardsList.isNotEmpty()) {
            courseListAdapter.setNewData(data.cardsList)
        }
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // Retrying after a network error repeats the full load.
        showLoading()
        loadCourseData()
    }

    /**
     * The four requests are issued together with no ordering between their results.
     */
    fun loadCourseData() {
        presenter.getBanner()
        presenter.getCourseList { data ->
            MainActivity.pageKey = data.firstOrNull { it.type == 1 }?.jumpUrl?:""
            MainActivity.currentPage = data.firstOrNull { it.type == 2 }?.jumpUrl?:""
        }
        presenter.getNavigate {
            bagListAdapter.setNewData(it)
        }
        presenter.getCourse()
    }


    /**
     * Left empty; loading starts from setListeners instead.
     */
    override fun lazyLoad() {
    }

    override fun createPresenter(): CoursePresenter {
        return presenter
    }
}
