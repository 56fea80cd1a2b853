/*
 * Runs one dialogue practice subject. Its sourceVOS lines are shown one row at a time in a
 * RecyclerView, and each row's original audio plays when it is clicked. Rows whose item view has
 * type 2 are recorded with the SingEngine scorer. initListeners loads the subject and answer from
 * PracticeUtils and auto-clicks row 0. The row click listener plays audio, and its completion
 * either reveals the next row through showNextItem or starts a take through startRecordingAt. The
 * engine result returns through engineListener to onSentenceScored, which keeps the best take and
 * calls resetRecordingUi. At the last row the next button averages the stored scores into
 * answer.gold and moves on. Fields such as selectedPosition, canRecord, currentItemView and
 * itemCache carry state between these steps, so record, score and reset must stay in that order.
 */
package com.sylario.tutuenglish.view.practice.manMachineDialogue

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.PermissionUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SentenceResult
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.dialog.ScoreDialog
import com.sylario.tutuenglish.listener.SingEngineResultListenerAdapter
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.xs.BaseSingEngine
import com.xs.SingEngine
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_man_machine_dialogue.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

/**
 * Holds its own presenter instance, returns it from getPresenter, and uses it for speakingRecs
 * when the subject finishes.
 */
class ManMachineDialogueActivity : BaseActivity<IBaseView, ManMachineDialoguePresenter>(), IBaseView {

    /**
     * Requested in initView under request code 8101.
     */
    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )



    /**
     * The application-wide SingEngine. It is assigned only when initListeners does not exit early,
     * which is why the skip, previous and close-result paths check ::engine.isInitialized before
     * cancel.
     */
    private lateinit var engine: SingEngine
    private val presenter = ManMachineDialoguePresenter()

    private val fullScreen = true

    private lateinit var adapter: ManMachineDialogueAdapter

    private lateinit var audioPlayer: MyExoPlayer

    /**
     * Guards startRecordingAt so a second take cannot start while one is running. It is cleared
     * when a take starts and set back at the very end of resetRecordingUi.
     */
    private var canRecord = true

    /**
     * Last clicked row. The next button compares it with the last sourceVOS index to choose
     * between revealing another row and finishing the subject.
     */
    private var clickedPosition: Int = 0

    /**
     * Row whose original audio is currently playing, kept so its voice animation can be stopped
     * when other audio or a recording starts. The row's own completion callback sets it back to
     * null.
     */
    private var currentItemView: ManMachineDialogueItemView? = null

    /**
     * Set in onStop and read in onResume to reopen the close screen after the app returns from the
     * background.
     */
    private var wasStopped = false

    /**
     * Row that the current or last take belongs to. engineListener, the my_voice button and
     * resetRecordingUi all read it.
     */
    private var selectedPosition: Int = 0

    /**
     * Once set it is never cleared, so playPendingSound runs at most once for each activity
     * instance.
     */
    private var autoAdvance = false

    private lateinit var partId: String

    /**
     * Index into subjectList taken from the "position" extra. It also drives the top progress bar
     * and the answer index passed to insertAnswer.
     */
    private var subjectPosition: Int = 0

    private lateinit var currentSubject: Subject

    private var subjectList = arrayListOf<Subject>()

    /**
     * Shared answer list from PracticeUtils, passed to every navigateToNext call.
     */
    private lateinit var answers: ArrayList<Answer>

    /**
     * Record for this subject. startRecordingAt raises readTime, and the finishing next click
     * fills repeatScores and gold.
     */
    private lateinit var answer: Answer

    /**
     * One entry per sourceVOS line, handed to the adapter. The finishing next click reads score
     * and path from these entries to build repeatScores.
     */
    private lateinit var itemCache: Array<ManMachineDialogueItemData>
    /**
     * Receives the scorer result, parses it with Gson and posts onSentenceScored to the UI thread.
     * selectedPosition is read only when the posted block runs, not when the result arrives.
     */
    private val engineListener = object : SingEngineResultListenerAdapter() {
        override fun onResult(jsonObject: JSONObject?) {
            val json: String = jsonObject.toString()
            val sentenceResult: SentenceResult = Gson().fromJson(json, SentenceResult::class.java)
            runOnUiThread {
                onSentenceScored(sentenceResult, selectedPosition)
            }
        }
    }

    override fun getPresenter(): ManMachineDialoguePresenter = presenter

    override fun isFullScreen(): Boolean = fullScreen

    override fun getLayoutId(): Int = R.layout.activity_man_machine_dialogue

    override fun initListeners() {
        // Setup of subject state happens here rather than in initData. The intent must carry
        // "position" and "partId".
        subjectPosition = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")

        answers = PracticeUtils.answers
        subjectList = PracticeUtils.subjects
        currentSubject = subjectList[subjectPosition]

        // When this returns true, a dialog is shown whose action calls navigateToNext. The return
        // then skips all setup below, leaving engine, answer and itemCache unassigned.
        val shouldExit: Boolean = PracticeUtils.initAnswersIfEmpty(partId, subjectPosition)
        if (shouldExit) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(
                    activityContext, partId, subjectList, subjectPosition, answers
                )
            }
            return
        } else {
            // Null lines are skipped. Every other line loses its recorded audio and select flag,
            // and select is what the row click listener checks before enabling next.
            for (source_voss in currentSubject.sourceVOS) {
                if (source_voss == null) {
                    continue
                }
                source_voss.soundRecordingAudio = ""
                source_voss.select = false
            }
            // answer is the record that readTime, repeatScores and gold are written to for this
            // subject.
            answer =
                PracticeUtils.insertAnswer(
                    partId, subjectList[subjectPosition].customsPassId,
                    subjectPosition.toLong(), answers
                )

            engine = TuTuApplication.getInstance().engine
            // A microphone start failure only shows a short toast. It does not reset the recording
            // UI.
            engine.setAudioErrorCallback(object : BaseSingEngine.AudioErrorCallback {
                override fun onAudioError(code: Int) {
                    ToastUtils.showShort("启动录音失败,请检查麦克风")
                }
            })
            // For 3 lines this builds (id0, true, -1, ""), (id1, false, -1, "") and (id2, false,
            // -1, ""). Unlike the loop above, the !! throws on a null line.
            itemCache = Array(currentSubject.sourceVOS.size) { i ->
                ManMachineDialogueItemData(
                    currentSubject.sourceVOS[i]!!.id,
                    i == 0, -1, ""
                )
            }
            Glide.with(this)
                .asBitmap()
                .load(currentSubject.sourceVOS[0]!!.icon)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        image.imageBitmap = resource
                    }
                })


            // Integer percentage of subjects done. Position 2 of 5 gives 40, and position 1 of 3
            // gives 33 after truncation.
            top.findViewById<ProgressBar>(R.id.pb_schedule).progress = subjectPosition * 100 / subjectList.size

            if (Config.isAgreed()) {
                top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
            }


            // Lets RecyclerView keep up to one off-screen view per line before recycling it.
            rv.setItemViewCacheSize(currentSubject.sourceVOS.size)
            (rv.adapter as ManMachineDialogueAdapter).run {
                // Only the first line is shown at start. showNextItem appends the others one at a
                // time.
                setNewData(mutableListOf(currentSubject.sourceVOS[0]))
                setItemCache(itemCache)
            }



            // adapter.data.size is 1 here, so a 4-line subject starts at 25.
            progress_bar.progress = (adapter.data.size) * 100 / (currentSubject.sourceVOS.size)
            if (currentSubject.sourceVOS.size == 1) {
                right_tv.text = "下一关"
            }
            // Posted so row 0 is laid out before it is clicked; if findViewByPosition(0) is still null, nothing
            // plays.
            rv.post {
                (rv.layoutManager as LinearLayoutManager).findViewByPosition(0)?.performClick()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // Back arrow is throttled to one click per 2 seconds. The other buttons allow one per
        // second.
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            exitToClose()
        }

        // Skip mutes audio, cancels any take and moves on without writing repeatScores or gold.
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            audioPlayer.setMuted(true)
            if (::engine.isInitialized) engine.cancel()
            PracticeUtils.navigateToNext(
                activityContext, partId, subjectList, subjectPosition,
                answers
            )
        }
        // Passes subjectPosition − 2, so at position 3 it passes 1. navigateToNext decides which
        // subject that opens.
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            audioPlayer.setMuted(true)
            if (::engine.isInitialized) engine.cancel()
            PracticeUtils.navigateToNext(
                activityContext, partId, subjectList, subjectPosition - 2,
                answers
            )
        }


        RxView.clicks(record).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // A selected record button means a take is running. stop ends it and the loading view
            // stays until onSentenceScored calls showLoadSuccess.
            if (record.isSelected) {
                engine.stop()
                showLoadingView()
            } else {
                // Detaches the playback listener first so the muted row audio cannot trigger its
                // completion branch during the take.
                audioPlayer.eventListener = null
                if (currentItemView != null) {
                    currentItemView!!.stopVoiceAnimation()
                }
                audioPlayer.setMuted(true)
                startRecordingAt(selectedPosition)
            }
        }


        RxView.clicks(next).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // Before the last row this reveals or clicks the next row. At the last row it finishes
            // the subject.
            if (clickedPosition < currentSubject.sourceVOS.size - 1) {
                showNextItem(clickedPosition)
            } else {
                next.setEnabled(false)//关卡结束时不能连续点击
                engine.cancel()
                showLoadingView()
                // Only rows with a stored take count. Best scores 80 and 65 give a total of 145
                // and gold 72 by integer division. With no recorded rows, gold and repeatScores
                // are left unchanged.
                val recorded = itemCache.filter { it.path.isNotEmpty() }
                if (recorded.isNotEmpty()) {
                    var total = 0
                    for (item in recorded) {
                        total += item.score
                        answer.repeatScores.add(
                            RepeatScore(
                                currentSubject.id, item.id,
                                item.score, item.path
                            )
                        )
                    }
                    answer.gold = total / recorded.size
                }

                // readTime counts every take started in this subject, including retries.
                presenter.speakingRecs(answer.readTime)

                showLoadSuccess()

                PracticeUtils.navigateToNext(
                    activityContext, partId, subjectList, subjectPosition, answers
                )
            }
        }

        // Plays the stored take of selectedPosition, stopping any row's original audio animation
        // first. soundRecordingAudio holds the latest take, which may not be the best one.
        RxView.clicks(my_voice).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (currentItemView != null) {
                audioPlayer.eventListener = null
                currentItemView!!.stopVoiceAnimation()
                currentItemView = null
            }
            audioPlayer.playUrlWithCallback(
                (adapter.data[selectedPosition] as SourceVOS).soundRecordingAudio,
                object : MyExoPlayer.OnPlayCompleteListener {
                    override fun onComplete() {
                        stopAnimation(my_voice)
                    }
                })
            startAnimation(my_voice)
        }
    }

    override fun initView() {
        // Request code 8101 identifies this permission request.
        PermissionUtils.requestPermissions(
            activityContext,
            permissions,
            8101
        )

        audioPlayer = MyExoPlayer()
        adapter = ManMachineDialogueAdapter(mutableListOf()).apply {
            bindToRecyclerView(rv)
            // Main row handler, used both for user clicks and for the performClick calls made in
            // initListeners and showNextItem.
            setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val act = activityContext
                Glide.with(act)
                    .asBitmap()
                    .load(currentSubject.sourceVOS[position]!!.icon)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            image.imageBitmap = resource
                        }
                    })
                // Row 1 of 4 gives 25. Rows start at 0, so the last row of 4 shows 75.
                progress_bar.progress = position * 100 / currentSubject.sourceVOS.size
                clickedPosition = position
                // Clicking a row during a take cancels it without scoring, and no result reaches
                // onSentenceScored.
                if (record.isSelected) {
                    engine.cancel()
                    resetRecordingUi()
                }
                val child: ManMachineDialogueItemView = view as ManMachineDialogueItemView
                // select marks a row as done. A type 2 row with no positive best score and fewer
                // than 2 retries keeps next locked. Otherwise next shows the finish or
                // next-sentence state depending on whether this is the last line.
                if ((adapter.data[position] as SourceVOS).select) {
                    if (child.type == 2 && !(child.mCache.score > 0) && child.tryAgain < 2) {
                        next.setImageResource(R.mipmap.next_gray)
                        next.setEnabled(false)
                    } else {
                        if (position == currentSubject.sourceVOS.size - 1) {
                            next.setImageResource(R.mipmap.next_pass)
                            right_tv.text = "下一关"
                        } else {
                            next.setImageResource(R.mipmap.next_sentence)
                            right_tv.text = "下一句"
                        }
                        next.setEnabled(true)
                    }
                    // Record and my_voice are enabled only for a type 2 row that is also the last
                    // revealed row. Earlier rows can be replayed but not recorded again.
                    if (child.type == 2 && position >= adapter.data.size - 1) {
                        my_voice.setEnabled(true)
                        my_voice.setImageResource(R.drawable.voice_3_anim)
                        record.setEnabled(true)
                        record.setImageResource(R.drawable.select_sound_recording)
                    } else {
                        my_voice.setEnabled(false)
                        my_voice.setImageResource(R.mipmap.my_voice_gray)
                        record.setEnabled(false)
                        record.setImageResource(R.mipmap.record_gray)
                    }
                } else {
                    next.setImageResource(R.mipmap.next_gray)
                    next.setEnabled(false)
                }
                // Clears the listener so the previous row's completion branch cannot run after it
                // is replaced.
                if (currentItemView != null) {
                    audioPlayer.eventListener = null
                    currentItemView!!.stopVoiceAnimation()
                }
                currentItemView = child
                audioPlayer.playUrlWithCallback(
                    child.getOriginalVoice(),
                    object : MyExoPlayer.OnPlayCompleteListener {
                        // On completion a type 1 row is marked done and the next row is shown. A
                        // type 2 row with best score ≤ 0 and fewer than 2 retries starts recording
                        // automatically. Any other row moves on only if later rows are already
                        // revealed.
                        override fun onComplete() {
                            currentItemView = null
                            child.stopVoiceAnimation()
                            if (child.type == 1) {
                                (adapter.data[position] as SourceVOS).select = true
                                showNextItem(position)
                            } else if (child.mCache.score <= 0 && child.tryAgain < 2) {
                                startRecordingAt(position)
                            } else if (position < adapter.data.size - 1) {
                                showNextItem(position)
                            }
                        }
                    })
                child.startVoiceAnimation()
            })
        }
        rv.setLayoutManager(LinearLayoutManager(activityContext))
        rv.setAdapter(adapter)

        my_voice.setEnabled(false)
        record.setEnabled(false)
        next.setEnabled(false)
    }

    //退出界面
    private fun exitToClose() {
        // Pauses audio and opens CloseActivity with request 1024. onActivityResult handles its
        // result codes.
        audioPlayer.pause()
        startActivityForResult<CloseActivity>(
            1024,
            "position" to subjectPosition,
            "partId" to partId
        )

    }

    /**
     * 引导状态为1或4时播放提示音，然后保存引导状态
     */
    private fun playPendingSound() {
        // Guide state is keyed by customsPassId and partId as an Int, and toInt throws if partId
        // is not numeric. saveGuide runs whether or not the sound played.
        val guideState = PracticeUtils.getGuideState(subjectList[subjectPosition].customsPassId, partId.toInt())
        if (guideState == 1 || guideState == 4) {
            audioPlayer.playUrl("rawresource:///2131623940")
        }
        PracticeUtils.saveGuide(
            subjectList[subjectPosition].customsPassId, partId.toInt()
        )
    }

    /**
     * Scores one finished take for the row at position. overall is truncated by toInt, so 79.9
     * becomes 79. The row is looked up with findViewByPosition(position); if that row has no view, its score is not
     * stored and the dialog's retry is skipped.
     */
    private fun onSentenceScored(sentenceResult: SentenceResult, position: Int) {
        showLoadSuccess()
        val resultBean: SentenceResult.ResultBean = sentenceResult.result
        val score = resultBean.overall.toInt()
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val view = layoutManager.findViewByPosition(position)
        if (view != null) {
            val child = view.findViewById<ManMachineDialogueItemView>(com.sdd.tutu.R.id.root)
            // The row's audio URL is replaced on every take, but the cache keeps only the best
            // one. Takes scoring 70 and then 50 leave a cache score of 70 while the row's data
            // holds the 50 take.
            child.mData.soundRecordingAudio = sentenceResult.audioUrl
            // Posted so the row's score display is set after the current layout pass.
            view.post { child.score = score }
            if (score > child.mCache.score) {
                child.mCache.path = sentenceResult.audioUrl
                child.mCache.score = score
            }
        }
        // The dialog action records again only while the best score is under 60 and tryAgain is
        // under 2. It runs after the increment below, so a first failing take allows a retry and a
        // second failing take does not.
        ScoreDialog.show(this, score) {
            val layoutM = rv.layoutManager as LinearLayoutManager
            val viewM = layoutM.findViewByPosition(position)
            if (viewM != null) {
                val iv = viewM as ManMachineDialogueItemView
                if (iv.mCache.score < 60 && iv.tryAgain < 2) {
                    startRecordingAt(position)
                }
            }
        }

        // Score bands are 80 and above, 60 to 79, and under 60. Each band plays its own sound. The
        // first two may trigger playPendingSound once when this is not the last line.
        if (score >= 80) {
            audioPlayer.playUrlWithCallback("rawresource:///2131623951",
                object : MyExoPlayer.OnPlayCompleteListener {
                    override fun onComplete() {
                        if (!autoAdvance && position < currentSubject.sourceVOS.size - 1) {
                            playPendingSound()
                            autoAdvance = true
                        }
                    }
                })
        } else if (score >= 60) {
            audioPlayer.playUrlWithCallback("rawresource:///2131623952",
                object : MyExoPlayer.OnPlayCompleteListener {
                    override fun onComplete() {
                        if (!autoAdvance && position < currentSubject.sourceVOS.size - 1) {
                            playPendingSound()
                            autoAdvance = true
                        }
                    }
                })
        } else {
            val layoutM = rv.layoutManager as LinearLayoutManager
            val viewM = layoutM.findViewByPosition(position)
            if (viewM != null) {
                val iv = viewM as ManMachineDialogueItemView
                // A failing take raises tryAgain before its sound plays. With takes of 40 and then
                // 45, tryAgain reaches 2 and the guide sound can then play.
                iv.tryAgain += 1
                audioPlayer.playUrlWithCallback(
                    "rawresource:///2131623961",
                    object : MyExoPlayer.OnPlayCompleteListener {
                        override fun onComplete() {
                            if (!autoAdvance && (iv.mCache.score >= 60 || iv.tryAgain > 1) && position < currentSubject.sourceVOS.size - 1) {
                                playPendingSound()
                                autoAdvance = true
                            }
                        }
                    })
            }
        }
        // Runs right away, not after the feedback sound, so the controls are back before the
        // dialog is dismissed.
        resetRecordingUi()
    }

    private fun showNextItem(position: Int) {
        // If the next row is already revealed, this only scrolls to it and clicks it once it is
        // laid out.
        if (position < adapter.data.size - 1) {
            rv.scrollToPosition(position + 1)
            rv.post { (rv.layoutManager as LinearLayoutManager).findViewByPosition(position + 1)?.performClick() }
            Glide.with(this)
                .asBitmap()
                .load(currentSubject.sourceVOS[position + 1]!!.icon)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        image.imageBitmap = resource
                    }
                })
            progress_bar.progress = position * 100 / currentSubject.sourceVOS.size
        } else {
            if (adapter.data.size < currentSubject.sourceVOS.size) {
                my_voice.setEnabled(false)
                my_voice.setImageResource(R.mipmap.my_voice_gray)
                record.setEnabled(false)
                record.setImageResource(R.mipmap.record_gray)
                next.setImageResource(R.mipmap.next_gray)
                next.setEnabled(false)
                // Also uses !!, so a null line here throws.
                adapter.addData(currentSubject.sourceVOS[adapter.data.size]!!)

                progress_bar.progress =
                    (adapter.data.size) * 100 / (currentSubject.sourceVOS.size)

                rv.scrollToPosition(adapter.data.size - 1)
                rv.post { (rv.layoutManager as LinearLayoutManager).findViewByPosition(adapter.data.size - 1)?.performClick() }
                Glide.with(this)
                    .asBitmap()
                    .load(currentSubject.sourceVOS[adapter.data.size - 1]!!.icon)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            image.imageBitmap = resource
                        }
                    })
                progress_bar.progress = (position) * 100 / (currentSubject.sourceVOS.size)
            } else {
                // All lines are revealed and this is the last one, so next becomes the finish
                // button.
                next.setEnabled(true)
                next.setImageResource(R.mipmap.next_pass)
                right_tv.text = "下一关"
            }
        }
    }

    private fun startAnimation(iv: ImageView) {
        val drawable = iv.getDrawable()
        // Only AnimationDrawable images animate. Other drawables are ignored.
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private fun startRecordingAt(position: Int) {
        // Returns early while a take is running, and selectedPosition is then left unchanged.
        if (!canRecord) return
        selectedPosition = position
        record.setEnabled(true)
        canRecord = false
        // Counted before the engine starts, so a take that is later cancelled still counts.
        answer.readTime += 1

        val sentence_custom = JSONObject()
        // Scorer config: rateScale comes from PracticeUtils.maxSize / 10, refText is the row's
        // line text and rank is 100.
        sentence_custom.put("rateScale", PracticeUtils.maxSize / 10f)
        sentence_custom.put("coreType", "en.sent_kid.score")
        sentence_custom.put("oralType", 2)
        sentence_custom.put(
            "refText",
            (adapter.data[position] as SourceVOS).text
        )
        sentence_custom.put("rank", 100)

        engine.setStartCfg(engine.buildStartJson("guest", sentence_custom))
        // The listener is set on every take because the engine is shared through the application.
        engine.setListener(engineListener)
        engine.start()

        // Hides next and my_voice during the take so only the record button can end it.
        next.setVisibility(View.INVISIBLE)
        my_voice.setVisibility(View.INVISIBLE)
        record.setImageResource(R.drawable.select_sound_recording)
        record.setSelected(true)
        left_tv.setVisibility(View.GONE)
        right_tv.setVisibility(View.GONE)
        center_tv.text = "点击结束"
        iv_voice_left.setVisibility(View.VISIBLE)
        iv_voice_right.setVisibility(View.VISIBLE)
        startAnimation(iv_voice_left)
        startAnimation(iv_voice_right)
    }

    private fun stopAnimation(iv: ImageView) {
        val drawable = iv.getDrawable()
        if (drawable is AnimationDrawable) {
            drawable.stop()
            // Resets to frame 0 so a stopped animation always shows its first image.
            drawable.selectDrawable(0)
        }
    }

    private fun resetRecordingUi() {

        // Puts back every control that startRecordingAt hid.
        next.setVisibility(View.VISIBLE)
        my_voice.setVisibility(View.VISIBLE)
        record.setSelected(false)
        left_tv.setVisibility(View.VISIBLE)
        right_tv.setVisibility(View.VISIBLE)
        center_tv.text = "点击录音"

        val layoutManager = rv.layoutManager as LinearLayoutManager
        val view = layoutManager.findViewByPosition(selectedPosition)
        if (view != null) {
            val iv = view as ManMachineDialogueItemView
            // A row passes with a best score of 60 or more, or after more than one failed take.
            // Passing marks it done and enables my_voice and next, with the finish image shown
            // only when every line is revealed.
            if (iv.mCache.score >= 60 || iv.tryAgain > 1) {
                my_voice.setImageResource(R.drawable.voice_3_anim)
                my_voice.setEnabled(true)
                next.setEnabled(true)
                (adapter.data[selectedPosition] as SourceVOS).select = true
                if (adapter.data.size == currentSubject.sourceVOS.size) {
                    next.setImageResource(R.mipmap.next_pass)
                    right_tv.text = "下一关"
                } else {
                    next.setImageResource(R.mipmap.next_sentence)
                }
            }
        }
        record.setEnabled(true)
        iv_voice_left.setVisibility(View.GONE)
        iv_voice_right.setVisibility(View.GONE)
        stopAnimation(iv_voice_left)
        stopAnimation(iv_voice_right)
        // Cleared last, so no new take can start while this reset is still in progress.
        canRecord = true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the player. EventBus is unregistered only if this activity is registered.
        audioPlayer.release()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onBackPressed() {
        // Back opens the close screen instead of finishing directly.
        exitToClose()
    }


    override fun onResume() {
        super.onResume()
        // After returning from the background, the close screen opens unless a CloseActivity
        // instance already exists.
        if (wasStopped) {
            if (ActivityManager.countActivities(CloseActivity::class.java) == 0) {

                exitToClose()
            }
        }
        wasStopped = false
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        audioPlayer.pause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1024) {
            // Close screen results: 1 cancels any take and finishes, 2 cancels and calls
            // navigateToNext with index −1, and 3 resumes the paused audio.
            when (resultCode) {
                1 -> {
                    if (::engine.isInitialized) engine.cancel()
                    finish()
                }
                2 -> {
                    if (::engine.isInitialized) engine.cancel()
                    PracticeUtils.navigateToNext(
                        activityContext,
                        partId,
                        subjectList,
                        -1, answers
                    )
                }
                3 -> {
                    audioPlayer.resume()
                }
            }
        }
    }
}
