/*
 * Shows the user's learning summary and a paged list of study records fetched through
 * LearnRecordPresenter, which reports back through showSummary and showRecordList. The page
 * counter is shared by initial load, pull-to-refresh, load-more and network retry, and
 * showRecordList reads it to decide whether a response replaces the list or is appended. So page
 * must be set to the requested page before each loadRecordList call.
 */
package com.sylario.tutuenglish.view.mine.learnRecord

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.mine.LearnRecordSummaryResp
import com.sylario.tutuenglish.data.pay.PageHelper
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 学习记录
 */
class LearnRecordActivity: BaseActivity<LearnRecordContract.View,LearnRecordPresenter>(),LearnRecordContract.View{
    override fun getLayoutId()= R.layout.activity_learn_record

    private val presenter=LearnRecordPresenter()
    override fun getPresenter()=presenter
    private val pageSize=10
    /**
     * Zero-based index of the page most recently requested; 0 means the next list response
     * replaces all rows.
     */
    private var page=0
    override fun initListeners() {
        CommonUtils.recordEvent(getActivityContext(), "My_StudyReport_Page_View")
        // Offline, the no-network view is put into the fl container instead, and
        // removeNetworkErrorView later retries both loads.
        if (CommonUtils.isNetworkConnected(getActivityContext())){
            presenter.loadSummary()
            presenter.loadRecordList(page,pageSize)
        }else{
            val fl=findViewById<FrameLayout>(R.id.fl)
            showNoNetworkFailed(fl)
        }
    }

    override fun initData() {
        findViewById<TitleBar>(R.id.tb)
            .leftTv.onClick {
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // While a load-more request is pending, resetting page to 0 would make that pending
            // response replace the list, so the refresh is ended at once instead.
            if ((findViewById<RecyclerView>(R.id.recyclerView).adapter as LearnRecordAdapter).isLoading){
                it.finishRefresh()
                return@setOnRefreshListener
            }
            page=0
            presenter.loadRecordList(page,pageSize)
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<FrameLayout>(R.id.fl).let {
            setContainer(it)
            Glide.with(this).load(SPUtils.getUserInfo().icon)
                .placeholder(R.mipmap.ic_launcher_round)
                .circleCrop().into(findViewById<ImageView>(R.id.icon))
        }

        //RecyclerView
         findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager= LinearLayoutManager(getActivityContext())

             val adapter=LearnRecordAdapter(emptyList())
             adapter.setOnLoadMoreListener({
                 // Incremented before the request so the response is appended rather than
                 // replacing the rows.
                 ++page
                 presenter.loadRecordList(page,pageSize)
             },this)
             adapter.setOnItemClickListener { adapter, _, position ->
                 val value = "position" to (position + 1).toString()
                 CommonUtils.recordEventWithData(getActivityContext(), "My_StudyReport_List_View", mapOf(value))

                 startActivity<PracticeCompleteActivity>(
                     "data" to adapter.data[position] as LearnRecordListResp,
                     "shouldPlay" to false
                 )
             }
             //空数据布局
             adapter.setEmptyView(R.layout.layout_empty,this)
            this.adapter=adapter
        }
        findViewById<SmartRefreshLayout>(R.id.swipe_refresh).setHeaderMaxDragRate(1.3f)
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        presenter.loadSummary()
        // Retries with the current page value, which is still 0 if the first load never ran.
        presenter.loadRecordList(page,pageSize)
    }

    override fun showSummary(data: LearnRecordSummaryResp) {
        // Large counts are shown in units of ten thousand with two decimals, e.g. 123456 becomes
        // "12.35" with the 万次 label.
        if (data.totalSpeakTimes>=100000){
            //超过十万
            findViewById<TextView>(R.id.tv1).text=String.format("%.02f",data.totalSpeakTimes.toFloat()/10000)
            findViewById<TextView>(R.id.tv4).text="万次"
        }else{
            findViewById<TextView>(R.id.tv1).text=data.totalSpeakTimes.toString()
            findViewById<TextView>(R.id.tv4).text="次"
        }

        // At 100000 or more the value is integer-divided by 60 and labelled hours, e.g. 150000
        // shows "2500" 小时; below that the raw value is labelled minutes.
        if (data.totalStudyDuration>=100000){
            findViewById<TextView>(R.id.tv2).text=(data.totalStudyDuration/60).toString()
            findViewById<TextView>(R.id.tv5).text="小时"
        }else{
            findViewById<TextView>(R.id.tv2).text=data.totalStudyDuration.toString()
            findViewById<TextView>(R.id.tv5).text="分钟"
        }

        findViewById<TextView>(R.id.tv3).text=data.signDays.toString()
    }

    override fun showRecordList(data: PageHelper<LearnRecordListResp>) {

        LogUtils.d("列表数据：${GsonUtils.toJson(data)}")
        //List
        findViewById<RecyclerView>(R.id.recyclerView).adapter.let {
            val adapter = it as LearnRecordAdapter

            // A page-0 response comes from the first load, a refresh or a retry, so it replaces
            // the rows and stops the refresh header.
            if (page==0){
                adapter.setNewData(data.data)
                findViewById<SmartRefreshLayout>(R.id.swipe_refresh).finishRefresh()
            }else{
                // A null page body appends nothing rather than failing.
                adapter.addData(data.data?: emptyList())
            }
            // totalPage is a count, so the last zero-based page is totalPage-1; with totalPage 3,
            // pages 0 and 1 allow more loading and page 2 ends it, and totalPage 0 ends it at
            // once.
            if (page<data.totalPage-1) adapter.loadMoreComplete() else adapter.loadMoreEnd()
        }

    }
}
