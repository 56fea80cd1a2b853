/*
 * Runs one listening question in a practice sequence: the learner hears a statement's audio, sees
 * its text, and picks the matching option from a shuffled list. initListeners reads the position
 * and part id from the intent and the shared answer and subject lists from PracticeUtils, then
 * prepareQuestion starts playback whose end, through firstListener, unlocks the options. Item
 * clicks compare the chosen option's id with the id of the second source; a correct pick records
 * gold and advances through loadNextQuestion, while a second wrong pick hands control to
 * nextListener, which reveals the answer. The interactive flag is shared by the horn and the
 * option list, so no option click or replay is taken while driven audio is playing. The close
 * screen's result code decides whether to finish, navigate from -1, or resume playback.
 */
package com.sylario.tutuenglish.view.practice.soundStatementSelection

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.SoundStatementSelectionAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.util.media_player.MyExoPlayer.OnPlayCompleteListener
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.jakewharton.rxbinding2.view.RxView

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sound_statement_selection.*
import org.jetbrains.anko.startActivityForResult

class SoundStatementSelectionActivity : BaseActivity<IBaseView, SoundStatementSelectionPresenter>(),
    IBaseView {
    override fun getPresenter(): SoundStatementSelectionPresenter {
        return presenter
    }

    private val presenter = SoundStatementSelectionPresenter()

    override fun getLayoutId(): Int {
        return R.layout.activity_sound_statement_selection
    }

    /**
     * The adapter starts with no data and must exist before initListeners calls setNewData on it.
     */
    override fun initView() {
        btn_left.setImageResource(R.mipmap.white_close)
        mediaPlayer = MyExoPlayer()
        rv_option.layoutManager = LinearLayoutManager(activityContext)
        adapter = SoundStatementSelectionAdapter(null)
        rv_option.adapter = adapter
        adapter.bindToRecyclerView(rv_option)
    }


    /**
     * Nothing in this class changes this flag, so isFullScreen always reports true.
     */
    private var loadingEnabled = true

    override fun isFullScreen(): Boolean {
        return loadingEnabled
    }

    override fun initListeners() {
        position = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        subjects = PracticeUtils.subjects
        // Progress is the integer percentage of questions before this one, e.g. position 3 of 12
        // subjects gives 3 * 100 / 12 = 25; subjects must be non-empty here.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = position * 100 / subjects.size
        if (Config.isAgreed()) top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        // When this returns true, the question is never built: the dialog's callback moves on, and
        // answer, sources and options stay uninitialised.
        if (PracticeUtils.initAnswersIfEmpty(partId, position)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(
                    activityContext,
                    partId, subjects, position, answers
                )
            }
        } else {
            // The answer record's gold is filled in later, when the correct option is chosen.
            answer = PracticeUtils.insertAnswer(
                partId, subjects[position].customsPassId,
                position.toLong(), answers
            )
            // sources[0] supplies both the audio replayed by the horn and the displayed statement,
            // shown with Chinese characters removed.
            sources = subjects[position].sourceVOS
            audioPath = sources[0]!!.audio
            tv_statement.text = CommonUtils.removeChineseChars(sources[0]!!.text)

            // The first source is the statement, the rest are the answer options
            options = ArrayList()
            for (i in 1 until sources.size) {
                options.add(sources[i]!!)
            }
            // After shuffling, list positions no longer match sources, so correctness is checked
            // by id; e.g. sources [statement, A, B, C] may show as [C, A, B], with A still correct
            // at index 1.
            options.shuffle()
            adapter.setNewData(options)

            prepareQuestion()
        }
    }

    /**
     * The animations started here are stopped by firstListener once the statement audio ends.
     */
    private fun playFirstAudio() {
        startAnimations()
        mediaPlayer.playUrlWithListener(audioPath, firstListener)
    }

    /**
     * Guide states 1 and 4 play a bundled raw resource before the statement; any other state plays
     * the statement at once. saveGuide runs immediately, not after playback.
     */
    private fun prepareQuestion() {
        passState = PracticeUtils.getGuideState(
            subjects[position].customsPassId, partId.toInt()
        )
        if (passState == 1 || passState == 4)
            mediaPlayer.playUrlWithCallback(
                "rawresource:///2131623955",
                object : OnPlayCompleteListener {
                    override fun onComplete() {
                        playFirstAudio()
                    }
                })
        else playFirstAudio()
        PracticeUtils.saveGuide(subjects[position].customsPassId, partId.toInt())
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // Used only after the second wrong answer: when its sound ends, this highlights the option
        // whose id matches sources[1], plays that option's audio and then loads the next question.
        // interactive stays false, so no further clicks are taken.
        nextListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    adapter.resetItemBackgrounds()
                    options.forEachIndexed { index, source ->
                        if (source.id == sources[1]!!.id) {
                            adapter.selectItem(index)
                            mediaPlayer.playUrlWithCallback(
                                sources[1]!!.audio,
                                object : OnPlayCompleteListener {
                                    override fun onComplete() {
                                        loadNextQuestion()
                                    }
                                })
                        }
                    }
                }
            }
        }
        // When the statement audio ends, every source is marked selectable, the list is redrawn
        // and the horn and options are unlocked.
        firstListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    interactive = true
                    sources.forEach {
                        it!!.select = true
                    }
                    adapter.notifyDataSetChanged()
                    stopAnimations()
                }
            }
        }
        // throttleFirst drops repeat taps within 2 seconds, so one burst of taps opens the close
        // screen once.
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left))
            .throttleFirst(2, TimeUnit.SECONDS).subscribe {
                openCloseActivity()
            }
        // A replay clears interactive for its duration, which blocks option clicks and further
        // replays until playback completes.
        RxView.clicks(iv_horn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (interactive) {
                interactive = false
                startAnimations()
                mediaPlayer.playUrlWithCallback(audioPath, object : OnPlayCompleteListener {
                    override fun onComplete() {
                        interactive = true
                        stopAnimations()
                    }
                })
            }
        }
        // Clears each source's select flag and mutes the player so pending audio stays silent,
        // then navigates with the current position.
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                sources.forEach {
                    it!!.select = false
                }
                mediaPlayer.setMuted(true)
                PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
            }
        // This passes position - 2 to navigateToNext, e.g. 3 when on position 5.
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                sources.forEach {
                    it!!.select = false
                }
                mediaPlayer.setMuted(true)
                PracticeUtils.navigateToNext(activityContext, partId, subjects, position - 2, answers)
            }
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, clickedView: View?, itemPosition: Int) {
                if (interactive) {
                    interactive = false
                    if (options.get(itemPosition).id == sources[1]!!.id) {
                        adapter.selectItem(itemPosition)
                        iv_gold.visibility = View.VISIBLE
                        // Gold depends on wrong picks before this one: 0 gives 10 with the gold_10
                        // animation, 1 gives 6 with gold_6, and any other count gives 0.
                        answer.gold = when (wrongCount) {
                            0 -> {
                                MyUtils.loadGifIntoView(
                                    this@SoundStatementSelectionActivity,
                                    iv_gold, R.drawable.gold_10
                                )
                                10
                            }
                            1 -> {
                                MyUtils.loadGifIntoView(
                                    this@SoundStatementSelectionActivity,
                                    iv_gold, R.drawable.gold_6
                                )
                                6
                            }
                            else -> 0
                        }
                        // Plays a bundled sound and then the correct option's audio in order; the
                        // next question loads only after both finish.
                        mediaPlayer.playPlaylist(
                            arrayOf(
                                "rawresource:///2131623951",
                                sources[1]!!.audio
                            ),
                            object : OnPlayCompleteListener {
                                override fun onComplete() {
                                    loadNextQuestion()
                                }
                            })
                    } else {
                        // wrongCount is never reset here, so it both sets the gold and decides
                        // when the answer is revealed.
                        wrongCount += 1
                        adapter.markWrong(itemPosition)
                        // After the second wrong answer the correct option is revealed
                        if (wrongCount < 2)
                            mediaPlayer.playUrlWithCallback(
                                "rawresource:///2131623961",
                                object : OnPlayCompleteListener {
                                    override fun onComplete() {
                                        adapter.resetItemBackgrounds()
                                        interactive = true
                                        // The refresh is posted to the list, so it runs on a later
                                        // pass of the message loop rather than inside the playback
                                        // callback.
                                        rv_option.post {
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                })
                        else
                            mediaPlayer
                                .playUrlWithListener("rawresource:///2131623961", nextListener)
                    }
                }
            }
        })
    }

    /**
     * Starts the horn's frame animation, the dish rotation and a 600 ms stylus swing from 0 to 45
     * degrees about the point at 68% of its width and 27% of its height; fillAfter keeps the
     * stylus at 45 degrees.
     */
    private fun startAnimations() {
        (iv_horn.drawable as AnimationDrawable).start()
        val an: ObjectAnimator
        // The dish animator (one turn every 20 s, linear, repeating forever) is built once and
        // later resumed rather than rebuilt, so rotation continues from the angle where it paused.
        if (dishAnimator == null) {
            an = ObjectAnimator.ofFloat(
                dish, "rotation",
                0f,
                360f
            )
            an.duration = 20000
            an.repeatCount = ObjectAnimator.INFINITE
            an.repeatMode = ObjectAnimator.RESTART
            an.interpolator = LinearInterpolator()
            dishAnimator = an
            an.start()
        } else dishAnimator!!.resume()
        val animation = RotateAnimation(
            0f, 45f,
            RotateAnimation.RELATIVE_TO_SELF, 0.68f,
            RotateAnimation.RELATIVE_TO_SELF, 0.27f
        )
        animation.fillAfter = true
        animation.duration = 600
        stylus.startAnimation(animation)
    }

    /**
     * Returns the horn to its first frame, pauses the dish and swings the stylus back from 45 to 0
     * degrees; dishAnimator is dereferenced with !!, so startAnimations must have run first.
     */
    private fun stopAnimations() {
        ((iv_horn.drawable) as AnimationDrawable).let {
            it.stop()
            it.selectDrawable(0)
        }
        dishAnimator!!.pause()
        val animation = RotateAnimation(
            45f, 0f,
            RotateAnimation.RELATIVE_TO_SELF, 0.68f,
            RotateAnimation.RELATIVE_TO_SELF, 0.27f
        )
        animation.fillAfter = true
        animation.duration = 600
        stylus.startAnimation(animation)
    }

    fun loadNextQuestion() {
        sources.forEach {
            it!!.select = false
        }
        // The close button is disabled so the close screen cannot open while moving to the next
        // question.
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
    }

    private fun openCloseActivity() {
        // Playback is paused rather than stopped, so result code 3 can resume it.
        mediaPlayer.pause()
        startActivityForResult<CloseActivity>(
            SoundStatementSelectionActivity.CLOSE_REQ_CODE,
            "position" to position,
            "partId" to partId
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 1 finishes, 2 navigates with position -1, 3 resumes audio; any other code does
        // nothing.
        if (requestCode == CLOSE_REQ_CODE)
            when (resultCode) {
                1 -> finish()
                2 -> {
                    PracticeUtils.navigateToNext(
                        activityContext,
                        partId, subjects, -1, answers
                    )
                }
                3 -> mediaPlayer.resume()
            }
    }

    override fun onBackPressed() {
        openCloseActivity()
    }

    override fun onDestroy() {
        // The player is released before the base class tears down.
        mediaPlayer.release()
        super.onDestroy()
    }

    private var returnedFromClose = false
    /**
     * onStop sets the flag, so when the activity comes back to the foreground with no close screen
     * open, the close prompt is shown instead of carrying on. The first resume after creation
     * finds the flag false and does nothing.
     */
    override fun onResume() {
        super.onResume()
        if (returnedFromClose && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            openCloseActivity()
        }
        returnedFromClose = false
    }

    /**
     * Pauses audio and hides the gold animation whenever the activity leaves view.
     */
    override fun onStop() {
        super.onStop()
        returnedFromClose = true
        mediaPlayer.pause()
        iv_gold.visibility = View.GONE
    }

    private lateinit var mediaPlayer: MyExoPlayer
    private lateinit var nextListener: Player.EventListener
    private lateinit var firstListener: Player.EventListener
    private lateinit var subjects: List<Subject>
    /**
     * Elements may be null and are read with !!; index 0 is the statement and index 1 is the
     * correct option.
     */
    private lateinit var sources: List<SourceVOS?>
    private lateinit var options: ArrayList<SourceVOS>
    private lateinit var audioPath: String
    private lateinit var partId: String
    private lateinit var answers: ArrayList<Answer>
    private lateinit var answer: Answer
    private lateinit var adapter: SoundStatementSelectionAdapter
    private var dishAnimator: ObjectAnimator? = null
    private var position: Int = 0
    private var wrongCount: Int = 0
    private var passState: Int = 0
    /**
     * Gate for the horn and option clicks; false until the first statement playback ends.
     */
    private var interactive = false

    companion object {
        /**
         * Only results carrying this request code are treated as close screen results.
         */
        private const val CLOSE_REQ_CODE = 1024
    }
}
