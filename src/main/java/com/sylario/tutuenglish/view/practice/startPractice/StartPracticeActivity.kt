/*
 * Shows a loading screen with rotating tips and a simulated progress bar while a practice's
 * subjects are fetched, then hands off to the first practice screen. initView reads the practice
 * id and size from the intent and picks a random target percentage. initData starts the first
 * timer phase and asks the presenter to fetch. When the presenter calls showPractice, a second
 * phase fills the bar from where the first stopped up to 100, then stored answers are loaded and
 * PracticeUtils navigates on. On failure, showError stops the timer and turns the progress bar
 * into a retry button.
 */
package com.sylario.tutuenglish.view.practice.startPractice

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.base.BaseApplication
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.PracticeContinueToast
import com.sylario.tutuenglish.util.RxTimer
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.music.MusicServiceEvent
import com.githang.statusbar.StatusBarCompat

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_start_practice.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onClick

class StartPracticeActivity : BaseActivity<StartPracticeContract.View, StartPracticePresenter>(), StartPracticeContract.View {

    /**
     * Drives both animation phases; it is created in initData and cancelled before each restart,
     * on back, on error and on destroy.
     */
    private lateinit var rxTimer: RxTimer

    /**
     * A random percentage from 80 to 94 where the first phase stops; currentProgress keeps the
     * last tick value so the second phase can continue from it.
     */
    private var targetProgress = 0
    private var currentProgress = 0

    private var practiceId = "0"
    /**
     * Resume position passed to navigateToNext; it is computed in showPractice from the stored
     * answers.
     */
    private var currentIndex = -1

    private var practiceStarted: Boolean = false

    private val mSubject = ArrayList<Subject>()

    private lateinit var answers: ArrayList<Answer>

    private val presenter = StartPracticePresenter()

    override fun getPresenter() = presenter

    private var tipIndex = 0
    private lateinit var originalTips: List<String>

    private fun showNextTip() {
        if (originalTips.isNotEmpty()) {
            // The index keeps growing and the modulo wraps it: with 3 tips, a tipIndex of 4 shows
            // tip 1. Literal backslash-n pairs in the stored text become real line breaks.
            tv_content.text = originalTips[tipIndex++ % originalTips.size].replace("\\n", "\n")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        //返回
        title_bar.leftTv.onClick {
            rxTimer.cancel()
            finish()
        }

        //跳过
        progressBar.onClick {
            // A bar at 0 means showError reset it, so the tap is a retry; any other value skips
            // the wait and navigates at once with the subjects and answers already held.
            if (progressBar.progress == 0) {
                progressBar.isEnabled = false
                rxTimer.cancel()
                // Restarts the first phase with the same pacing as initData, then fetches again.
                rxTimer.startInterval((2500 / targetProgress).toLong(), object : RxTimer.RxAction {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(l: Long) {
                        currentProgress = l.toInt()
                        if (l <= targetProgress) {
                            tv_progress.text = "课程飞速加载中(" + l + "%)，完成将自动开始..."
                            progressBar.progress = l.toInt()
                        } else {
                            rxTimer.cancel()
                        }
                    }
                })
                presenter.fetchPractice(practiceId)
            } else {
                progressBar.isEnabled = false
                //清除旧数据
                PracticeUtils.customs = null
                PracticeUtils.customPass = false
                
                PracticeUtils.preloadImages(activityContext, mSubject[0])
                LogUtils.d("当前题目：${GsonUtils.toJson(mSubject)}")
                LogUtils.d("当前答案：${GsonUtils.toJson(answers)}")
                PracticeUtils.navigateToNext(activityContext, practiceId, mSubject, currentIndex, answers)

                //统计事件
                CommonUtils.recordEventWithData(activityContext, "ClassStudy_StudyPage_NoBigCheckPoint_View",
                        mapOf("partId" to practiceId))
            }
        }

        //点按换提示
        root.onClick {
            showNextTip()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //通知音乐服务
        EventBus.getDefault().post(MusicServiceEvent(1))

        originalTips = SPUtils.getTips()
        showNextTip()

        rxTimer = RxTimer()
        // Integer division paces the climb to the target over about 2.5 s: for a target of 80, the
        // step is 2500 / 80 = 31 ms.
        rxTimer.startInterval((2500 / targetProgress).toLong(), object : RxTimer.RxAction {
            @SuppressLint("SetTextI18n")
            override fun onTick(l: Long) {
                currentProgress = l.toInt()
                // The tick value l is shown directly as the percentage. Once it passes the target,
                // the timer stops and the bar holds there until the fetch returns.
                if (l <= targetProgress) {
                    tv_progress.text = "课程飞速加载中(" + l + "%)，完成将自动开始..."
                    progressBar.progress = l.toInt()
                } else {
                    rxTimer.cancel()
                }
            }
        })

        presenter.fetchPractice(practiceId)
    }

    override fun getLayoutId() = R.layout.activity_start_practice

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, ContextCompat.getColor(activityContext, R.color.colorPrimary))

        // The `!!` throws if the intent has no practiceId.
        practiceId = intent.getStringExtra("practiceId")!!

        // Defaults to 14 when rateScale is absent; a non-numeric value makes toInt throw.
        PracticeUtils.maxSize = intent.getStringExtra("rateScale")?.toInt() ?: 14

        progressBar.isEnabled = false

        //目标进度（大于75）
        targetProgress = Random.nextInt(80, 95)

        Glide.with(BaseApplication.getInstance()).asGif().load(R.drawable.question_loading).into(iv_icon)
    }

    @SuppressLint("SetTextI18n")
    override fun showPractice(subjectList: List<Subject>) {

        // Stops the first phase so its ticks don't overwrite the bar while the second phase runs.
        rxTimer.cancel()

        mSubject.clear()
        mSubject.addAll(subjectList)

        // With no subjects there is nothing to navigate to, so a dialog offers only closing the
        // screen.
        if (mSubject.isEmpty()) {
            (alert("暂无相关数据") {
                positiveButton("好的") { finish() }
            }.build() as AlertDialog).apply {
                show()
                adjustDialogSize(this)
            }
            return
        }

        //进度动画时间  800
        rxTimer.startInterval((800 / (100 - currentProgress)).toLong(), object : RxTimer.RxAction {
            @SuppressLint("SetTextI18n")
            override fun onTick(l: Long) {
                if (l + currentProgress <= 100) {
                    tv_progress.text = "课程飞速加载中(" + (l + currentProgress) + "%)，完成将自动开始..."
                    progressBar.progress = (l + currentProgress).toInt()
                } else {
                    // Past 100, the timer is cancelled and the handoff runs: answers stored for
                    // this practice are loaded and the resume index is computed.
                    rxTimer.cancel()

                    answers = PracticeUtils.queryAnswers(practiceId) as ArrayList<Answer>
                    LogUtils.d("当前查询答案：${GsonUtils.toJson(answers)}")

                    EventBus.getDefault().post("book")

                    // Stays -2 when there are no stored answers. Otherwise it becomes the last
                    // answer's position minus 1, and the resume toast appears only when that is
                    // above 0.
                    currentIndex = -2
                    answers.lastOrNull()?.also {
                        currentIndex = it.position.toInt() - 1
                    }

                    //有本地没做完的解析
                    if (currentIndex > 0) {
                        PracticeContinueToast.showToast(activityContext)
                    }

                    //清除旧数据
                    PracticeUtils.customs = null
                    PracticeUtils.customPass = false

                    PracticeUtils.preloadImages(activityContext, mSubject[0])
                    LogUtils.d("跳转-----参数 $practiceId $mSubject $currentIndex $answers")
                    PracticeUtils.navigateToNext(activityContext, practiceId, mSubject, currentIndex, answers)

                    CommonUtils.recordEventWithData(activityContext, "ClassStudy_StudyPage_NoBigCheckPoint_View",
                            mapOf("partId" to practiceId))
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        rxTimer.cancel()
    }

    override fun onDestroy() {
        // Guarded because the timer is only assigned in initData.
        if (::rxTimer.isInitialized) {
            rxTimer.cancel()
        }
        super.onDestroy()
    }

    override fun showError(msg: String) {
        super.showError(msg)

        rxTimer.cancel()

        // Enabling the bar with progress 0 makes the next tap take the retry branch in
        // initListeners.
        progressBar.isEnabled = true

        tv_progress.text = "加载失败，点击重试"
        progressBar.progress = 0
    }

    override fun isPlayerEnabled() = practiceStarted
}
