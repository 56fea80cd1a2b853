/*
 * Lists the users the current user has invited, in a vertical RecyclerView with dividers and an
 * empty-state layout. initData records a page-view event, then either shows the loading view and
 * asks the presenter for the records, or shows the no-network view when offline. After a network
 * error, a retry shows the loading view again and reloads. showInviteUsers is the only place the
 * list is filled, and it also ends the loading state.
 */
package com.sylario.tutuenglish.view.mine.inviteRecord

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.mine.InviteRecordAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.InviteUser
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.sdk27.coroutines.onClick

class InviteRecordActivity: BaseActivity<InviteRecordContract.View, InviteRecordPresenter>(), InviteRecordContract.View {

    private val presenter = InviteRecordPresenter()

    override fun getPresenter() = presenter

    /**
     * Created in initView. Calling showInviteUsers before initView has run would throw, because
     * the lateinit field is not yet set.
     */
    private lateinit var mInviteRecordAdapter: InviteRecordAdapter

    override fun initData() {
        // The event is recorded on every entry, whether or not the network is up.
        CommonUtils.instance.recordEvent(activityContext, "InviteVIP_InvitationListPage_Page_View")
        if (CommonUtils.instance.isNetworkConnected(activityContext)) {
            showLoadingView()
            presenter.loadInviteRecords()
        } else {
            val fl = findViewById<FrameLayout>(R.id.fl)
            showNoNetworkFailed(fl)
        }
    }

    override fun initListeners() {
        findViewById<TitleBar>(R.id.title_bar).run {
            leftTv.onClick {
                finish()
            }
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        setContainer(findViewById(R.id.fl))

        val linearLayoutManager = LinearLayoutManager(activityContext)
        // Starts with no data. setNewData later replaces the whole list.
        mInviteRecordAdapter = InviteRecordAdapter(null)
        findViewById<RecyclerView>(R.id.rv).run {
            addItemDecoration(DividerItemDecoration(activityContext, DividerItemDecoration.VERTICAL))
            layoutManager = linearLayoutManager
            // The empty layout is attached using the RecyclerView's parent as its container.
            mInviteRecordAdapter.setEmptyView(R.layout.layout_empty, parent as ViewGroup)
            this.adapter = mInviteRecordAdapter
        }
    }

    /**
     * Loading ends before the new list is set.
     */
    override fun showInviteUsers(inviteUserList: List<InviteUser>) {
        showLoadSuccess()
        mInviteRecordAdapter.setNewData(inviteUserList)
    }

    /**
     * A retry repeats the same steps as a connected initData: loading view first, then the
     * request.
     */
    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        showLoadingView()
        presenter.loadInviteRecords()
    }

    override fun getLayoutId(): Int = R.layout.activity_invite_record

}
