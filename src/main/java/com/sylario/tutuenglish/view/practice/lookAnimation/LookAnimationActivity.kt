/*
 * Plays one practice item's media full-screen with synced subtitles, then moves on to the next
 * item when playback ends. initView builds the player, the subtitle overlay and a 30 ms refresh
 * runnable. initData then takes the current subject from the lists shared through PracticeUtils,
 * records an answer entry, binds captions and prepares the audio. The refresh loop caches
 * duration, which the seek bar listener also uses to turn its 0–1000 progress into milliseconds,
 * and timeUpdateEnabled lets a drag pause the loop's writes. Because player and subtitleView are
 * lateinit fields set in initView, that method must run before initData.
 */
package com.sylario.tutuenglish.view.practice.lookAnimation

import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.widgets.SubtitleView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.android.synthetic.main.activity_look_animation.*
import me.jessyan.autosize.internal.CancelAdapt
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onTouch

/**
 * The activity registers itself as both player event listener and video listener in initView, so
 * onIsPlayingChanged, onPlayerStateChanged and onRenderedFirstFrame are driven by the player.
 */
class LookAnimationActivity : BaseActivity<IBaseView, LookAnimationPresenter>(), IBaseView, CancelAdapt, Player.EventListener, VideoListener {
    override fun getLayoutId(): Int = R.layout.activity_look_animation

    private var presenter = LookAnimationPresenter()

    override fun getPresenter(): LookAnimationPresenter = presenter

    private lateinit var subject: Subject
    private lateinit var answers: ArrayList<Answer>
    private lateinit var partId: String
    private var subjectPosition = 0
    private var subjectList = ArrayList<Subject>()
    /**
     * 是否由刷新任务更新进度条和时间
     */
    private var timeUpdateEnabled = true

    private lateinit var player: SimpleExoPlayer

    private lateinit var handler: Handler
    private lateinit var refreshRunnable: Runnable


    private lateinit var hideUnlockRunnable: Runnable


    /**
     * If initView has not set player and subtitleView yet, the lateinit reads below throw
     * UninitializedPropertyAccessException.
     */
    override fun initData() {
        subjectPosition = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")!!
        answers = PracticeUtils.answers
        subjectList = PracticeUtils.subjects
        subject = subjectList[subjectPosition]
        // When this returns true, the dialog's action moves to the next item and the early return
        // leaves the player unprepared, so the seek bar stays disabled and the refresh loop never
        // starts.
        if (PracticeUtils.initAnswersIfEmpty(partId, subjectPosition)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(activityContext, partId, subjectList, subjectPosition, answers)
            }
            return
        }
        // The item index is also stored as the answer's Long position, next to the part id and the
        // subject's customsPassId.
        PracticeUtils.insertAnswer(partId, subjectList[subjectPosition].customsPassId, subjectPosition.toLong(), answers)
        // Only the first source entry is used, for these captions and for the audio below. The
        // callback code picks which subtitle toggle buttons appear: 2 both, 0 Chinese only, 1
        // English only, 3 neither; any other value leaves them unchanged.
        subtitleView.setSubtitle(subject.sourceVOS[0]!!.captions) {
            when (it) {
                2 -> {
                    player_view.findViewById<ImageView>(R.id.chinese).visibility = View.VISIBLE
                    player_view.findViewById<ImageView>(R.id.english).visibility = View.VISIBLE
                }
                0 -> {
                    player_view.findViewById<ImageView>(R.id.chinese).visibility = View.VISIBLE
                    player_view.findViewById<ImageView>(R.id.english).visibility = View.GONE
                }
                1 -> {
                    player_view.findViewById<ImageView>(R.id.chinese).visibility = View.GONE
                    player_view.findViewById<ImageView>(R.id.english).visibility = View.VISIBLE
                }
                3 -> {
                    player_view.findViewById<ImageView>(R.id.chinese).visibility = View.GONE
                    player_view.findViewById<ImageView>(R.id.english).visibility = View.GONE
                }
            }
        }
        val mediaSource = ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory)
                .createMediaSource(Uri.parse(CommonUtils.encodeUrlPath(subject.sourceVOS[0]!!.audio)))
        player.prepare(mediaSource)
        player.playWhenReady = true
        player.repeatMode = Player.REPEAT_MODE_OFF
        // Stays visible until the first state change, after which onPlayerStateChanged shows it
        // only while buffering.
        loadingView.visibility = View.VISIBLE
    }

    private lateinit var subtitleView: SubtitleView

    override fun initView() {
        // Replaces the display density before any views are sized, so sizes computed afterwards,
        // such as the 20 dp bottom margin below, use the application's stored value.
        resources.displayMetrics.density = TuTuApplication.appDensity
        subtitleView = SubtitleView(activityContext).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = DisplayUtils.dpToPx(activity, 20f)
            }
        }
        player = SimpleExoPlayer.Builder(baseContext).build()
        player.addListener(this)
        player.addVideoListener(this)
        player_view.setBackgroundColor(Color.BLACK)
        player_view.player = player
        // Stays disabled until onRenderedFirstFrame() enables it and starts the refresh loop.
        player_view.findViewById<SeekBar>(R.id.seekbar).isEnabled = false
        // Index 1 stacks the subtitles above the player view's first child and below any later
        // ones.
        player_view.addView(subtitleView, 1)
        handler = Handler(Looper.getMainLooper())
        // Each tick maps position onto the seek bar's 0–1000 scale: at 30000 ms of 120000 ms,
        // progress is 30000 × 1000 / 120000 = 250 and the label reads "0:30/2:00".
        refreshRunnable = Runnable {
            val time = player.currentPosition
            // Duration is read only while the cached value is 0, so the first nonzero value sticks
            // and is shared with the seek bar listener.
            if (duration == 0L) {
                duration = player.duration
            }
            if (timeUpdateEnabled) {
                player_view.findViewById<TextView>(R.id.time).text = time.formatTime() + "/" + duration.formatTime()
                player_view.findViewById<SeekBar>(R.id.seekbar).progress = (time.toFloat() * 1000 / duration).toInt()
            }

            subtitleView.updatePosition(time)
            // Reschedules itself every 30 ms; only onDestroy removes it.
            handler.postDelayed(refreshRunnable, 30)
        }
        head.visibility = View.VISIBLE
        lock.visibility = View.VISIBLE
        recycle.visibility = View.VISIBLE
    }

    private var duration = 0L
    override fun initListeners() {
        // The head, lock and loop buttons appear and disappear with the controller.
        player_view.setControllerVisibilityListener {
            if (it == View.VISIBLE) {
                head.visibility = View.VISIBLE
                lock.visibility = View.VISIBLE
                recycle.visibility = View.VISIBLE
            } else {
                head.visibility = View.GONE
                lock.visibility = View.GONE
                recycle.visibility = View.GONE
            }
        }
        // Every touch is consumed and passed to gestureDetector, which is assigned just below;
        // that works because this lambda runs only on later touches.
        player_view.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        gestureDetector = GestureDetector(activityContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {

                // When playWhenReady is true but nothing is playing, for example while buffering,
                // neither branch runs and the tap changes nothing.
                if (player.isPlaying) {
                    player.playWhenReady = false
                } else if (!player.playWhenReady) {
                    player.playWhenReady = true
                }

                return super.onDoubleTap(e)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (player_view.isControllerVisible) {
                    player_view.hideController()
                } else {
                    player_view.showController()
                }

                return super.onSingleTapConfirmed(e)
            }
        })
        close.setOnClickListener {
            finish()
        }
        recycle.onClick {
            // With REPEAT_MODE_ONE the item replays and the player does not reach STATE_ENDED, so
            // moving to the next item waits until looping is switched off.
            if (player.repeatMode == Player.REPEAT_MODE_ONE) {
                player.repeatMode = Player.REPEAT_MODE_OFF
                recycle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activityContext, R.mipmap.video_recycle), null, null)
                showToast("退出循环播放")
            } else {
                player.repeatMode = Player.REPEAT_MODE_ONE
                recycle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activityContext, R.mipmap.video_recycle_select), null, null)
                showToast("开始循环播放")
            }
        }
        player_view.findViewById<ImageView>(R.id.chinese).setOnClickListener {
            // The flag and icon change together; the _select icon marks the on state.
            if (subtitleView.showChinese) {
                subtitleView.showChinese = false
                (it as ImageView).setImageResource(R.mipmap.chinese_subtitle)
            } else {
                subtitleView.showChinese = true
                (it as ImageView).setImageResource(R.mipmap.chinese_subtitle_select)

            }
        }
        player_view.findViewById<ImageView>(R.id.english).setOnClickListener {
            if (subtitleView.showEnglish) {
                subtitleView.showEnglish = false
                (it as ImageView).setImageResource(R.mipmap.english_subtitle)
            } else {
                subtitleView.showEnglish = true
                (it as ImageView).setImageResource(R.mipmap.english_subtitle_select)

            }
        }
        hideUnlockRunnable = Runnable {
            unlock.visibility = View.GONE
        }
        // While lock_layout is visible it consumes every touch, so the player view gets none. Each
        // press toggles the unlock button: showing it schedules a hide after 3 s, and hiding it
        // cancels that pending hide.
        lock_layout.onTouch(returnValue = true) { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                if (unlock.visibility == View.GONE) {
                    unlock.visibility = View.VISIBLE
                    unlock.postDelayed(hideUnlockRunnable, 3000)
                } else {
                    unlock.removeCallbacks(hideUnlockRunnable)
                    unlock.visibility = View.GONE
                }
            }
        }
        // Locking hides the controller and shows the overlay with an unlock button that hides
        // itself after 3 s.
        lock.setOnClickListener {
            player_view.hideController()
            lock_layout.visibility = View.VISIBLE
            unlock.visibility = View.VISIBLE
            unlock.postDelayed(hideUnlockRunnable, 3000)
        }
        // Unlocking removes the overlay and brings the controller back.
        unlock.onClick {
            lock_layout.visibility = View.GONE
            player_view.showController()
        }
        // Uses the same rule as the double tap, so pressing during buffering does nothing.
        player_view.findViewById<ImageView>(R.id.pause).setOnClickListener {
            if (player.isPlaying) {
                player.playWhenReady = false
            } else if (!player.playWhenReady) {
                player.playWhenReady = true
            }
        }
        player_view.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Maps user progress back to milliseconds for the label: progress 500 with a duration
            // of 120000 gives 60000 ms, shown as "1:00".
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player_view.findViewById<TextView>(R.id.time).text = (progress.toFloat() / 1000 * duration).toLong().formatTime() + "/" + duration.formatTime()
                }
            }

            // Stops the refresh loop from writing progress, so it cannot pull the thumb back
            // mid-drag.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                timeUpdateEnabled = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeks to where the thumb was released, and only then lets the loop update the
                // bar again.
                player.seekTo((seekBar.progress.toFloat() / 1000 * duration).toLong())

                timeUpdateEnabled = true
            }
        })
    }

    /**
     * Floors to whole seconds and splits them into minutes and seconds: 125400 ms gives 125 s,
     * shown as "2:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05", and any
     * negative value gives "--:--".
     */
    private fun Long.formatTime(): String {
        val seconds = Math.floor(this / 1000.toDouble()).toInt()
        val minute = seconds / 60
        val second = seconds - minute * 60
        return if (this < 0) {
            "--:--"
        } else {
            String.format("%d:%02d", minute, second)
        }
    }

    private lateinit var gestureDetector: GestureDetector

    /**
     * Swaps the play/pause icon to match the player's actual playing state.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            player_view.findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.video_pause)
        } else {
            player_view.findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.video_play)
        }
    }

    private var flagEnabled = true
    override fun isFullScreen(): Boolean = flagEnabled

    override fun onDestroy() {
        super.onDestroy()
        // Ends the self-rescheduling refresh loop before the player is released.
        handler.removeCallbacks(refreshRunnable)
        player.stop()
        player.release()
    }

    override fun onPause() {
        super.onPause()
        player_view.hideController()
        // Playback is paused through playWhenReady, and nothing in this class resumes it.
        player.playWhenReady = false

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Reaching the end moves straight on to the next item, using the same position and answers
        // as the missing-material path.
        if (playbackState == Player.STATE_ENDED) {
            PracticeUtils.navigateToNext(activityContext, partId, subjectList, subjectPosition, answers)
        }
        loadingView.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
    }


    override fun onRenderedFirstFrame() {
        // Seeking and the refresh loop start only once a frame has been rendered.
        player_view.findViewById<SeekBar>(R.id.seekbar).isEnabled = true
        handler.post(refreshRunnable)
    }
}
