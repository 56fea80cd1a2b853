/*
 * Screen shown after a big-customs pass. It totals gold, reading time, listening time, duration
 * and repeat scores from PracticeUtils.answers and uploads them through the presenter. When the
 * upload reply arrives it requests the pass data, finds the level whose levelPassId equals the
 * returned passId, and sets the stars and the next button from that level. The next button either
 * asks for the report (last level) or loads the following level. The totals are computed once in
 * initListeners and reused by the resubmit dialog.
 */
package com.sylario.tutuenglish.view.practice.bigCustomsPassFinish

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.course.BigCustomsResp
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.practice.BigCustomsCompleteReq
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.githang.statusbar.StatusBarCompat

import kotlinx.android.synthetic.main.activity_big_customs_pass_finish.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BigCustomsPassFinishActivity :
    BaseActivity<BigCustomsPassFinishContract.View, BigCustomsPassFinishPresenter>(),
    BigCustomsPassFinishContract.View {

    /**
     * Read from the intent with !!, so a missing extra throws; it must also parse as an Int for
     * the request.
     */
    private lateinit var partId: String
    private var goldTotal = 0
    /**
     * Holds summed milliseconds while answers are read, and only becomes minutes after the
     * conversion below.
     */
    private var durationMinutes = 0L
    private var readTimeTotal = 0
    private var listenTimeTotal = 0
    private lateinit var alertDialog: AlertDialog
    private lateinit var passId: String
    /**
     * Copies of every answer's repeat scores with answer cleared, so the objects held in
     * PracticeUtils.answers are left untouched.
     */
    private val repeatScores = mutableListOf<RepeatScore>()

    private var presenter = BigCustomsPassFinishPresenter()
    override fun getPresenter(): BigCustomsPassFinishPresenter {
        return presenter
    }

    override fun initListeners() {
        partId = intent.getStringExtra("partId")!!
        PracticeUtils.answers.forEach {
            this.goldTotal += (it.gold)

            it.repeatScores.forEach { s: RepeatScore ->
                val item = RepeatScore(s.subjectOneId, s.dialogueId, s.score, s.audioUrl)
                item.answer = null
                repeatScores.add(item)
            }

            val endTime = it.endTime

            val beginTime = it.beginTime

            // Only positive spans count; an answer whose end time is not after its begin time adds
            // nothing.
            if (endTime - beginTime > 0) {
                this.durationMinutes += (endTime - beginTime)
            }

            this.readTimeTotal += (it.readTime)
            this.listenTimeTotal += (it.listenTime)
        }
        // milliseconds to whole minutes (rounded up by one), capped at 60
        durationMinutes = durationMinutes / 1000 / 60 + 1;
        // Example: 150,000 ms gives 150 s, then 2 min, plus 1 is 3; 0 ms still gives 1; 3,700,000
        // ms gives 61 + 1 = 62, capped to 60.
        if (durationMinutes > 60) durationMinutes = 60
        // A levelPassId of 0 is sent as null through takeIf.
        presenter.commitBigCustomsRecord(
            BigCustomsCompleteReq(
                PracticeUtils.customs!!.levelPassId.takeIf { it != 0 },
                partId.toInt(),
                PracticeUtils.customs!!.levelId,
                goldTotal,
                readTimeTotal,
                listenTimeTotal,
                durationMinutes.toInt(),
                repeatScores
            )
        )
        // Closed by dismissDialog in showRecordResult or showCommitSuccess.
        showUploadDialog("学习数据上传中，请稍后...")
    }

    override fun showRecordResult(data: Map<String, String>) {
        dismissDialog()
        // getValue throws if the response has no "passId" key. passId must be set here, before the
        // pass data request, because showPassData matches levels against it.
        passId = data.getValue("passId")
        // Runs after passId is stored and before the pass-data request, with position 0 and an
        // empty list for this part.
        PracticeUtils.recordCurrentQuestion(
            PracticeUtils.subjects,
            0,
            listOf(),
            partId
        )
        presenter.getBigCustomsPassData(partId)
        // String event; what listeners do with it is outside this class.
        EventBus.getDefault().post("book")
    }

    override fun initData() {
        findViewById<LinearLayout>(R.id.replay).onClick {
            // Same navigation call as showCourseData, with -2 and an empty list, but without a
            // BigCustoms argument.
            PracticeUtils.navigateToNext(
                getActivityContext(),
                partId,
                PracticeUtils.subjects,
                -2,
                arrayListOf()
            )
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(getActivityContext() as Activity,
            Color.WHITE)
        findViewById<ImageView>(R.id.close).onClick {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_big_customs_pass_finish
    }

    override fun showComplete(practiceComplete: PracticeComplete) {
        EventBus.getDefault().post("book")
        EventBus.getDefault().post("bigCustoms")
        val entity = LearnRecordListResp(
            practiceComplete.reportId,
            partId,
            practiceComplete.icon,
            practiceComplete.bookIcon
        )
        startActivity<PracticeCompleteActivity>("data" to entity)
        finish()
    }

    override fun showCourseData(data: List<Subject>, bigCustoms: BigCustoms) {
        showLoadSuccess()
        // data[0] throws on an empty subject list.
        PracticeUtils.preloadImages(getActivityContext(), data[0])
        PracticeUtils.navigateToNext(
            getActivityContext(),
            partId,
            data,
            -2,
            arrayListOf(),
            bigCustoms
        )
        // Finishing removes this screen, so going back from the next level does not return here.
        finish()
    }

    override fun showCommitSuccess() {
        dismissDialog()
        // The dialog is not cancelable, so the user must pick cancel or confirm.
        val builder = AlertDialog.Builder(getActivityContext(), R.style.dialog)
        val view = layoutInflater.inflate(R.layout.dialog_recommit, null)
        view.findViewById<TextView>(R.id.cancel).onClick {
            // Cancel shows an upload message and then finishes the screen without resending.
            showUploadDialog("正在提交学习作品...")
            alertDialog.dismiss()
            finish()
        }
        view.findViewById<TextView>(R.id.confirm).onClick {
            // Resends the totals gathered in initListeners unchanged. It reads
            // PracticeUtils.customs again, so the ids follow whatever level that now holds.
            presenter.commitBigCustomsRecord(
                BigCustomsCompleteReq(
                    PracticeUtils.customs!!.levelPassId.takeIf { it != 0 },
                    partId.toInt(),
                    PracticeUtils.customs!!.levelId,
                    goldTotal,
                    readTimeTotal,
                    listenTimeTotal,
                    durationMinutes.toInt(),
                    repeatScores
                )
            )
            alertDialog.dismiss()
        }
        builder.setView(view)
        builder.setCancelable(false)
        // Stored from show(), so it is set before either button can be tapped and dismiss it.
        alertDialog = builder.show()
    }

    override fun showPassData(data: BigCustomsResp) {
        dismissDialog()
        for (item in data.level) {
            // passId arrived as a String, so the Int id is compared as text; for example,
            // levelPassId 12 matches "12".
            if (item.levelPassId.toString() == passId) {
                // Later commits and screens read this level's levelPassId and levelId through
                // PracticeUtils.customs.
                PracticeUtils.customs = item
                // In the else branch the matched item is not the last, so index + 1 is within the
                // list.
                val index = data.level.indexOf(item)
                val isLast = data.level.last() == item
                if (isLast) {
                    findViewById<TextView>(R.id.tv).text = "生成学习报告"
                    findViewById<ImageView>(R.id.iv_1).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_2).visibility = View.VISIBLE
                    // Each call to showPassData sets a new click handler on the same view,
                    // replacing the old one.
                    findViewById<LinearLayout>(R.id.next).onClick {
                        presenter.report(partId)
                    }
                } else {
                    findViewById<TextView>(R.id.tv).text = "下一关"
                    findViewById<ImageView>(R.id.iv_1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.next).onClick {
                        presenter.getCourseData(partId, data.level[index + 1])
                        showLoadingView()
                    }
                }
                // Stars: 0–59 gives one, 60–89 gives two, and 90–100 gives three; for example, 75
                // lights star1 and star2. A null score or one outside 0..100 leaves the stars as
                // they are.
                val score = item.score
                if (score != null && score in 0 until 60) {
                    star1.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )

                    star2.setImageDrawable(
                        ContextCompat.getDrawable(getActivityContext(), R.drawable.star_unselected)
                    )

                    star3.setImageDrawable(
                        ContextCompat.getDrawable(getActivityContext(), R.drawable.star_unselected)
                    )
                } else if (score != null && score in 60 until 90) {
                    star1.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )

                    star2.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )

                    star3.setImageDrawable(
                        ContextCompat.getDrawable(getActivityContext(), R.drawable.star_unselected)
                    )
                } else if (score != null && score in 90..100) {
                    star1.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )
                    star2.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )

                    star3.setImageDrawable(
                        ContextCompat.getDrawable(
                            getActivityContext(),
                            R.drawable.star_selected_2
                        )
                    )
                }
                // Posts the whole response object on the event bus, after the matched level has
                // been stored.
                EventBus.getDefault().post(data)

                // Stops at the first matching level.
                return
            }
        }
        // Reached only when no level matches passId, which ends the call with an exception.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }
}
