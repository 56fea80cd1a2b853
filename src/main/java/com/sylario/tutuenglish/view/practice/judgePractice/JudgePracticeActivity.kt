/*
 * Runs one true/false question of a practice part: it reads the question index and part id from
 * the intent, shows a picture, text and/or speaker buttons according to the subject's typeOfJudge,
 * plays the prompt audio, then lets the learner tap the tick or the cross. Taps are gated by
 * answerEnabled, which turns on only once the prompt has finished, or at once for PICTURE_WORD. A
 * wrong tap plays a feedback clip whose end either re-enables the choices or, after the second
 * miss, reveals the right answer and moves on; a right tap awards gold and moves on once its
 * sounds end. Every move goes through PracticeUtils.navigateToNext with the shared answers list,
 * and backing out or returning from the background routes through CloseActivity under request code
 * 1024.
 */
package com.sylario.tutuenglish.view.practice.judgePractice

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_judge_practice.*

import org.jetbrains.anko.startActivityForResult

/**
 * Judge (true / false) practice activity.
 */
class JudgePracticeActivity : BaseActivity<IBaseView, JudgePracticePresenter>(), IBaseView {
    private var presenter = JudgePracticePresenter()
    override fun getPresenter(): JudgePracticePresenter {
        return presenter
    }

    override fun getLayoutId(): Int = R.layout.activity_judge_practice
    override fun isFullScreen() = true

    /**
     * Created in initView and released in onDestroy; the prompt, the guide clip and all feedback
     * clips share this one player.
     */
    private lateinit var player: MyExoPlayer

    /**
     * True until the first horn playback completes, so only that completion enables the choices
     * and starts their pulse; later replays from a horn tap just play.
     */
    private var firstPlay = true
    /**
     * Set in onStop and cleared in onResume, so a return from the background can be told apart
     * from an ordinary resume.
     */
    private var wasStopped = false
    /**
     * Gates both the horn taps and the tick/cross taps; it is cleared as soon as a choice is made
     * so taps during feedback are ignored.
     */
    private var answerEnabled = false

    private lateinit var partId: String
    private var position: Int = 0

    private lateinit var subjects: List<Subject>
    /**
     * The same list object is handed to every navigateToNext call, so the answer inserted for this
     * question travels with it.
     */
    private lateinit var answers: ArrayList<Answer>
    private lateinit var answer: Answer
    private lateinit var audioPath: String
    /**
     * Assigned only for PICTURE_AUDIO, from the second source; being lateinit, it throws if read
     * for the other types.
     */
    private lateinit var audioPathError: String

    /**
     * Counts wrong taps on this question: 0 or 1 decides the gold reward in handleAnswerResult,
     * and reaching 2 ends the question in errorDoubleListener.
     */
    private var attemptCount = 0

    override fun initView() {
        player = MyExoPlayer()
    }


    @SuppressLint("CheckResult")
    override fun initListeners() {
        position = intent.getIntExtra("position", 0)
        answers = PracticeUtils.answers
        subjects = PracticeUtils.subjects
        partId = intent.getStringExtra("partId")

        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        // Example: position 3 of 10 subjects gives (3 * 100) / 10 = 30; multiplying first keeps
        // integer division from rounding the fraction down to 0.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = (position * 100) / subjects.size

        // When PracticeUtils reports this case, the subject is not bound at all and the method
        // returns; the dialog's callback moves on instead.
        if (PracticeUtils.initAnswersIfEmpty(partId, position)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(
                    activityContext,
                    partId,
                    subjects,
                    position,
                    answers
                )
            }
            return
        }

        // This is the record whose gold field handleAnswerResult later sets.
        answer = PracticeUtils.insertAnswer(
            partId,
            subjects[position].customsPassId,
            position.toLong(),
            answers
        )
        // The first source's audio is the AUDIO_WORD prompt and is also replayed after a correct
        // answer and after the final reveal.
        audioPath = subjects[position].sourceVOS[0]!!.audio

        // PICTURE_AUDIO shows the picture and bottom horn, PICTURE_WORD the picture and text,
        // AUDIO_WORD the top horn and text; any other value shows none of these but still goes on
        // to play.
        when (subjects[position].typeOfJudge) {
            "PICTURE_AUDIO" -> {
                img.visibility = View.VISIBLE//显示图片
                horn_layout_bottom.visibility = View.VISIBLE
                Glide.with(activityContext)
                    .load(subjects[position].sourceVOS[0]!!.icon)
                    .error(R.drawable.ic_course_error)
                    .into(img)
                //第二段语音
                audioPathError = subjects[position].sourceVOS[1]!!.audio
            }

            "PICTURE_WORD" -> {
                img.visibility = View.VISIBLE//显示图片
                txt_contain.visibility = View.VISIBLE//显示文字
                Glide.with(activityContext)
                    .load(subjects[position].sourceVOS[0]!!.icon)
                    .error(R.drawable.ic_course_error)
                    .into(img)
                // The statement text comes from the second source, with Chinese characters
                // stripped before display.
                txt.text = CommonUtils.removeChineseChars(subjects[position].sourceVOS[1]!!.text)
            }


            "AUDIO_WORD" -> {
                horn_layout_top.visibility = View.VISIBLE
                txt_contain.visibility = View.VISIBLE
                txt.text = CommonUtils.removeChineseChars(subjects[position].sourceVOS[1]!!.text)
            }
        }

        loadAndPlaySubject()
    }

    /**
     * 加载播放单元内容
     */
    private fun loadAndPlaySubject() {
        // States 1 and 4 play the bundled guide clip first and start the subject audio only from
        // its completion callback; saveGuide below runs straight away, not after the clip ends.
        val guideState = PracticeUtils.getGuideState(subjects[position].customsPassId, partId.toInt())
        if (guideState == 1 || guideState == 4) {//先播放引导音频
            player.playUrlWithCallback("rawresource:///2131623953",object :MyExoPlayer.OnPlayCompleteListener{
                override fun onComplete() {
                    playSubjectAudio(position)
                }
            })
        } else {
            playSubjectAudio(position)
        }

        PracticeUtils.saveGuide(subjects[position].customsPassId,partId.toInt())
    }

    /**
     * 根据类型播放音频
     */
    private fun playSubjectAudio(position: Int) {
        // PICTURE_AUDIO plays the bottom horn's audio, AUDIO_WORD the top horn's, and PICTURE_WORD
        // has no prompt audio, so its choices are enabled here directly.
        when (subjects[position].typeOfJudge) {

            "PICTURE_AUDIO" -> {
                //播放第二个喇叭的音频
                playSecondHornAudio(audioPathError, true)
            }

            "PICTURE_WORD" -> {
                //显示 √ x，开始 √ x动画
                answerEnabled = true
                startScaleAnimation(iv_true)
                startScaleAnimation(iv_false)
                // rl is invalidated after the pulse animations start on its children.
                rl.postInvalidate()
            }

            "AUDIO_WORD" -> playHornAudio(audioPath, true)

        }
    }

    //播放 top horn
    private fun playHornAudio(url: String, needAnim: Boolean) {
        // With needAnim false the url plays with no animation and no callback, so firstPlay and
        // answerEnabled are left untouched.
        if (needAnim) {
            startHornAnimation(iv_horn)
            player.playUrlWithCallback(url, object : MyExoPlayer.OnPlayCompleteListener {
                override fun onComplete() {
                    stopHornAnimation(iv_horn)
                    if (firstPlay) {
                        firstPlay = false
                        //显示 √ x，开始 √ x动画
                        answerEnabled = true
                        startScaleAnimation(iv_true)
                        startScaleAnimation(iv_false)
                        rl.postInvalidate()
                    }
                }
            })
        } else {
            // This no-callback branch never changes answerEnabled.
            player.playUrl(url)
        }
    }

    //播放 second horn
    private fun playSecondHornAudio(url: String, needAnim: Boolean) {
        // Mirrors playHornAudio for the bottom horn and its own speaker image.
        if (needAnim) {
            startHornAnimation(iv_horn_2)
            player.playUrlWithCallback(url, object : MyExoPlayer.OnPlayCompleteListener {
                override fun onComplete() {
                    stopHornAnimation(iv_horn_2)
                    if (firstPlay) {
                        firstPlay = false
                        //显示 √ x，开始 √ x动画
                        answerEnabled = true
                        startScaleAnimation(iv_true)
                        startScaleAnimation(iv_false)
                        rl.postInvalidate()
                    }
                }
            })
        } else {
            player.playUrl(url)
        }
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        errorDoubleListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // Trace: the first miss raises attemptCount to 1, so when the clip ends the
                    // choices reset and re-enable; the second miss raises it to 2, so the correct
                    // symbol turns green, audioPath plays, and only then does it navigate.
                    if (attemptCount == 2) {
                        //显示正确答案后进入下一题
                        if (subjects[position].answerOfCorrect) {
                            iv_true.setImageResource(R.mipmap.true_green)
                            iv_false.setImageResource(R.mipmap.false_normal)
                        } else {
                            iv_true.setImageResource(R.mipmap.true_normal)
                            iv_false.setImageResource(R.mipmap.false_green)
                        }
                        player.playUrlWithCallback(audioPath, object : MyExoPlayer.OnPlayCompleteListener {
                            override fun onComplete() {
                                // The back button is disabled before navigating, so it cannot open
                                // the close screen while the next question loads.
                                top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
                                PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
                            }
                        })
                    } else {
                        resetChoiceViews()
                        answerEnabled = true
                    }
                }
            }
        }

        // Fires when the last item of the success playlist (reply clip, then audioPath) has ended.
        completeListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
                    PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
                }
            }
        }

        //单击返回
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Throttled to one tap per two seconds, so repeated taps do not open several
                    // close screens.
                    goToCloseActivity()
                }

        //点击跳过
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Muted first so the current audio does not keep playing over the next screen.
                    player.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
                }

        //最顶层 上一页按钮
        top.findViewById<Button>(R.id.btn_previous).apply {
            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        player.setMuted(true)
                        // Uses the same call as skipping, but passes position - 2 instead of
                        // position.
                        PracticeUtils.navigateToNext(activityContext, partId, subjects, position - 2, answers)
                    }
        }

        //点击喇叭
        RxView.clicks(horn_layout_top).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Horn replays are ignored until the prompt has finished and while a choice is
                    // being judged.
                    if (answerEnabled) playHornAudio(audioPath, true)
                }

        RxView.clicks(horn_layout_bottom).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (answerEnabled) playSecondHornAudio(audioPathError, true)
                }


        //点击√
        RxView.clicks(iv_true).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (answerEnabled) {
                        answerEnabled = false
                        // The tick is right when answerOfCorrect is true; the cross handler below
                        // applies the mirror rule.
                        if (subjects[position].answerOfCorrect) {
                            iv_true.setImageResource(R.mipmap.true_green)
                            handleAnswerResult(true)
                        } else {
                            iv_true.setImageResource(R.mipmap.true_red)
                            handleAnswerResult(false)
                        }
                        // Clearing both animations stops the pulse once a choice has been made.
                        iv_true.animation = null
                        iv_false.animation = null
                    }
                }

        //点击x
        RxView.clicks(iv_false).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (answerEnabled) {
                        answerEnabled = false
                        if (subjects[position].answerOfCorrect) {
                            iv_false.setImageResource(R.mipmap.false_red)
                            handleAnswerResult(false)
                        } else {
                            iv_false.setImageResource(R.mipmap.false_green)
                            handleAnswerResult(true)
                        }
                        iv_true.animation = null
                        iv_false.animation = null
                    }
                }


    }

    /**
     * 回答结果处理
     */
    private fun handleAnswerResult(isCorrect: Boolean) {
        if (isCorrect) {
            iv_gold.visibility = View.VISIBLE
            // Example: right on the first try gives 10 gold, after one miss 6, otherwise 0; each
            // case also shows the matching gif.
            answer.gold = when (attemptCount) {
                0 -> {
                    MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_10);10
                }
                1 -> {
                    MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_6);6
                }
                else -> 0
            }

            //加载回复音频
            player.playPlaylistWithListener(arrayOf("rawresource:///2131623951", audioPath), completeListener)
        } else {
            // Incremented before the clip starts, so errorDoubleListener sees the new count when
            // the clip ends.
            attemptCount++
            player.playUrlWithListener("rawresource:///2131623961", errorDoubleListener)
        }

    }

    /**
     * Puts both symbols back to neutral and restarts their pulse for another attempt.
     */
    private fun resetChoiceViews() {
        iv_true.setImageResource(R.mipmap.true_normal)
        iv_false.setImageResource(R.mipmap.false_normal)
        startScaleAnimation(iv_true)
        startScaleAnimation(iv_false)
        rl.postInvalidate()
    }

    //回答错误后 播放监听
    private lateinit var errorDoubleListener: Player.EventListener

    //回答正确后 播放监听
    private lateinit var completeListener: Player.EventListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from CloseActivity (request 1024) are handled: 1 finishes this screen, 2
        // calls navigateToNext with position -1, 3 resumes the player paused by goToCloseActivity.
        when (requestCode) {
            1024 -> {
                when (resultCode) {
                    1 -> finish()
                    2 -> PracticeUtils.navigateToNext(activityContext, partId, subjects, -1, answers)
                    3 -> player.resume()
                }
            }
        }
    }

    override fun onBackPressed() {
        goToCloseActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onResume() {
        super.onResume()
        // The close screen opens only after a stop and only if no CloseActivity is already open,
        // so returning from it does not open a second one.
        if (wasStopped && ActivityManager.countActivities(CloseActivity::class.java) == 0) goToCloseActivity()
        wasStopped = false
    }

    private fun goToCloseActivity() {
        // Paused here so result 3 can resume from the same point.
        player.pause()
        startActivityForResult<CloseActivity>(1024, "position" to position, "partId" to partId)
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        // The gold gif is hidden so it is not showing when the screen comes back.
        iv_gold.visibility = View.GONE
    }


    private fun startHornAnimation(v: ImageView) {
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
        val animationDrawable = v.drawable as AnimationDrawable
        animationDrawable.start()
    }

    private fun stopHornAnimation(v: ImageView) {
        val animationDrawable = v.drawable as AnimationDrawable
        animationDrawable.stop()
        // Resetting to frame 0 leaves the speaker on its first frame rather than wherever the
        // animation stopped.
        animationDrawable.selectDrawable(0)
    }

    private fun startScaleAnimation(v: View) {
        // Scales from 100% to 90% about the view's centre; REVERSE with INFINITE repeats and 1000
        // ms per leg makes a two-second pulse that lasts until the animation is cleared.
        val scaleAnimation = ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.duration = 1000
        v.startAnimation(scaleAnimation)
    }
}
