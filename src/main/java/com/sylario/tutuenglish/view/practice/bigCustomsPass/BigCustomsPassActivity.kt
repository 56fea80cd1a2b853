/*
 * Shows the checkpoints of one practice part as a list and sends each tap either into that level's
 * questions or to a report screen. The part id from the launching intent is passed to
 * getBigCustomsPassData. Its result arrives in showBigCustoms, which stores it in resp and
 * rebuilds the list with an extra report tile. The click handler reads resp to decide what a
 * report tap does. Level taps end in showSubjects, and report requests end in showPracticeComplete
 * or showError. BigCustomsResp objects and the "bigCustoms" string arriving through EventBus cause
 * redraws or reloads.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPass

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.course.BigCustomsAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.course.BigCustomsResp
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicServiceEvent
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_big_customs_pass_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class BigCustomsPassActivity : BaseActivity<BigCustomsPassContract.View, BigCustomsPassPresenter>(), BigCustomsPassContract.View {

    private lateinit var partId: String

    private lateinit var adapter: BigCustomsAdapter
    private lateinit var resp: BigCustomsResp
    private var completing = false
    private val bigCustomsPassPresenter = BigCustomsPassPresenter()
    override fun initListeners() {
        partId = intent.getStringExtra("practiceId")!!
        // Stores the rateScale extra in shared PracticeUtils state, falling back to 14 when the
        // extra is absent, so later practice screens can read it from there.
        PracticeUtils.maxSize = intent.getStringExtra("rateScale")?.toInt() ?: 14
        // Starts the first load; showBigCustoms fills resp, which the click handler below depends
        // on.
        getPresenter().getBigCustomsPassData(partId)
        CommonUtils.recordEventWithData(activityContext, "ClassStudy_StudyPage_BigCheckPoint_View", mapOf("partId" to partId))
    }

    override fun initData() {
        adapter.setOnItemClickListener { _, _, position ->
            if(MusicCache.isPlaying()){
                // Posts MusicServiceEvent(1) on any tap, locked or not, while MusicCache reports
                // playback.
                EventBus.getDefault().post(MusicServiceEvent(1))
            }
            val item = adapter.data[position]
            if (item.unlocked) {
                // The last item is the report entry
                if(position == adapter.data.size -1){
                    // Guards against repeated taps starting overlapping report requests. It is
                    // cleared when the report opens directly, when the dialog is declined or cancelled, in
                    // showPracticeComplete, or in showError when a request fails.
                    if(!completing){
                        completing = true
                        // With no levelPassIds on the report, a report is requested straight away
                        // without asking the user.
                        if (resp.report.levelPassIds == null) {
                            showLoadingView()
                            getPresenter().report(partId)
                        } else {
                            // The report counts as out of date when any level's levelPassId is not
                            // in its list. For example, if levels have ids 5 and 7 but the report
                            // lists only 5, the update dialog appears.
                            if (resp.level.any { !resp.report.levelPassIds!!.contains(it.levelPassId) }) {
                                val alert = alert(
                                        "已检测到新的学习成果\n是否现在更新学习报告？"
                                ) {
                                    positiveButton("立即更新") {
                                        showLoadingView()
                                        getPresenter().report(partId)
                                    }
                                    negativeButton("暂不") {
                                        completing = false
                                        // Declining opens the existing report by its reportId,
                                        // passing empty icon strings.
                                        startActivity<PracticeCompleteActivity>("data" to LearnRecordListResp(id = resp.report.reportId!!
                                                , partsId = partId, icon = "", bookIcon = ""))
                                    }
                                }.build() as AlertDialog
                                // Dismissing the dialog without pressing a button runs neither
                                // button handler, so the flag is cleared here.
                                alert.setOnCancelListener { completing = false }
                                alert.show()
                                adjustDialogSize (alert)
                            }else{
                                completing = false
                                // This is the up-to-date case, so the report opens directly with
                                // the icons stored on it.
                                startActivity<PracticeCompleteActivity>("data" to LearnRecordListResp(id = resp.report.reportId!!
                                        , partsId = partId, icon = resp.report.info!!.icon, bookIcon = resp.report.info!!.bookIcon))
                            }
                        }
                    }
                }else{
                    // Any unlocked tile other than the last loads that level's subjects, which are
                    // delivered to showSubjects.
                    getPresenter().getCourseData(partId, item)
                    showLoadingView()
                    CommonUtils.recordEventWithData(activityContext, "ClassStudy_StudyPage_BigCheckPoint_Click", mapOf("id" to "$partId——${item.levelId}"))
                }

            } else {
                showToast("先完成前面环节才能解锁")
            }
        }

        tb.leftTv.onClick { finish() }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        rv_big_customs.layoutManager = LinearLayoutManager(activityContext)
        // The adapter starts empty and receives its rows through setNewData in showBigCustoms.
        adapter = BigCustomsAdapter(mutableListOf())
        adapter.bindToRecyclerView(rv_big_customs)
        rv_big_customs.adapter = adapter

    }

    override fun showError(msg: String) {
        // Clearing the flag lets the report tile be tapped again after a failed request.
        completing = false
        super.showError(msg)
    }

    override fun showPracticeComplete(practiceComplete: PracticeComplete) {
        completing = false
        showLoadSuccess()
        startActivity<PracticeCompleteActivity>("data" to LearnRecordListResp(partsId = partId, bookIcon = practiceComplete.bookIcon, icon = practiceComplete.icon
                , id = practiceComplete.reportId))
        // The part is reloaded so that the list and the score reflect the report that was just
        // produced.
        getPresenter().getBigCustomsPassData(partId)
        EventBus.getDefault().post("book")
    }

    override fun showSubjects(data: List<Subject>, bigCustoms: BigCustoms) {
        showLoadSuccess()
        PracticeUtils.customPass = false
        // Images are preloaded for the first subject only, before navigation starts.
        PracticeUtils.preloadImages(activityContext, data[0])
        // The question flow starts for the tapped level with an empty answer list.
        PracticeUtils.navigateToNext(
                context = activityContext,
                partId = partId,
                subjects = data,
                position = -2,
                customs = bigCustoms,
                answers = arrayListOf())


    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only practiceId is read again here, so PracticeUtils.maxSize keeps the value set from
        // the earlier intent.
        partId = intent.getStringExtra("practiceId")!!
        getPresenter().getBigCustomsPassData(partId)
    }
    override fun showBigCustoms(data: BigCustomsResp) {
        EventBus.getDefault().post("book")

        resp = data
        // The levels are copied so that appending the report tile leaves data.level unchanged.
        val bigCustomsList = ArrayList(data.level)
        // A synthetic report tile is appended after the real levels. The click handler treats the
        // last position as this tile. It is unlocked only when no level has levelPassId 0.
        bigCustomsList.add(BigCustoms("#4ADBFF",
                name = "Report", unlocked = data.level.none { it.levelPassId == 0 }))
        adapter.setNewData(bigCustomsList)

        Glide.with(activityContext).load(data.part.icon)
                .error(R.mipmap.part_error)
                .into(big_customs_img)
        big_customs_book_name.text = data.part.textbookName
        big_customs_part_name.text = data.part.name

        // The score appears only once the report has levelPassIds. For example, a topScore of 95
        // gets learn_item_90 and 75 gets learn_item_60, while 40, anything above 100 or any
        // negative value gets learn_item_0.
        if (data.report.levelPassIds == null) {
            tv_fraction.visibility = View.GONE
        } else {
            tv_fraction.visibility = View.VISIBLE
            tv_fraction.text = data.topScore.toString()
            tv_fraction.setBackgroundResource(when (data.topScore) {
                in 90..100 -> R.drawable.learn_item_90
                in 60..89 -> R.drawable.learn_item_60
                else -> R.drawable.learn_item_0
            })
        }
    }

    override fun getPresenter(): BigCustomsPassPresenter {
        return bigCustomsPassPresenter
    }

    /**
     * Called on the main thread when a BigCustomsResp is posted to EventBus; it replaces resp and
     * redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(data: BigCustomsResp) {
        showBigCustoms(data)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(data: String) {
        // Only the "bigCustoms" string triggers a reload, so strings such as "book", which this
        // class posts itself, are ignored.
        if (data == "bigCustoms") {
            getPresenter().getBigCustomsPassData(partId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_big_customs_pass_new
    }
}
