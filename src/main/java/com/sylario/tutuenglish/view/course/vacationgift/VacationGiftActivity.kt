/*
 * Shows a vacation gift screen with a banner and a list of VacationCourse rows filled from the
 * presenter's response, which is fetched again on every resume while online. Tapping a card either
 * unlocks that course through the presenter or opens the course's lockLink. Tapping a treasure box
 * picks a dialog from the part scores and from whether the box is already open. The presenter
 * answers through onCourseUnlocked and onGiftOpened. These look up the row with indexOf, so they
 * rely on getting back the same course object the adapter holds.
 */
package com.sylario.tutuenglish.view.course.vacationgift

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.VacationGiftAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.VacationCourse
import com.sylario.tutuenglish.data.course.VacationGiftResp
import com.sylario.tutuenglish.dialog.VacationGiftDialog
import com.sylario.tutuenglish.util.app.CommonUtils
import kotlinx.android.synthetic.main.activity_vacation_gift.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class VacationGiftActivity : BaseActivity<VacationGiftContract.View, VacationGiftPresenter>(), VacationGiftContract.View {

    /**
     * Replaces the adapter's whole list. The banner click listener is set again on each response,
     * so it always shows the latest rule text in a type 1 dialog that has an empty action.
     */
    override fun showVacationGift(resp: VacationGiftResp) {
        (recyclerView.adapter as VacationGiftAdapter).setNewData(
            resp.courseList
        )

        Glide.with(activityContext)
            .load(resp.bannerPicUrl)
            .placeholder(R.drawable.no_banner)
            .into(iv_icon)

        iv_icon.onClick {
            VacationGiftDialog.show(activityContext,
                1
                , resp.rule
                , "继续学习") {

            }
        }
    }

    /**
     * Created once with the activity; getPresenter hands back this same instance, which also
     * receives the callbacks below.
     */
    private val presenter = VacationGiftPresenter()

    override fun getPresenter() = presenter

    override fun initData() {
        tb.leftTv.onClick { finish() }

        (recyclerView.adapter as VacationGiftAdapter).setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, v: View,
                                          position: Int
            ) {
                // The cast assumes every adapter item is a VacationCourse.
                val course = adapter.data[position] as VacationCourse

                when(v.id){
                    R.id.card -> {
                        // A null or empty lockLink means unlocking happens in the app; any other
                        // value is opened as a URL instead.
                        if(course.lockLink.isNullOrEmpty()){
                            presenter.unlockSummerSpree(course)
                        }else{
                            CommonUtils.instance.navigateToUrl(course.lockLink, activityContext)
                        }
                    }
                    R.id.treasureBox -> {
                        // When partList is null, a box tap does nothing.
                        course.partList?.let {
                            // Looks for the first part scoring below 80. With scores 90 and 75 it
                            // finds the 75 part, so the rule dialog shows. An empty list finds
                            // nothing, so it counts as passed.
                            val firstOrNull = it.firstOrNull {
                                it.score < 80
                            }
                            if(firstOrNull == null){
                                // A boxIsOpen of 0 means the gift has not been received yet, so
                                // the dialog action requests it. Otherwise the action reopens
                                // giftLink.
                                if(course.boxIsOpen == 0){
                                    VacationGiftDialog.show(activityContext,
                                        2
                                        , course.gift
                                        , "马上领取") {
                                        presenter.fetchGift(course)
                                    }
                                }else{
                                    VacationGiftDialog.show(activityContext,
                                        2
                                        , course.gift
                                        , "再次咨询") {
                                        CommonUtils.instance.navigateToUrl(course.giftLink, activityContext)
                                    }
                                }
                            }else{
                                VacationGiftDialog.show(activityContext,
                                    1
                                    , course.rule
                                    , "继续学习") {

                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initView() {
        setContainer(fl)

        recyclerView.layoutManager = LinearLayoutManager(activityContext)
        // An empty adapter is set up front so the adapter casts elsewhere succeed before any data
        // arrives.
        recyclerView.adapter = VacationGiftAdapter(listOf())
        recyclerView.isNestedScrollingEnabled = false

        // A ratio above 16/9 (about 1.78), such as 2.0, uses vacation_bg. Exactly 16:9 or wider
        // screens use vacation_bg_w.
        root.background = if(DisplayUtils.getScreenAspectRatio(this) > 16f/9)  ContextCompat.getDrawable(activityContext, R.mipmap.vacation_bg)
        else  ContextCompat.getDrawable(activityContext, R.mipmap.vacation_bg_w)
    }

    /**
     * Once the offline view is gone, the list is fetched again and the back icon goes back from
     * back_black to back.
     */
    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()

        presenter.fetchSummerSpree()
        left_tv.setImageDrawable(ContextCompat.getDrawable(activityContext, R.mipmap.back))
    }

    override fun onCourseUnlocked(course: VacationCourse) {
        val index = (recyclerView.adapter as VacationGiftAdapter).data.indexOf(course)

        // Marks the model as unlocked even if its row is not on screen.
        course.canLock = 1

        // Null when the row is not currently laid out; then only the model changes and nothing is
        // animated.
        val position = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(index)
        position?.apply {

            // Fades the card out. Past 80% of the animation, the rl layout under it is revealed.
            findViewById<FrameLayout>(R.id.card).animate().alpha(0f).setUpdateListener {
                if(it.animatedFraction > .8f){
                    findViewById<RelativeLayout>(R.id.rl).visibility = View.VISIBLE
                }
            }.setListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(p0: Animator?) {

                }

                // GONE removes the faded card from layout so it no longer takes up space.
                override fun onAnimationEnd(p0: Animator?) {
                    findViewById<FrameLayout>(R.id.card).visibility = View.GONE
                }

                override fun onAnimationCancel(p0: Animator?) {

                }

                // Blocks repeat taps on the card while it fades, so a second unlock request is not
                // sent.
                override fun onAnimationStart(p0: Animator?) {
                    findViewById<FrameLayout>(R.id.card).isClickable = false
                }

            }).start()
        }
    }

    override fun onGiftOpened(course: VacationCourse) {
        val index = (recyclerView.adapter as VacationGiftAdapter).data.indexOf(course)

        // Setting boxIsOpen and rebinding the row sends the next box tap to the giftLink dialog
        // branch.
        course.boxIsOpen = 1

        (recyclerView.adapter as VacationGiftAdapter).notifyItemChanged(index)

        CommonUtils.instance.navigateToUrl(course.giftLink, activityContext)
    }

    override fun onResume() {
        super.onResume()

        // Offline, the no-network view goes into fl, the same container passed to setContainer,
        // and the back icon turns black.
        if(CommonUtils.instance.isNetworkConnected(activityContext)) {
            presenter.fetchSummerSpree()
        } else{
            showNoNetworkFailed(fl)

            left_tv.setImageDrawable(ContextCompat.getDrawable(activityContext, R.mipmap.back_black))
        }
    }

    override fun getLayoutId() = R.layout.activity_vacation_gift

    override fun initListeners() {
    }
}
