/*
 * Runs one sentence-overview step of a practice part. The step plays each audio clip of the
 * current subject's sources in order and adds each sentence to a flexbox list as its clip begins.
 * initView builds the player, its end-of-clip listener and the adapters, and initData then reads
 * the shared position, subjects and answers from PracticeUtils and starts the first clip. When the
 * last clip ends, the step shows the navigation buttons and then either the guide overlay, on the
 * first full playthrough, or a pulsing horn. Navigation, the subtitle toggle and the pause screen
 * (CloseActivity, request 1024) all go through PracticeUtils.
 */
package com.sylario.tutuenglish.view.practice.statementOverview

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.StatementOverviewAdapter
import com.sylario.tutuenglish.adapter.practice.StatementTranslationAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.RxTimer
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_statement_overview.*
import kotlinx.android.synthetic.main.activity_statement_overview.view.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick

class StatementOverviewActivity : BaseActivity<IBaseView, StatementOverviewPresenter>(), IBaseView {

    override fun getPresenter(): StatementOverviewPresenter {
        return presenter
    }

    override fun isFullScreen(): Boolean {
        return needsPresenter
    }

    private lateinit var statementAdapter: StatementOverviewAdapter
    private lateinit var translateAdapter: StatementTranslationAdapter
    private lateinit var source: ArrayList<SourceVOS>
    /**
     * Index into source of the clip now playing; the player listener advances it and a horn tap
     * resets it to 0.
     */
    private var currentIndex = 0
    private lateinit var mDoubleListener: Player.EventListener
    private var presenter = StatementOverviewPresenter()
    private var needsPresenter = true
    private lateinit var mSubject: ArrayList<Subject>
    private lateinit var rxTimer: RxTimer
    private var position = 0
    /**
     * Guide step last shown; -1 means none yet, and each tap on the guide asks for guideIndex + 1.
     */
    private var guideIndex = -1
    private lateinit var partId: String
    /**
     * Set in onStop so onResume can tell a return from the background apart from a first start.
     */
    private var wasStopped = false
    private lateinit var answers: ArrayList<Answer>
    /**
     * True while clips are playing; it blocks a horn tap from restarting playback partway through.
     */
    private var audioStarted = false
    /**
     * False until the first playthrough ends, so setupGuide runs only once per activity instance.
     */
    private var autoPlay = false
    private lateinit var mMediaPlayer: MyExoPlayer
    private var guideState = 0

    /**
     * Scales the view from 100% to 95% around its centre and back, repeating without end (1 s each
     * way), so the horn pulses to invite a replay tap.
     */
    private fun startBlinkAnimation(view: View) {
        val scaleAnimation = ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.duration = 1000L
        view.startAnimation(scaleAnimation)
    }

    /**
     * Steps 0 and 1 each show their own image, finger and text and play a narration clip; any
     * other value closes the overlay, mutes the player and starts the horn pulse. Because taps on
     * the guide keep adding 1, steps 3, 4 and so on also fall into the closing branch.
     */
    private fun showGuideStep(which: Int) {
        when (which) {
            0 -> {
                iv2.visibility = View.GONE
                finger2.visibility = View.GONE
                tv2.visibility = View.GONE
                iv1.visibility = View.VISIBLE
                finger1.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                mMediaPlayer.playUrl("rawresource:///${R.raw.guide_step_1}")
            }
            1 -> {
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE
                iv2.visibility = View.VISIBLE
                finger2.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                mMediaPlayer.playUrl("rawresource:///${R.raw.guide_step_2}")
            }
            else -> {
                // guideImg, the button that reopens the guide, stays hidden only when the stored
                // guide state is 3.
                if (guideState != 3) {
                    guideImg.visibility = View.VISIBLE
                }
                mMediaPlayer.setMuted(true)
                guide.visibility = View.GONE
                startBlinkAnimation(iv_horn)
                rl.postInvalidate()
            }
        }
        guideIndex = which
    }

    private fun openCloseActivity() {
        // Playback is paused while CloseActivity is open; its result code 3 resumes it in
        // onActivityResult.
        mMediaPlayer.pause()
        startActivityForResult<CloseActivity>(1024, "position" to position, "partId" to partId)
    }

    /**
     * Called only after the first full playthrough. The overlay opens at step 0 only when
     * PracticeUtils reports state 1; any other state goes straight to the closed step. saveGuide
     * runs in both cases.
     */
    private fun setupGuide() {
        guideState = PracticeUtils.getGuideState(mSubject[position].customsPassId, partId.toInt())
        if (guideState == 1) {
            showGuideStep(0)
            guide.visibility = View.VISIBLE
        } else {
            showGuideStep(2)
        }
        PracticeUtils.saveGuide(mSubject[position].customsPassId, partId.toInt())
    }

    private fun startHornAnimation() {
        // Requires iv_horn's drawable to be an AnimationDrawable, otherwise the cast throws.
        val drawable = iv_horn.drawable as AnimationDrawable
        drawable.start()
    }

    private fun stopHornAnimation() {
        val drawable = iv_horn.drawable as AnimationDrawable
        drawable.stop()
        // Resets to frame 0 so the horn looks idle instead of freezing on a mid-animation frame.
        drawable.selectDrawable(0)
    }

    override fun initData() {
        CommonUtils.recordEvent(activityContext, "ClassStudy_SentenceOverview_SubtitleSwitch_View")
        position = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        mSubject = PracticeUtils.subjects
        if (Config.isAgreed()){
            top.top_group.visibility = View.VISIBLE
        }
        rxTimer = RxTimer()
        // Integer percentage of subjects already passed, e.g. position 3 of 10 subjects gives 30.
        // mSubject must not be empty here.
        top.pb_schedule.progress = position * 100 / mSubject.size
        // When initAnswersIfEmpty returns true, no clip is played; the dialog's action moves on
        // with the same call the skip button uses.
        if (PracticeUtils.initAnswersIfEmpty(partId, position)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
            }
        } else {
            PracticeUtils.insertAnswer(partId, mSubject[position].customsPassId, position.toLong(), answers)
            source = mSubject[position].sourceVOS as ArrayList<SourceVOS>
            // A single source gets wrapContent layout in the sentence list.
            statementAdapter.wrapContent = source.size == 1
            // disPlay is nullable, so null is treated like false and hides the word, switch and
            // translation views.
            if (mSubject[position].disPlay == true) {
                word.visibility = View.VISIBLE
                switch_iv.visibility = View.VISIBLE
                // customPass carries the subtitle choice the user last made with the switch.
                if (PracticeUtils.customPass) {
                    translate_rv.visibility = View.VISIBLE
                    top.switch_iv.setImageResource(R.mipmap.switch_yellow_on)
                } else {
                    translate_rv.visibility = View.GONE
                    top.switch_iv.setImageResource(R.mipmap.switch_white_off)
                }
            } else {
                translate_rv.visibility = View.GONE
                switch_iv.visibility = View.GONE
                word.visibility = View.GONE
            }
            startHornAnimation()
            // Only the first sentence is shown at first; the player listener appends each later
            // one as its clip starts.
            val subSourceList = arrayListOf(source[currentIndex])
            statementAdapter.setNewData(subSourceList)
            translateAdapter.setNewData(subSourceList)
            // mDoubleListener and statementAdapter are set in initView, which runs before initData.
            mMediaPlayer.playUrlWithListener(source[currentIndex].audio, mDoubleListener)
            audioStarted = true
        }
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        // throttleFirst drops repeat taps within the window, so one press triggers one navigation.
        RxView.clicks(top.btn_leapfrog).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    mMediaPlayer.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
                })
        RxView.clicks(top.btn_previous).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    mMediaPlayer.setMuted(true)
                    // The back buttons pass position - 2 and the forward buttons pass position, so
                    // each direction has its own offset in navigateToNext.
                    PracticeUtils.navigateToNext(activityContext, partId, mSubject, position - 2, answers)
                })

        RxView.clicks(top.btn_left).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(Consumer {
                openCloseActivity()
            })

        RxView.clicks(last).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    mMediaPlayer.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, mSubject, position - 2, answers)
                })
        RxView.clicks(next).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    mMediaPlayer.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
                })

        // A tap works only after playback has finished. It restarts from the first clip, clears
        // the pulse, and disables guideImg until the clips end again.
        iv_horn.onClick {
            if (!audioStarted) {
                startHornAnimation()
                currentIndex = 0
                val subSourceList = arrayListOf(source[currentIndex])
                statementAdapter.setNewData(subSourceList)
                translateAdapter.setNewData(subSourceList)
                mMediaPlayer.playUrlWithListener(source[currentIndex].audio, mDoubleListener)
                audioStarted = true
                iv_horn.animation = null
                guideImg.isClickable = false
            }
        }

        // Each tap moves the overlay one step forward, from step 0 to step 1 and then to closed.
        RxView.clicks(guide)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    showGuideStep(guideIndex + 1)
                })
        guideImg.onClick {
            // Mutes the current audio before restarting the guide at step 0; showGuideStep then
            // plays the step narration.
            mMediaPlayer.setMuted(true)
            showGuideStep(0)
            guide.visibility = View.VISIBLE
        }

        top.switch_iv.onClick {
            CommonUtils.recordEventWithData(activityContext, "ClassStudy_SentenceOverview_SubtitleSwitch_Click", mapOf("partId" to partId))
            // The choice is saved in customPass, and initData reads it back to set the
            // initial subtitle state.
            if (translate_rv.visibility == View.GONE) {
                translate_rv.visibility = View.VISIBLE
                top.switch_iv.setImageResource(R.mipmap.switch_yellow_on)
                PracticeUtils.customPass = true
            } else {
                translate_rv.visibility = View.GONE
                top.switch_iv.setImageResource(R.mipmap.switch_white_off)
                PracticeUtils.customPass = false
            }
        }
    }

    override fun initView() {
        mMediaPlayer = MyExoPlayer()
        mDoubleListener = object : Player.EventListener {
            // Only STATE_ENDED matters. For example, with three sources, the first two endings
            // play the next clip and add its sentence, and the third ending (currentIndex 3)
            // finishes the step.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    currentIndex++
                    stopHornAnimation()
                    if (currentIndex < source.size) {
                        startHornAnimation()
                        mMediaPlayer.playUrlWithListener(source[currentIndex].audio, mDoubleListener)
                        statementAdapter.addData(source[currentIndex])
                    } else {
                        // The back button appears only when a previous subject exists and that
                        // subject's customsPassId is 10. The next button always appears.
                        if (position - 1 >= 0 && mSubject[position - 1].customsPassId == 10) last.visibility = View.VISIBLE
                        next.visibility = View.VISIBLE
                        audioStarted = false
                        guideImg.isClickable = true
                        // The first completion runs the guide and later completions only pulse the
                        // horn, because autoPlay stays true afterward.
                        if (!autoPlay) {
                            setupGuide()
                            autoPlay = true
                        } else {
                            startBlinkAnimation(iv_horn)
                            rl.postInvalidate()
                        }
                    }
                }
            }
        }

        val layoutManager = FlexboxLayoutManager(activityContext)
        rv_statement.layoutManager = layoutManager
        // Starts empty; initData fills it with the first sentence.
        statementAdapter = StatementOverviewAdapter(null)
        rv_statement.adapter = statementAdapter

        translate_rv.layoutManager = LinearLayoutManager(activityContext)
        translateAdapter = StatementTranslationAdapter(ArrayList<SourceVOS>())
        translate_rv.adapter = translateAdapter
        // Starts hidden. initData and the switch decide whether translations show.
        translateAdapter.bindToRecyclerView(translate_rv)

        translate_rv.visibility = View.GONE
        top.switch_iv.visibility = View.VISIBLE
        top.word.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_statement_overview
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1024 -> {
                // Result 1 leaves the step, 2 calls navigateToNext with -1 (the value the back
                // buttons would pass at position 1), and 3 resumes the paused audio.
                when (resultCode){
                    1 -> finish()
                    2 -> {
                        PracticeUtils.navigateToNext(activityContext, partId, mSubject, -1, answers) }
                    3 -> mMediaPlayer.resume()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back opens the pause screen instead of finishing the activity directly.
        openCloseActivity()
    }

    override fun onDestroy() {
        mMediaPlayer.release()
        rxTimer.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // When the user comes back after onStop and no CloseActivity is already open, the pause
        // screen opens, so playback does not simply continue unprompted.
        if (wasStopped && ActivityManager.countActivities(CloseActivity::class.java) == 0){
            openCloseActivity()
        }
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        // Audio pauses whenever the activity leaves the screen. openCloseActivity pauses it again
        // on resume, and result 3 is what restarts it.
        mMediaPlayer.pause()
    }
}
