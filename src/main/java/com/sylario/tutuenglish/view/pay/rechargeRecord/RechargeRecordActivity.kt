/*
 * Shows recharge records as a paged list. initData, the retry after a network error,
 * pull-to-refresh and load-more all call requestRecords with the current page; the presenter hands
 * the result back through showRecords. The shared page field is what showRecords uses to decide
 * whether to replace or append the rows, so it has to be set before each request.
 */
package com.sylario.tutuenglish.view.pay.rechargeRecord

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.mine.RechargeRecordAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.RechargeRecordReq
import com.sylario.tutuenglish.data.pay.Data
import com.sylario.tutuenglish.data.pay.PageHelper
import com.sylario.tutuenglish.util.app.CommonUtils
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_recharge_record.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Describe 充值记录
 */
class RechargeRecordActivity : BaseActivity<RechargeRecordContract.View, RechargeRecordPresenter>(),
    RechargeRecordContract.View {

    private val presenter = RechargeRecordPresenter()
    override fun getLayoutId() = R.layout.activity_recharge_record
    private val pageSize = 10
    /**
     * Zero-based page index sent with each request and read again in showRecords when the response
     * arrives.
     */
    private var page = 0
    private lateinit var mRechargeRecordAdapter: RechargeRecordAdapter
    override fun getPresenter() = presenter
    private fun requestRecords() {
        val rechargeRecordReq = RechargeRecordReq(pageSize, page)
        getPresenter().getRechargeRecordList(rechargeRecordReq)

    }

    override fun initListeners() {

        tb.leftTv.onClick {
            finish()
        }
        swipe_refresh.setOnRefreshListener {
            // Resetting to 0 makes the response replace the list and stop the refresh header.
            page = 0
            requestRecords()
        }

    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)

        setContainer(fl)
        mRechargeRecordAdapter = RechargeRecordAdapter(null)
        mRechargeRecordAdapter.setOnLoadMoreListener({
            // Incremented before requesting, so the response is appended after the rows already
            // shown.
            page++
            requestRecords()
        }, rv)
        val layoutManager = LinearLayoutManager(getActivityContext())
        rv.layoutManager = layoutManager
        // The empty layout is attached to the RecyclerView's parent and is shown when the adapter
        // has no rows.
        mRechargeRecordAdapter.setEmptyView(R.layout.layout_empty, rv.parent as ViewGroup)
        rv.adapter = mRechargeRecordAdapter

        swipe_refresh.setHeaderMaxDragRate(1.3f)
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // Retries the current page after the network error view is removed.
        showLoadingView()
        requestRecords()

    }

    override fun initData() {
        if (CommonUtils.isNetworkConnected((getActivityContext()))) {
            showLoadingView()
            requestRecords()
        } else {
            showNoNetworkFailed(fl)
        }
    }

    override fun showRecords(data: PageHelper<Data>) {
        showLoadSuccess()
        if (page == 0) {
            mRechargeRecordAdapter.setNewData(data.data)
            swipe_refresh.finishRefresh()
        } else {
            // A null page of data appends nothing.
            mRechargeRecordAdapter.addData(data.data ?: listOf())
        }
        // Example with totalPage 3: pages 0 and 1 allow more loading, while page 2 ends load-more.
        if (page < data.totalPage - 1) {
            mRechargeRecordAdapter.loadMoreComplete()
        } else {
            mRechargeRecordAdapter.loadMoreEnd()
        }
    }
}
