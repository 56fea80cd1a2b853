/*
 * Lists the user's courses and opens BuyCourseDetailActivity with the tapped Course under the key
 * "course". mAdapter is lateinit, so initView must run before initListeners or showCourses touch
 * it. initData requests courses only when the network is connected, otherwise it shows the
 * no-network view, and removeNetworkErrorView retries the same request. The presenter answers
 * through showCourses, which filters the list, fills the adapter and ends the loading state.
 */
package com.sylario.tutuenglish.view.course.buycourse

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.BuyCourseAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.course.buycoursedetail.BuyCourseDetailActivity
import com.githang.statusbar.StatusBarCompat

import kotlinx.android.synthetic.main.activity_buy_course.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BuyCourseActivity : BaseActivity<BuyCourseContract.View, BuyCoursePresenter>(),
    BuyCourseContract.View {

    private var presenter = BuyCoursePresenter()
    private lateinit var mAdapter: BuyCourseAdapter

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        setContainer(fl)
        val layoutManager = LinearLayoutManager(activityContext)
        mAdapter = BuyCourseAdapter(mutableListOf())
        // The empty layout is attached to rv's parent, so it appears whenever the filtered list
        // holds no courses.
        mAdapter.setEmptyView(R.layout.layout_empty, rv.parent as ViewGroup?)
        rv.layoutManager = layoutManager
        rv.adapter = mAdapter
    }

    override fun initListeners() {
        title_bar.leftTv.onClick { finish() }
        // adapter.data holds the filtered list set in showCourses, so position indexes that list,
        // not the raw server list.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            startActivity<BuyCourseDetailActivity>(
                "course" to adapter.data[position] as Course
            )
        }
    }

    override fun initData() {
        if (CommonUtils.isNetworkConnected(activityContext)) {
            showLoadingView()
            // The loading view is shown first so it covers the request until showCourses calls
            // showLoadSuccess.
            getPresenter().getBuyCourse()
        } else {
            showNoNetworkFailed(fl)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_buy_course

    override fun getPresenter(): BuyCoursePresenter = presenter

    override fun showCourses(courseList: List<Course>) {
        // keep only courses whose package has both a start and an end time
        val unusualCourse = mutableListOf<Course>()
        courseList.forEach {
            // Only the first entry's beginAt and the last entry's endAt are checked; an empty
            // pkgOrderCourse has neither and is not kept.
            if (!(it.pkgOrderCourse.firstOrNull()?.beginAt == null || it.pkgOrderCourse.lastOrNull()?.endAt == null)) {
                unusualCourse.add(it)
            }
        }
        mAdapter.setNewData(unusualCourse)
        showLoadSuccess()
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        showLoadingView()
        // Repeats initData's request steps, but without checking connectivity again.
        getPresenter().getBuyCourse()
    }

}
