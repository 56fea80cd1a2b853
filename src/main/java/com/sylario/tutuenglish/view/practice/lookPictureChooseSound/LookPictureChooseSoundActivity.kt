/*
 * Runs one listen-and-choose exercise: it shows a picture, optionally plays a prompt clip, then
 * plays each shuffled option clip in turn, and only afterwards lets the learner pick an option and
 * confirm it. Playback is chained through the Player.EventListener objects built in initData. Each
 * reacts to STATE_ENDED by starting the next clip or by setting isClickable, which gates every
 * tap. initListeners reads the shared lists from PracticeUtils and calls startPractice, and
 * playCard reads the listener fields at once, so initData must have assigned them by then. A
 * confirmed choice sets the Answer's gold from wrongCount and hands control to
 * PracticeUtils.navigateToNext, while a CloseActivity opened for result can finish, restart or
 * resume the exercise.
 */
package com.sylario.tutuenglish.view.practice.lookPictureChooseSound

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.LookPictureChooseSoundAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_look_picture_choose_sound.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import java.util.concurrent.TimeUnit

class LookPictureChooseSoundActivity : BaseActivity<IBaseView, LookPictureChooseSoundPresenter>(), IBaseView {


    private val lookPresenter = LookPictureChooseSoundPresenter()
    private val fullScreen = true
    private lateinit var mediaPlayer: MyExoPlayer
    private lateinit var subjects: List<Subject>
    private lateinit var adapter: LookPictureChooseSoundAdapter
    /**
     * Option entries taken from the third resource onward and then shuffled. sourceIndex,
     * selectedIndex and the adapter positions all index this list's order, not the order of
     * sourceVOS.
     */
    private lateinit var sources: ArrayList<SourceVOS>
    private lateinit var answers: ArrayList<Answer>
    /**
     * Record inserted for the current position, and the one that a correct confirm writes gold
     * into.
     */
    private lateinit var answer: Answer
    private lateinit var partId: String
    /**
     * Audio of sourceVOS[2], the entry whose id marks the correct option. It is played after a
     * correct confirm and again after the answer is revealed.
     */
    private lateinit var audioPath: String
    /**
     * Audio of sourceVOS[1], assigned only in playCard when that entry's id is not "0". The horn
     * and picture taps replay it.
     */
    private lateinit var errorAudioPath: String

    /**
     * Option currently being auto-played. It advances from 0 up to sources.size and is never reset
     * in this class.
     */
    private var sourceIndex = 0
    private var selectedIndex = 0
    /**
     * Wrong confirmations so far. 0 earns 10 gold, 1 earns 6, and reaching 2 reveals the answer.
     */
    private var wrongCount = 0
    /**
     * Set in onStop and checked, then cleared, in onResume, so it is true only after the activity
     * has been in the background.
     */
    private var returnedFromClose = false
    private var position: Int = 0
    /**
     * False while clips play. It gates option taps, the confirm button, the horn and the picture.
     */
    private var isClickable = false

    /**
     * Each listener acts only on Player.STATE_ENDED and ignores every other playback state.
     */
    private lateinit var onInitListener: Player.EventListener
    private lateinit var onNextListener: Player.EventListener
    private lateinit var onCompleteListener: Player.EventListener
    private lateinit var onErrorListener: Player.EventListener
    private lateinit var onResetListener: Player.EventListener
    private lateinit var onClickHorn: Player.EventListener

    override fun getPresenter(): LookPictureChooseSoundPresenter {
        return lookPresenter
    }

    override fun isFullScreen(): Boolean {
        return fullScreen
    }

    override fun initView() {
        mediaPlayer = MyExoPlayer()
        sources = ArrayList()

        val flexboxLayoutManager = FlexboxLayoutManager(getActivityContext())
        // SPACE_BETWEEN spreads the option cards evenly across each flex row.
        flexboxLayoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        rv_option.layoutManager = flexboxLayoutManager
        // Created without data; the shuffled options are supplied in initListeners.
        adapter =
            LookPictureChooseSoundAdapter(null)
        rv_option.adapter = adapter
        adapter.bindToRecyclerView(rv_option)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_look_picture_choose_sound
    }

    override fun initListeners() {
        position = intent.getIntExtra("position", 0)
        // The !! throws if the extra is missing. The value must also parse as an Int, because
        // startPractice calls Integer.parseInt on it.
        partId = intent.getStringExtra("partId")!!
        answers = PracticeUtils.answers

        subjects = PracticeUtils.subjects
        // 根据开关变量决定是否显示顶部栏
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        // Integer percentage of subjects already passed. For example, position 3 of 12 subjects
        // gives 3 * 100 / 12 = 25.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = position * 100 / subjects.size

        // When this returns true, only the missing-material dialog appears and its callback moves
        // on. No answer is inserted and no audio starts.
        if (PracticeUtils.initAnswersIfEmpty(partId, position)) {
            PracticeUtils.showMissingMaterialDialog(getActivityContext()) {
                PracticeUtils.navigateToNext(
                    getActivityContext(),
                    partId,
                    subjects,
                    position,
                    answers
                )
            }

        } else {
            // Resource layout as used here: [0] is the picture, [1] is the prompt clip (id "0"
            // means there is none), and [2] is the correct option. Options run from [2] to the
            // end, so at least three non-null entries are required.
            answer = PracticeUtils.insertAnswer(
                partId,
                subjects[position].customsPassId,
                position.toLong(),
                answers
            )
            // Stays disabled until an option is tapped.
            btn_next.isEnabled = false
            Glide.with(getActivityContext())
                .load(subjects[position].sourceVOS[0]!!.icon)
                .error(R.drawable.ic_course_error)
                .into(iv_icon)

            sources.clear()
            audioPath = subjects[position].sourceVOS[2]!!.audio

            // 从第 3 个资源起为选项
            for (j in 2 until subjects[position].sourceVOS.size) {
                sources.add(subjects[position].sourceVOS[j]!!)
            }
            // Shuffling moves the correct option to a random slot, which is why correctness is
            // checked by id rather than by index.
            sources.shuffle()
            adapter.setNewData(sources)

            // The same id "0" test is used in playCard to skip the prompt and in the picture tap
            // handler.
            if (subjects[position].sourceVOS[1]!!.id == "0") {
                cl_horn.visibility = View.GONE
            } else {
                cl_horn.visibility = View.VISIBLE
            }
            startPractice()
        }
    }

    @SuppressLint("CheckResult")
    override fun initData() {

        // Resets the horn animation to its first frame when a replayed prompt ends.
        onClickHorn = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        (iv_horn.drawable as AnimationDrawable).stop()
                        (iv_horn.drawable as AnimationDrawable).selectDrawable(0)
                    }
                }
            }
        }

        // After the prompt clip ends, it stops the horn and starts the option sequence at
        // sourceIndex.
        onInitListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        (iv_horn.drawable as AnimationDrawable).stop()
                        (iv_horn.drawable as AnimationDrawable).selectDrawable(0)
                        adapter.playSound(sourceIndex)
                        mediaPlayer.playUrlWithListener(
                            sources[sourceIndex].audio,
                            onNextListener
                        )
                    }
                }
            }
        }

        // With 3 options, clips 0, 1 and 2 play in turn. When the third ends, sourceIndex becomes
        // 3, which fails the bound, so all cards are selected and input opens.
        onNextListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        adapter.stopSound(sourceIndex, true)
                        // Sets a flag on the SourceVOS object itself, which is why every exit path
                        // loops over sources to clear it.
                        sources[sourceIndex].select = true
                        sourceIndex++
                        if (sourceIndex < sources.size) {
                            adapter.playSound(sourceIndex)
                            mediaPlayer.playUrlWithListener(
                                sources[sourceIndex].audio,
                                onNextListener
                            )
                        } else {
                            adapter.selectAll()
                            isClickable = true
                        }
                    }
                }
            }
        }

        // Fires after the two-clip playlist started by a correct confirm.
        onCompleteListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        adapter.markCorrect(selectedIndex)
                        showNextStep()
                    }
                }
            }
        }

        // Runs after the second wrong answer. It marks the option whose id matches sourceVOS[2],
        // plays the correct audio, and then leaves through showNextStep.
        onErrorListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        adapter.selectAll()

                        // Any option sharing the correct id is marked, so duplicate ids would all
                        // be highlighted.
                        for (m in 0 until sources.size) {
                            if (sources[m].id == subjects[position].sourceVOS[2]!!.id) {
                                adapter.markCorrect(m)
                            }
                        }

                        mediaPlayer.playUrlWithCallback(audioPath) { showNextStep() }
                    }
                }
            }
        }

        // Runs after the first wrong answer and reopens input for another try. btn_next stays
        // disabled until a new option is tapped.
        onResetListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        adapter.selectAll()
                        isClickable = true
                    }
                }
            }
        }

        // Taps within 2 seconds of the first are dropped. This opens the same close flow as the
        // back key.
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            openCloseActivity()
        }

        // Replays the prompt clip only while input is open.
        RxView.clicks(cl_horn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (isClickable) {
                (iv_horn.drawable as AnimationDrawable).start()
                mediaPlayer.playUrlWithListener(errorAudioPath, onClickHorn)
            }
        }

        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // sources holds the same SourceVOS objects as subjects, so the select flags set
            // during playback are cleared before leaving.
            for (i in sources) {
                i.select = false
            }
            // Muted before navigating so the clip still playing does not carry over.
            mediaPlayer.setMuted(true)
            PracticeUtils.navigateToNext(
                getActivityContext(),
                partId,
                subjects,
                position,
                answers
            )
        }

        // Clears the flags like the skip button but passes position - 2. For example, from
        // position 5 it passes 3.
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            for (i in sources) {
                i.select = false
            }
            mediaPlayer.setMuted(true)
            PracticeUtils.navigateToNext(
                getActivityContext(),
                partId,
                subjects,
                position - 2,
                answers
            )
        }

        // The picture is always visible, so this handler checks for a prompt itself, whereas the
        // horn is hidden when there is none.
        RxView.clicks(iv_icon).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (subjects[position].sourceVOS[1]!!.id != "0") {
                if (isClickable) {
                    (iv_horn.drawable as AnimationDrawable).start()
                    mediaPlayer.playUrlWithListener(errorAudioPath, onClickHorn)
                }
            }
        }

        // Locks input while the tapped option's clip plays. The callback stops that card's sound
        // animation and reopens input; tapping also enables btn_next.
        adapter.setOnItemClickListener { _, _, i ->
            if (isClickable) {
                isClickable = false
                btn_next.isEnabled = true
                selectedIndex = i
                adapter.highlightCard(i)
                mediaPlayer.playUrlWithCallback(sources[i].audio) {

                    adapter.stopSound(i, false)
                    isClickable = true
                }
            }
        }

        // Ignored while any clip is playing. selectedIndex is the last tapped option.
        btn_next.onClick {
            if (isClickable) {
                isClickable = false
                btn_next.isEnabled = false
                if (sources[selectedIndex].id == subjects[position].sourceVOS[2]!!.id) {
                    adapter.markCorrect(selectedIndex)
                    iv_gold.visibility = View.VISIBLE
                    // Gold depends on prior misses: 0 misses gives 10 with its animation, 1 miss
                    // gives 6, and otherwise it is 0 with no animation.
                    when (wrongCount) {
                        0 -> {
                            answer.gold = 10
                            MyUtils.loadGifIntoView(
                                this@LookPictureChooseSoundActivity,
                                iv_gold,
                                R.drawable.gold_10
                            )
                        }
                        1 -> {
                            answer.gold = 6
                            MyUtils.loadGifIntoView(
                                this@LookPictureChooseSoundActivity,
                                iv_gold,
                                R.drawable.gold_6
                            )
                        }
                        else -> {
                            answer.gold = 0
                        }
                    }
                    // Plays the bundled raw clip, then the correct option's audio.
                    // onCompleteListener fires when the playlist ends.
                    mediaPlayer.playPlaylistWithListener(
                        arrayOf(
                            "rawresource:///2131623951",
                            audioPath
                        ), onCompleteListener
                    )
                } else {
                    // Both branches play the same raw clip. Only the listener differs: the second
                    // miss reveals the answer and the first miss reopens input.
                    wrongCount++
                    // 第二次答错后揭示正确答案
                    if (wrongCount == 2) {
                        adapter.markWrong(selectedIndex)
                        mediaPlayer.playUrlWithListener("rawresource:///2131623961", onErrorListener)
                    } else {
                        adapter.markWrong(selectedIndex)
                        mediaPlayer.playUrlWithListener("rawresource:///2131623961", onResetListener)
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field; it is called with the field's value.
     */
    private fun playCard(position: Int) {
        if (subjects[position].sourceVOS[1]!!.id == "0") {
            // With no prompt, the first option starts after a 100 ms delay instead.
            Handler().postDelayed({
                adapter.playSound(sourceIndex)
                mediaPlayer.playUrlWithListener(sources[sourceIndex].audio, onNextListener)
            }, 100)

        } else {
            // Assigned before playback so that later horn and picture taps can replay it.
            errorAudioPath = subjects[position].sourceVOS[1]!!.audio
            (iv_horn.drawable as AnimationDrawable).start()
            mediaPlayer.playUrlWithListener(errorAudioPath, onInitListener)

        }
    }

    /**
     * Pauses audio and opens CloseActivity with request code 1024, whose result is handled in
     * onActivityResult.
     */
    private fun openCloseActivity() {
        mediaPlayer.pause()
        startActivityForResult<CloseActivity>(
            1024,
            "position" to position,
            "partId" to partId
        )
    }

    /**
     * Guide states 1 and 4 play a bundled intro clip before the cards. saveGuide runs right after
     * playback starts, on every call.
     */
    private fun startPractice() {
        val state = PracticeUtils.getGuideState(
            subjects[position].customsPassId,
            Integer.parseInt(partId)
        )
        if (state == 1 || state == 4) {
            mediaPlayer.playUrlWithCallback("rawresource:///2131623965") {
                playCard(position)
            }
        } else {
            playCard(position)
        }
        PracticeUtils.saveGuide(subjects[position].customsPassId, Integer.parseInt(partId))
    }

    /**
     * Clears the select flags and disables the close button so it cannot open while navigation is
     * under way.
     */
    fun showNextStep() {

        for (i in sources) {
            i.select = false
        }
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(
            getActivityContext(),
            partId,
            subjects,
            position,
            answers
        )

    }

    /**
     * For request 1024, result 1 finishes the activity, 2 clears the flags and navigates with
     * position -1, and 3 resumes paused audio. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1024 -> {
                when (resultCode) {
                    1 -> finish()
                    2 -> {
                        for (i in sources) {
                            i.select = false
                        }
                        PracticeUtils.navigateToNext(
                            getActivityContext(),
                            partId,
                            subjects,
                            -1,
                            answers
                        )
                    }
                    3 -> mediaPlayer.resume()
                }
            }
        }
    }

    override fun onBackPressed() {
        openCloseActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after the base class teardown, and no later listener calls are
        // expected.
        mediaPlayer.release()
    }

    override fun onResume() {
        super.onResume()
        // 从后台返回且关闭页未打开时，显示关闭页
        if (returnedFromClose && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            openCloseActivity()
        }
        returnedFromClose = false // 重置标志
    }

    /**
     * Pauses audio and hides the gold animation whenever the activity leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        returnedFromClose = true // 标记 Activity 进入后台
        mediaPlayer.pause()
        iv_gold.visibility = View.GONE
    }
}
