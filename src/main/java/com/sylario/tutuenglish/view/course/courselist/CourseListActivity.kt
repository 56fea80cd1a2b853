/*
 * Shows a course series as one tab per textbook, a horizontal strip of units and a two-column grid
 * of the selected unit's parts. Each onResume asks the presenter for the series. showCourseTop
 * then rebuilds the tabs and selects one, whose listener loads that textbook's units, and
 * showCourseList opens the unit and part the presenter reports as stored. tabIndex and unitIndex
 * are kept across these reloads, so a refresh returns to the same textbook. Without a network
 * connection the no-network view is shown in fl instead, and retrying from it refetches.
 */
package com.sylario.tutuenglish.view.course.courselist

import android.app.Activity
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.IndicatorLineUtil
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.CourseItemAdapter
import com.sylario.tutuenglish.adapter.course.CourseModuleAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.CourseListTop
import com.sylario.tutuenglish.data.course.CourseListUnitAndPart
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.decoration.CourseItemDecoration
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_course_list.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CourseListActivity :BaseActivity<CourseListContract.View,CourseListPresenter>(),CourseListContract.View{
    /**
     * Read from the launching intent in initView and passed unchanged to every getCourseList call.
     */
    private lateinit var itemId:String
    private var type:Int = 0
    /**
     * Position of the selected textbook tab, kept across reloads so showCourseTop can reselect it.
     */
    private var tabIndex = 0
    /**
     * Index into unitAndParts of the unit whose parts fill rv_course.
     */
    private var unitIndex = 0
    private lateinit var courseListTop:CourseListTop
    private lateinit var unitAndParts:List<CourseListUnitAndPart>
    private lateinit var moduleAdapter:CourseModuleAdapter
    private lateinit var itemAdapter:CourseItemAdapter
    /**
     * Unit titles handed to moduleAdapter, cleared and refilled on each showCourseList.
     */
    private var titles = ArrayList<String>()
    /**
     * getPresenter returns this same instance, so every request made here goes through one
     * presenter.
     */
    private var coursePresenter = CourseListPresenter()
    override fun getLayoutId(): Int {
        return R.layout.activity_course_list
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)
        appBarLayout.setExpanded(false)
        // The loading view stays until showLoadSuccess is called from showCourseTop,
        // showCourseList or onResume.
        showLoadingView()
        setContainer(fl)
        itemId = intent.getStringExtra("itemId")
        type = intent.getIntExtra("type",0)
        IndicatorLineUtil.adjustTabPadding(tab_title)
        val layoutManager = LinearLayoutManager(getActivityContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_module.layoutManager = layoutManager
        rv_module.addItemDecoration(CourseItemDecoration(getActivityContext()))
        // Both adapters start empty and are refilled through setNewData once data arrives.
        moduleAdapter = CourseModuleAdapter(emptyList())
        rv_module.adapter = moduleAdapter
        moduleAdapter.bindToRecyclerView(rv_module)
        rv_course.layoutManager = GridLayoutManager(getActivityContext(),2)
        itemAdapter = CourseItemAdapter(emptyList())
        rv_course.adapter = itemAdapter
        itemAdapter.bindToRecyclerView(rv_course)
    }

    override fun initData() {

    }

    override fun initListeners() {
        tb.leftTv.onClick {
            finish()
        }

        iv_icon.onClick {
            // Does nothing until showCourseTop has set courseListTop with textBooks and tabIndex
            // is a valid textbook index.
            if (!::courseListTop.isInitialized) return@onClick
            val book = courseListTop.textBooks?.getOrNull(tabIndex) ?: return@onClick
            CommonUtils.navigateToUrl(book.link,getActivityContext())
        }

        tab_title.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab) {
                // Only a switch to a different textbook resets the unit; reselecting the same
                // position during a reload keeps unitIndex here.
                if(tabIndex != p0.position){
                    unitIndex = 0
                }
                tabIndex = p0.position
                Glide.with(getActivityContext())
                    .load(courseListTop.textBooks!![tabIndex].icon)
                    .into(iv_icon)

                // The answer arrives in showCourseList through the presenter, together with the
                // unit and part stored for this textbook.
                coursePresenter.getCourseListUnitAndPart(courseListTop.textBooks!![tabIndex].id)
            }

        })

        moduleAdapter.setOnItemClickListener { adapter, view, position ->
            unitIndex = position
            moduleAdapter.selectedPosition = unitIndex
            itemAdapter.setNewData(unitAndParts[unitIndex].partList)
            rv_course.scrollToPosition(0)
        }
    }

    override fun getPresenter(): CourseListPresenter {
        return coursePresenter
    }

    override fun removeNetworkErrorView() {
        // Retrying from the network-error view shows loading again and refetches the series, which
        // restarts the tab and unit chain.
        super.removeNetworkErrorView()
        showLoadingView()
        coursePresenter.getCourseList(type,itemId)
    }

    override fun showCourseTop(listTop: CourseListTop?) {
        // A null series, or one without an id, only ends loading and leaves the screen as it was.
        if(listTop == null || listTop.id == null){
            showLoadSuccess()
        }else{
            // The tabs are rebuilt on every reload, and addTab with false adds them without
            // selecting, so the listener waits for the select call below.
            tab_title.removeAllTabs()
            courseListTop = listTop
            tb.centerTv.text = listTop.versionName
            if(listTop.textBooks != null && listTop.textBooks.isNotEmpty()){
                Glide.with(getActivityContext()).load(listTop.textBooks[0].icon).into(iv_icon)

                // tab title is the part of the book name after the middle dot, if there is one
                listTop.textBooks.forEach {
                    val tab = tab_title.newTab()
                    tab.setText(it.name.split("·").let { items ->
                        if (items.size>1) items[1] else it.name
                    })
                    tab_title.addTab(tab,false)
                }
                // select() triggers onTabSelected, which loads the units; if the textbook list has
                // shrunk below tabIndex, the first tab is used instead.
                if(tabIndex < listTop.textBooks.size)
                    tab_title.getTabAt(tabIndex)!!.select()
                else
                    tab_title.getTabAt(0)!!.select()
            }
        }
    }

    override fun showCourseList(unitAndParts: List<CourseListUnitAndPart>, unitId: Long, partId: Long) {
        showLoadSuccess()
        if(unitAndParts.isNotEmpty()){
            this.unitAndParts = unitAndParts
            titles.clear()
            unitAndParts.forEach {
                titles.add(it.text)
            }
            moduleAdapter.setNewData(titles)
            // Defaults are the first unit and its first part, and the loop below overrides them
            // when a unit's unitId matches.
            unitIndex = 0
            var index = 0
            for (i in unitAndParts.indices){
                // Example: unitId 12 matching unitAndParts[2], with partId 40 at position 5 of its
                // partList, gives unitIndex 2 and index 5. An unknown partId gets -1 from
                // indexOfFirst and falls back to 0. The loop does not stop, so a later unit with
                // the same id wins.
                if(unitAndParts[i].unitId.toLong() == unitId){
                    unitIndex = i
                    index = unitAndParts[unitIndex].partList.indexOfFirst { it.id.toLong() == partId }
                    if (index == -1) index = 0
                }
            }
            moduleAdapter.selectedPosition = unitIndex
            rv_module.smoothScrollToPosition(unitIndex)
            itemAdapter.setNewData(unitAndParts[unitIndex].partList)


            // The header opens only when there is no stored position (unitId -1) and collapses
            // otherwise.
            appBarLayout.setExpanded(unitId == -1L)

            // scroll to the remembered part once the grid has been laid out
            rv_course.postDelayed({
                var lp = rv_course.layoutManager as GridLayoutManager
                // An offset of 0 puts the remembered part at the top edge of the grid.
                lp.scrollToPositionWithOffset(index,0)
            },300)
        }else{
            // An empty unit list clears both lists but leaves the previous unitAndParts in place.
            moduleAdapter.setNewData(emptyList())
            itemAdapter.setNewData(emptyList())
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and on every return to the screen, so the series is fetched again
        // each time.
        when {
            CommonUtils.isNetworkConnected(getActivityContext()) -> coursePresenter.getCourseList(type,itemId)
            else -> {
                showLoadSuccess()
                showNoNetworkFailed(fl)
            }
        }
    }

    override fun showEmpty() {
        // Routes the contract's empty state to the base class's empty view in fl.
        showEmpty(fl)
    }
}
