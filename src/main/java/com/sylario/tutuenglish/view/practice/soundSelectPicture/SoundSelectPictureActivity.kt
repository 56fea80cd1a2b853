/*
 * A listening exercise screen that plays a subject's audio and asks the learner to tap the
 * matching picture in a shuffled two-column grid. initData reads the position and partId extras,
 * takes the shared answers and subjects from PracticeUtils, and then either shows a
 * missing-material dialog or records an answer and starts the round through initRound. Taps are
 * accepted only while clickable is true, and playAudio sets it once the audio has been heard.
 * After a pick, the result sound's end listener either reopens the grid or moves on. initData uses
 * the adapter and player built in initView, so initView must run first.
 */
package com.sylario.tutuenglish.view.practice.soundSelectPicture

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.SoundSelectPictureAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.sylario.tutuenglish.widgets.CustomImageView
import com.google.android.exoplayer2.Player
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_sound_select_picture.*
import org.jetbrains.anko.startActivityForResult

class SoundSelectPictureActivity : BaseActivity<IBaseView, SoundSelectPicturePresenter>(), IBaseView {


    private lateinit var soundSelectPictureAdapter: SoundSelectPictureAdapter

    private lateinit var mediaPlayer: MyExoPlayer

    private lateinit var partId: String

    private lateinit var audioPath: String
    private lateinit var subject: Subject

    /**
     * Wrong taps on this subject. It sets the gold on a correct pick (0 gives 10, 1 gives 6, more
     * gives 0), and reaching 2 ends the subject.
     */
    private var wrongCount: Int = 0

    private lateinit var answers: ArrayList<Answer>


    /**
     * A shuffled copy of the subject's sources for the grid. The correct picture is found by id,
     * not by its place in this list.
     */
    private lateinit var sourceList: ArrayList<SourceVOS?>


    private lateinit var currentAnswer: Answer
    private var position: Int = 0

    /**
     * Always element 0 of subject.sourceVOS, taken before any shuffling.
     */
    private lateinit var rightSource: SourceVOS
    /**
     * True only while a pick or a horn replay is allowed. A tap clears it, so further taps are
     * ignored until playAudio sets it again.
     */
    private var clickable: Boolean = false

    private lateinit var errorListener: Player.EventListener
    private lateinit var completeListener: Player.EventListener

    /**
     * Holds the guide state from PracticeUtils.getGuideState, not an activity result.
     */
    private var resultCode: Int = 0


    private var subjectList: ArrayList<Subject> = ArrayList()


    /**
     * True until the first full play of the subject audio ends. After that, playAudio only unlocks
     * the grid and does not play again.
     */
    private var autoPlay: Boolean = true

    private val presenter: SoundSelectPicturePresenter = SoundSelectPicturePresenter()


    public override fun getPresenter(): SoundSelectPicturePresenter {
        return presenter
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_sound_select_picture
    }


    @SuppressLint("DefaultLocale")
    private fun playAudio() {
        if (autoPlay) {
            startHornAnimation()
            mediaPlayer.playUrlWithCallback(audioPath) {
                if (autoPlay) {
                    clickable = true
                    autoPlay = false
                }
                stopHornAnimation()
                soundSelectPictureAdapter.startAnimating()
            }
        }
        // With autoPlay already false, as on the retry after a first wrong pick, the grid is
        // reopened at once with no audio.
        if (!autoPlay) {
            clickable = true
            soundSelectPictureAdapter.startAnimating()
        }

    }


    override fun isFullScreen(): Boolean {
        return true
    }

    override fun initData() {
        //解析 intent，得到题目 position，根据这个 position 来决定显示哪一个题目
        position = intent.getIntExtra("position", 0)
        // This is later parsed with toInt in initRound, so it must hold a number.
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        subjectList = PracticeUtils.subjects
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        subject = subjectList[position]
        // When this returns true, no answer is recorded, and the dialog's callback moves straight
        // past this subject.
        val initialized = PracticeUtils.initAnswersIfEmpty(partId, position)
        if (initialized) {
            PracticeUtils.showMissingMaterialDialog(mContext) {
                PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
            }

        } else {
            //更新进度条
            top.findViewById<ProgressBar>(R.id.pb_schedule).progress = 100 * position / subjectList.size
            // Integer progress. For example, position 3 of 10 subjects gives 30. The non-null
            // assertion throws if the first source is null.
            rightSource = subject.sourceVOS[0]!!
            soundSelectPictureAdapter.mSource = rightSource

            audioPath = rightSource.audio
            if (StringUtils.isEmpty(audioPath)) {
                PracticeUtils.showMissingMaterialDialog(mContext) {
                    PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
                }
            } else {
                currentAnswer =
                        PracticeUtils.insertAnswer(partId, subject.customsPassId, position.toLong(), answers)
                // Copying first keeps the shuffle from reordering subject.sourceVOS, whose first
                // element defines rightSource.
                sourceList = ArrayList(subject.sourceVOS as ArrayList<SourceVOS?>)
                sourceList.shuffle()
                soundSelectPictureAdapter.setNewData(sourceList)
                initRound()
            }
        }
    }

    override fun initView() {
        mediaPlayer = MyExoPlayer()
        val layoutManager = GridLayoutManager(mContext, 2)
        rv_pic.layoutManager = layoutManager
        soundSelectPictureAdapter = SoundSelectPictureAdapter(null)
        rv_pic.adapter = soundSelectPictureAdapter
        soundSelectPictureAdapter.bindToRecyclerView(rv_pic)
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        // A replay, throttled to one per second. It changes neither clickable nor autoPlay.
        RxView.clicks(iv_horn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (clickable) {
                        startHornAnimation()
                        mediaPlayer.playUrlWithCallback(audioPath) {
                            stopHornAnimation()
                        }

                    }
                }
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    mediaPlayer.setMuted(true)
                    PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
                }

        RxView.clicks(top.findViewById<Button>(R.id.btn_previous))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    mediaPlayer.setMuted(true)
                    // Uses the same navigation as skip, but with an index two below the current
                    // one.
                    PracticeUtils.navigateToNext(mContext, partId, subjectList, position - 2, answers)
                }

        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    exitToClose()
                }
        // Runs after the wrong-answer sound. 4 is ExoPlayer's ended state, so the other state
        // changes are ignored.
        errorListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == 4) {
                    // wrongCount was raised before the sound played, so 2 means the second wrong
                    // pick. The correct picture is highlighted, the audio is replayed, and then
                    // the activity moves on.
                    if (wrongCount == 2) {
                        soundSelectPictureAdapter.hideAllIcons()
                        soundSelectPictureAdapter.highlightSelected()
                        mediaPlayer.playUrlWithCallback(audioPath) {
                            reloadPractice()
                        }

                    } else {
                        // After a first miss, the marks are cleared and the grid is reopened
                        // through playAudio.
                        soundSelectPictureAdapter.hideAllIcons()
                        playAudio()
                    }

                }
            }
        }

        completeListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // After the right-answer sound ends, the subject audio plays once more before
                // moving on.
                if (playbackState == 4) {
                    mediaPlayer.playUrlWithCallback(audioPath) {
                        reloadPractice()
                    }

                }
            }
        }


        soundSelectPictureAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The parameter position here is the adapter index and hides the activity's own
            // position field.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Clearing clickable before any sound plays blocks double taps while feedback is
                // running.
                if (clickable) {
                    clickable = false
                    soundSelectPictureAdapter.stopAnimating()
                    val source = adapter.data[position] as SourceVOS
                    // Matches by id, so it still works after the shuffle. For example, one miss
                    // followed by a correct pick stores a gold of 6 and shows the gold_6
                    // animation.
                    if (source.id == rightSource.id) {
                        view.post {
                            view.findViewById<CustomImageView>(R.id.civ).setGreenShow()
                        }
                        iv_gold.visibility = View.VISIBLE
                        currentAnswer.gold = when (wrongCount) {
                            0 -> {
                                MyUtils.loadGifIntoView(this@SoundSelectPictureActivity, iv_gold, R.drawable.gold_10)
                                10
                            }
                            1 -> {
                                MyUtils.loadGifIntoView(this@SoundSelectPictureActivity, iv_gold, R.drawable.gold_6)
                                6
                            }
                            else -> {
                                0
                            }
                        }
                        // The playback path is built from the raw resource id. completeListener
                        // later finishes the subject.
                        mediaPlayer.playUrlWithListener("rawresource:///${R.raw.right_answer}",
                                completeListener)
                    } else {
                        view.post {
                            view.findViewById<CustomImageView>(R.id.civ).setRedShow()
                        }
                        // The count is raised before errorListener reads it, which its check on 2
                        // depends on.
                        wrongCount++
                        mediaPlayer.playUrlWithListener("rawresource:///${R.raw.wrong_answer}", errorListener)

                    }
                }
            }
        })


    }

    /**
     * 根据 CloseActivity 返回的 resultCode 来决定下一步操作
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1024 is the request code used in exitToClose. Result 1 finishes this screen, 2 navigates
        // with index -1, and 3 resumes the audio paused there.
        if (requestCode == 1024) {
            when (resultCode) {
                1 -> finish()
                2 -> PracticeUtils.navigateToNext(mContext, partId, subjectList, -1, answers)
                3 -> mediaPlayer.resume()
            }
        }
    }


    override fun onBackPressed() {
        exitToClose()
    }

    private fun exitToClose() {
        mediaPlayer.pause()
        // The player is paused first, so audio does not keep playing under CloseActivity.
        startActivityForResult<CloseActivity>(
                1024,
                Pair("position", position),
                Pair("partId", partId)
        )
    }

    private fun initRound() {
        // Guide states 1 and 4 play the raw resource xuanzetupian before the subject audio.
        // saveGuide is called right after playback starts, not after it ends.
        resultCode = PracticeUtils.getGuideState(subjectList[position].customsPassId, partId.toInt())
        when (resultCode) {
            1, 4 -> mediaPlayer.playUrlWithCallback("rawresource:///${R.raw.xuanzetupian}") {
                playAudio()
            }
            else -> playAudio()
        }
        PracticeUtils.saveGuide(subjectList[position].customsPassId, partId.toInt())
    }


    private fun startHornAnimation() {
        (iv_horn.drawable as AnimationDrawable).start()
    }

    private fun stopHornAnimation() {
        // stop leaves the animation on its current frame, so selectDrawable(0) puts the horn back
        // to the first frame.
        val animationdrawable = (iv_horn.drawable as AnimationDrawable)
        animationdrawable.stop()
        animationdrawable.selectDrawable(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released here, after which none of its listeners should fire.
        mediaPlayer.release()
    }

    private fun reloadPractice() {
        // Disables the back icon so the close screen cannot be opened while navigation is under
        // way.
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
    }

    override fun onResume() {
        super.onResume()
        // After the app returns from the background, the close screen is forced open, unless a
        // CloseActivity is already open.
        if (wasStopped
                && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            exitToClose()
        }
        wasStopped = false
    }

    /**
     * Set in onStop and cleared on every onResume, so it only marks a resume that follows a stop.
     */
    private var wasStopped = false

    override fun onStop() {
        super.onStop()
        wasStopped = true

        // Pauses audio and hides the gold animation whenever the screen is no longer visible.
        mediaPlayer.pause()
        iv_gold.visibility = View.GONE


    }
}
