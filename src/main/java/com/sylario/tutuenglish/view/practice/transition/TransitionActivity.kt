/*
 * Shows one practice subject between questions. It reads the position and partId from the intent,
 * and the shared subjects and answers from PracticeUtils. It shows progress and the subject's
 * scene image, records an answer and plays the sentence audio. When playback ends, or at once if
 * there is no audio, an RxTimer hands control to PracticeUtils.navigateToNext. Previous, skip and
 * close controls interrupt this flow, and the close screen's result code decides whether to
 * replay, navigate or finish. The player is created in initView and used in initListeners, so
 * initView must run first.
 */
package com.sylario.tutuenglish.view.practice.transition

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.RxTimer
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivityForResult

class TransitionActivity : BaseActivity<IBaseView, TransitionPresenter>(), IBaseView {
    
    /**
     * Index into subjects for this screen. It sets the progress bar and the index passed to
     * navigateToNext.
     */
    private var position = 0
    private lateinit var partId: String
    private lateinit var subjects: ArrayList<Subject>
    private lateinit var answers: ArrayList<Answer>
    private lateinit var player: MyExoPlayer
    private lateinit var rxTimer: RxTimer
    /**
     * Memoizes findViewById results per id; getCachedView fills it lazily.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val presenter: TransitionPresenter = TransitionPresenter()
    
    /**
     * Neither flag is reassigned here, so isFullScreen returns true and back always opens the
     * close screen.
     */
    private var swipeBackEnabled = true
    private var backToCloseEnabled = true
    
    // 覆写父类的配置方法
    override fun isFullScreen(): Boolean {
        return swipeBackEnabled
    }
    
    override fun initListeners() {
        position = intent.getIntExtra("position", 0)
        // The intent must carry partId, or the !! throws; position defaults to 0.
        partId = intent.getStringExtra("partId")!!
        answers = PracticeUtils.answers
        subjects = PracticeUtils.subjects
        rxTimer = RxTimer()
        
        // Integer percentage, truncated: position 2 of 5 subjects gives 200 / 5 = 40. subjects
        // must be non-empty, or this divides by zero.
        getCachedView(R.id.top).findViewById<ProgressBar>(R.id.pb_schedule).progress = (position * 100) / subjects.size
        
        if (Config.isAgreed()) {
            getCachedView(R.id.top).findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        
        Glide.with(activityContext).load(subjects[position].sceneGraph).into(getCachedView(R.id.iv_icon) as ImageView)
        
        //第一次进入，添加answer
        if (!TextUtils.isEmpty(subjects[position].sentenceAudio)) {
            // An answer is inserted only when the subject has audio. It is keyed by partId,
            // customsPassId and position.
            PracticeUtils.insertAnswer(partId, subjects[position].customsPassId, position.toLong(), answers)
            player.playUrlWithCallback(subjects[position].sentenceAudio, object : MyExoPlayer.OnPlayCompleteListener {
                override fun onComplete() {
                    startAutoAdvance()
                }
            })
        }else{
            // Missing audio still advances, after a toast, but records no answer.
            ToastUtils.showShort("音频资源异常")
            startAutoAdvance()
        }
    }
    
    @SuppressLint("CheckResult")
    override fun initData() {
        
        // Previous passes position − 2 (position 3 gives 1), while skip passes position itself,
        // the same value auto-advance uses. Both mute the player first and accept at most one
        // click per second.
        RxView.clicks(getCachedView(R.id.top).findViewById<Button>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any> {
                override fun accept(aVoid: Any) {
                    player.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, subjects, position - 2, answers)
                }
            })
        
        RxView.clicks(getCachedView(R.id.top).findViewById<Button>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any> {
                override fun accept(aVoid: Any) {
                    player.setMuted(true)
                    PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
                }
            })
        
        // Cancelling the timer keeps a pending auto-advance from firing while the close screen is
        // open.
        RxView.clicks(getCachedView(R.id.top).findViewById<ImageView>(R.id.btn_left))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any> {
                override fun accept(aVoid: Any) {
                    player.setMuted(true)
                    rxTimer.cancel()
                    openCloseActivity()
                }
            })

    }
    
    override fun initView() {
        player = MyExoPlayer()

    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_transition
    }
    
    fun getCachedView(id: Int): View {
        var view = viewCache[id]
        if (view == null) {
            // Throws if the id is not in the layout. Later calls return the same cached View.
            view = findViewById<View>(id)!!
            viewCache[id] = view
        }
        return view
    }
    
    override fun getPresenter(): TransitionPresenter {
        return presenter
    }
    
    private fun openCloseActivity() {
        player.pause()
        // Request code 1024 is what onActivityResult matches on.
        startActivityForResult<CloseActivity>(
            1024, "position" to position,
            "partId" to partId
        )
    }

    private fun startAutoAdvance() {
        // Each tick navigates with the current position, like the skip button.
        rxTimer.startTimer(1500, object : RxTimer.RxAction {
            @SuppressLint("CheckResult")
            override fun onTick(aLong: Long) {
                
                PracticeUtils.navigateToNext(activityContext, partId, subjects, position, answers)
            }
        })
    }

    //页面返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1024) {
            // Result 3 replays this subject's audio and restarts auto-advance without inserting
            // another answer. Result 2 navigates with index -1, and result 1 closes this screen.
            // Other codes do nothing.
            when (resultCode) {
                3 -> {
                    if (!TextUtils.isEmpty(subjects[position].sentenceAudio)) {
                        player.playUrlWithCallback(subjects[position].sentenceAudio, object : MyExoPlayer.OnPlayCompleteListener {
                            override fun onComplete() {
                                startAutoAdvance()
                            }
                        })
                    }else{
                        ToastUtils.showShort("音频资源异常")
                        startAutoAdvance()
                    }
                }
                2 -> PracticeUtils.navigateToNext(activityContext, partId, subjects, -1, answers)
                1 -> finish()
            }
        }
    }
    
    override fun onBackPressed() {
        if (backToCloseEnabled) {
            openCloseActivity()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player and cancelling the timer stop any callback or navigation after
        // destruction.
        player.release()
        rxTimer.cancel()
    }
    
    override fun onPause() {
        super.onPause()
        // Audio follows the activity lifecycle: paused here and resumed in onResume.
        player.pause()
    }
    
    override fun onResume() {
        super.onResume()
        player.resume()
    }
}
