/*
 * Runs one sound-spell practice question, in which the learner fills the underscore blanks of a
 * word or sentence by tapping shuffled option tiles, sometimes after hearing a prompt recording.
 * initData loads the shared subject list and inserts an answer record, and setupQuestion builds
 * the option and problem lists and posts startPractice. startPractice then either plays the intro
 * audio or walks a step-numbered guide overlay through showGuide. Checking a multi-blank answer
 * goes through the next button, where playStage counts failed checks, sets the gold reward and, at
 * two failures, triggers filling in the correct text. Most state changes happen in ExoPlayer
 * listeners when a clip ends, and each finished path plays the closing audio and then
 * reloadPractice to move on through PracticeUtils.
 */
package com.sylario.tutuenglish.view.practice.soundSpell

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.util.TypedValue
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.SoundSpellOptionAdapter
import com.sylario.tutuenglish.adapter.practice.SoundSpellProblemAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding2.view.RxView

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import kotlin.collections.HashMap

import kotlinx.android.synthetic.main.activity_sound_spell.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

/**
 * The activity acts as its own IBaseView, and the presenter instance is created once in the
 * soundSpellPresenter field and handed back from getPresenter.
 */
class SoundSpellActivity : BaseActivity<IBaseView, SoundSpellPresenter>(), IBaseView {
    override fun getLayoutId(): Int = R.layout.activity_sound_spell
    override fun getPresenter(): SoundSpellPresenter = soundSpellPresenter
    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Creates the player and the option list before any question data is bound, and setupQuestion
     * later fills in the per-question content.
     */
    override fun initView() {

        mMediaPlayer = MyExoPlayer()
        initOptions()
        initProblem()
    }

    private fun initOptions() {
        val layoutManager = FlexboxLayoutManager(activityContext)
        rv_option.layoutManager = layoutManager
        // The adapter starts with no data, and setNewData in setupQuestion supplies the shuffled
        // options for the current question.
        optionAdapter = SoundSpellOptionAdapter(null)
        rv_option.adapter = optionAdapter
        optionAdapter.bindToRecyclerView(rv_option)
    }

    /**
     * Only the layout manager is set here, because the problem adapter is rebuilt in setupQuestion
     * with a layout chosen by word or sentence mode.
     */
    private fun initProblem() {
        val layoutManager = FlexboxLayoutManager(activityContext)
        rv_problem.layoutManager = layoutManager
    }



    /**
     * Counts the "_" items of showChooseItem to size the answer map. For example, ["c","_","t"]
     * gives blankCount 1 and mAnswerMap {0=null}, which makes isSingleBlank true and hides the
     * next button.
     */
    private fun setupQuestion(position: Int) {
        blankCount = 0
        for (index in mSubject[this.position].showChooseItem.indices) {
            val item = mSubject[this.position].showChooseItem[index]
            if (item == "_") {
                // Keys of mAnswerMap run from 0 to blankCount-1 in blank order, and each starts
                // empty.
                mAnswerMap[blankCount] = null
                blankCount++
            }
        }
        isSingleBlank = blankCount == 1
        optionAdapter.wide = isSingleBlank
        isWordMode = mSubject[this.position].wordOrSentence == "WORD"
        optionAdapter.compact = isWordMode
        // The list is copied so that shuffling leaves the subject's own order intact, which
        // matters because mErrorMuchListener later reads sourceVOS by index. The option objects
        // themselves are shared, so their select flags must be reset on the subject list before
        // leaving the question.
        optionList = ArrayList(mSubject[this.position].sourceVOS)
        optionList.shuffle()
        optionAdapter.setNewData(optionList)
        // With no prompt audio there is nothing to wait for, so the speaker area is hidden and
        // options are enabled at once. Otherwise mCompleteListener enables them when the prompt
        // first finishes.
        if (mSubject[position].startAudio.isNullOrEmpty()) {
            rl_right.visibility = View.GONE
            optionsEnabled = true
            optionAdapter.data.forEach { item ->
                item.select = true
            }
            optionAdapter.animateSelected()
        } else {
            rl_right.visibility = View.VISIBLE
            mAudioPathStart = mSubject[position].startAudio
        }

        // Falls back to a bundled raw clip as the closing audio when the subject has no endAudio.
        mAudioPath = if (mSubject[position].endAudio.isNullOrEmpty()) {
            "rawresource:///2131623957"
        } else {
            mSubject[position].endAudio
        }

        iv_icon.visibility = View.VISIBLE

        Glide.with(activityContext).load(mSubject[this.position].sceneGraph)
            .error(R.drawable.ic_course_error)
            .into(iv_icon)
        // The next button exists only for several blanks, so a single-blank question has no manual
        // check step here.
        btn_next.visibility = if (isSingleBlank) View.GONE else View.VISIBLE
        // Each item is split on "/", so one item such as "a/b" becomes two problem cells, "a" and
        // "b".
        val showChooseItems: MutableList<String> = ArrayList()
        mSubject[this.position].showChooseItem.forEach {
            showChooseItems.addAll(it.split("/"))
        }
        problemAdapter = if (isWordMode) {
            SoundSpellProblemAdapter(isWordMode, R.layout.item_text_word, showChooseItems)
        } else {
            SoundSpellProblemAdapter(isWordMode, R.layout.item_text, showChooseItems)
        }
        rv_problem.adapter = problemAdapter
        // Tapping a blank that already holds text finds the first not-selected option whose text,
        // with Chinese characters removed, equals that text. It then clicks that option's view, so
        // the undo goes through the same option click handling as a normal tap.
        problemAdapter.setOnItemClickListener { _, view, position ->
            if (problemAdapter.blankPositions.contains(position)) {
                val view = view.findViewById<TextView>(com.sdd.tutu.R.id.tv_content)
                if (!view.text.contains("_")) {
                    val sourceVOS = optionList.first { medium ->
                        CommonUtils.removeChineseChars(medium!!.text) == view.text.toString() && !medium.select
                    }!!
                    val optionPosition = optionList.indexOf(sourceVOS)
                    val layoutManager =  rv_option.layoutManager as FlexboxLayoutManager
                    layoutManager.findViewByPosition(optionPosition)!!
                        .performClick()
                }
            }
        }
        // Posted so the option views are laid out first, because startPractice can reach
        // showGuide, which reads the view at position 0 and its window location.
        rv_option.post{
            startPractice()
        }
    }

    /**
     * Builds the expected texts by stripping Chinese characters from each wordGroup entry and
     * splitting on "/", then compares them in order with blankViews after trimming. For example,
     * ["c","a/t"] becomes ["c","a","t"] and is checked against blank views 0 to 2. It stops false
     * at the first mismatch, and an empty wordGroup counts as correct.
     */
    private fun isAnswerCorrect(): Boolean {
        val texts: MutableList<String> = ArrayList()
        mSubject[position].wordGroup.forEach { text ->
            texts.addAll(CommonUtils.removeChineseChars(text).split("/"))
        }
        texts.forEachIndexed { index, answerText ->
            val problemText = problemAdapter.blankViews[index]
            if (answerText.trim() != problemText.text.toString().trim()) {
                return false
            }
        }
        return true
    }

    /**
     * 判断是否是这个空的答案
     */
    fun matchesBlank(it: String): Boolean {
        // Only the first "_" in showChooseItem is examined, and wordGroup is read at that same
        // index, so the two lists are expected to line up by index. currentAnswer is stored as a
        // side effect for mErrorRadioListener, and with no blank the method returns false and
        // leaves currentAnswer unchanged.
        mSubject[position].showChooseItem.indices.forEach { index ->
            val item = mSubject[position].showChooseItem[index]
            if (item == "_") {
                currentAnswer = mSubject[position].wordGroup[index]
                return currentAnswer == it
            }
        }
        return false
    }

    /**
     * 新手引导
     */
    private fun showGuide(step: Int) {
        // Steps run 0 for the first option, 1 for the speaker, 2 for the first blank, 3 for the
        // next button, and any other value to close the guide. A step whose target is hidden
        // recurses with guideStep + 1, so the guide skips straight to the next one.
        guideStep = step
        when (step) {
            0 -> {
                iv3.visibility = View.GONE
                finger3.visibility = View.GONE
                tv3.visibility = View.GONE
                iv1.visibility = View.VISIBLE
                finger1.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                tv1.text = "请点击选项完成答题"
                // Lays the iv1 highlight over the first option's cl_box using its window
                // coordinates and measured size, and copies its text, so option 0 must already be
                // laid out.
                val firstOptionView = (rv_option.layoutManager as FlexboxLayoutManager)
                    .findViewByPosition(0)!!
                val firstContentView = firstOptionView.findViewById<View>(R.id.cl_box)
                val location = IntArray(2)
                val layoutParams = iv1.layoutParams as RelativeLayout.LayoutParams
                firstContentView
                    .getLocationInWindow(location)
                layoutParams.marginStart = location[0]
                layoutParams.topMargin = location[1]
                layoutParams.width = firstContentView.measuredWidth
                layoutParams.height = firstContentView.measuredHeight
                iv1.layoutParams = layoutParams
                iv1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtils.dpToPx(activityContext, 18f).toFloat()
                )
                iv1.text = (rv_option.layoutManager as FlexboxLayoutManager)
                    .findViewByPosition(0)!!
                    .findViewById<TextView>(com.sdd.tutu.R.id.tv_content).text
                iv1.setBackgroundResource(R.drawable.background_ffffff_30)
                mMediaPlayer.playUrl("rawresource:///2131623941")
            }
            1 -> {
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE
                if (rl_right.visibility == View.VISIBLE) {
                    val location = IntArray(2)
                    val layoutParams = iv2.layoutParams as RelativeLayout.LayoutParams
                    rl_right.getLocationInWindow(location)
                    layoutParams.marginStart = location[0]
                    layoutParams.topMargin = location[1]
                    iv2.layoutParams = layoutParams
                    iv2.visibility = View.VISIBLE
                    finger2.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    mMediaPlayer.playUrl("rawresource:///2131623945")
                } else {
                    showGuide(guideStep + 1)
                }
            }

            2 -> {
                iv2.visibility = View.GONE
                finger2.visibility = View.GONE
                tv2.visibility = View.GONE
                // If the prompt has been heard or there is none, and some option is not selected,
                // the highlight shows the first blank's current text. Otherwise option 0 is
                // clicked so the blank holds a sample answer, and firstOptionPending records that
                // step 3 must click it again to undo the demo.
                if (!isSingleBlank) {
                    iv1.text =
                        if ((startAudioPlayed || mSubject[position].startAudio.isNullOrEmpty())
                            && optionList.any { !it!!.select }
                        ) {
                            (rv_problem.layoutManager as FlexboxLayoutManager)
                                .findViewByPosition(problemAdapter.blankPositions[0])!!
                                .findViewById<TextView>(com.sdd.tutu.R.id.tv_content).text
                        } else {
                            (rv_option.layoutManager as FlexboxLayoutManager)
                                .findViewByPosition(0)!!
                                .performClick()
                            firstOptionPending = true
                            (rv_option.layoutManager as FlexboxLayoutManager)
                                .findViewByPosition(0)!!
                                .findViewById<TextView>(com.sdd.tutu.R.id.tv_content).text
                        }
                    tv1.text = "点击这里可以重新选择哦"
                    // Posted so the blank reflects the demo click and its layout before its
                    // location and size are read.
                    rv_problem.post {
                        val firstContentView = (rv_problem.layoutManager as FlexboxLayoutManager)
                            .findViewByPosition(problemAdapter.blankPositions[0])!!
                            .findViewById<TextView>(com.sdd.tutu.R.id.tv_content)
                        val location = IntArray(2)
                        val layoutParams = iv1.layoutParams as RelativeLayout.LayoutParams
                        firstContentView
                            .getLocationInWindow(location)
                        layoutParams.marginStart = location[0]
                        layoutParams.topMargin = location[1]
                        layoutParams.width = firstContentView.measuredWidth
                        layoutParams.height = firstContentView.measuredHeight
                        iv1.layoutParams = layoutParams
                        iv1.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            DisplayUtils.dpToPx(activityContext, 20f).toFloat()
                        )
                        iv1.setBackgroundResource(R.drawable.background_c6f9ff_15)
                        iv1.visibility = View.VISIBLE
                        finger1.visibility = View.VISIBLE
                        tv1.visibility = View.VISIBLE
                    }
                    mMediaPlayer.playUrl("rawresource:///2131623939")
                } else {
                    showGuide(guideStep + 1)
                }
            }

            3 -> {

                // Reverses the demo click made in step 2 so the learner starts with the blanks as
                // they were.
                if (firstOptionPending) {
                    (rv_option.layoutManager as FlexboxLayoutManager).findViewByPosition(0)!!.performClick()
                    firstOptionPending = false
                }
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE
                if (btn_next.visibility == View.VISIBLE) {
                    iv3.visibility = View.VISIBLE
                    finger3.visibility = View.VISIBLE
                    tv3.visibility = View.VISIBLE
                    mMediaPlayer.playUrl("rawresource:///2131623937")
                } else {
                    showGuide(guideStep + 1)
                }
            }

            else -> {
                // With guideState 3 the guide entry icon stays hidden, and in all other states it
                // becomes visible once the guide closes.
                if (guideState != 3) {
                    guideImg.visibility = View.VISIBLE
                }
                guide.visibility = View.GONE
                mMediaPlayer.setMuted(true)
                // The prompt plays automatically only the first time the guide closes.
                // startAudioPlayed is then set even if there is no prompt, so reopening the guide
                // from guideImg does not replay it.
                if (!startAudioPlayed) {
                    if (!mSubject[position].startAudio.isNullOrEmpty()) {
                        startHorn()
                        mMediaPlayer.playUrlWithListener(mAudioPathStart, mCompleteListener)
                    }
                }
                startAudioPlayed = true
            }
        }
    }


    /**
     * Pauses playback and opens CloseActivity with request code 1024, whose result is handled in
     * onActivityResult.
     */
    private fun openClose() {
        mMediaPlayer.pause()
        startActivityForResult<CloseActivity>(1024, "position" to position, "partId" to partId)
    }


    /**
     * guideState is looked up per customsPassId and part. Single-blank questions never show the
     * overlay: states 1 and 4 play an intro clip before the prompt, and the other states play the
     * prompt directly. For several blanks, state 1 starts the guide at step 0, while any other
     * state calls showGuide(4), which only runs the closing branch and so the first prompt
     * playback.
     */
    private fun startPractice() {
        guideState = PracticeUtils.getGuideState(mSubject[position].customsPassId, partId.toInt())
        if (isSingleBlank) {
            when (guideState) {
                1, 4 -> {
                    if (!mSubject[position].startAudio.isNullOrEmpty()) {
                        mMediaPlayer.playUrlWithCallback(
                            "rawresource:///2131623941",
                            object : MyExoPlayer.OnPlayCompleteListener {
                                override fun onComplete() {
                                    startHorn()
                                    mMediaPlayer.playUrlWithListener(
                                        mAudioPathStart,
                                        mCompleteListener
                                    )
                                }
                            })
                    } else {
                        mMediaPlayer.playUrl(
                            "rawresource:///2131623941"
                        )
                    }
                }
                else -> {
                    if (!mSubject[position].startAudio.isNullOrEmpty()) {
                        startHorn()
                        mMediaPlayer.playUrlWithListener(mAudioPathStart, mCompleteListener)
                    }
                }
            }
        } else {
            if (guideState == 1) {
                showGuide(0)
                guide.visibility = View.VISIBLE
            } else {
                showGuide(4)
            }
        }
        // saveGuide runs on every start after guideState has already been read, so it does not
        // affect the choice made above.
        PracticeUtils.saveGuide(mSubject[position].customsPassId, partId.toInt())
    }

    private fun startHorn() {
        // iv_horn must hold an AnimationDrawable, or this cast throws.
        val drawable: AnimationDrawable = iv_horn.drawable as AnimationDrawable
        drawable.start()
    }

    private fun stopHorn() {
        val drawable = iv_horn.drawable as AnimationDrawable
        drawable.stop()
        // Stopping leaves the animation on its current frame, so frame 0 is selected to show the
        // idle speaker.
        drawable.selectDrawable(0)
    }

    override fun initData() {
        position = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        mSubject = PracticeUtils.subjects
        // Integer progress, where position 3 of 10 subjects gives 30.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = 100 * position / mSubject.size
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        // When initAnswersIfEmpty reports true, the missing-material dialog moves on to the next
        // question and the method returns early, so no answer record is inserted and setupQuestion
        // never runs.
        if(PracticeUtils.initAnswersIfEmpty(partId, position)){
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(((activityContext)),  partId, mSubject, position, answers)
            }
            return
        }
        // The answer record is created before the question is shown, and btn_next later writes the
        // earned gold into it.
        answer = PracticeUtils.insertAnswer(partId, mSubject[position].customsPassId, position.toLong(), answers)
        setupQuestion(position)
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        // When the clip this listener is attached to ends, option styles are reset. At playStage 2
        // the first blank is given the stored currentAnswer in green, the matching option gets its
        // unselected background, and the closing audio leads to reloadPractice. At lower stages
        // the options are simply enabled again.
        mErrorRadioListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    optionAdapter.resetItemStyles()
                    if (playStage == 2) {
                        optionAdapter.data.forEach { item ->
                            item.select = false
                        }
                        optionAdapter.animateSelected()
                        val blankViews = problemAdapter.blankViews
                        val view  = blankViews[problemAdapter.blankPositions[0]]
                        view.text = CommonUtils.removeChineseChars(currentAnswer!!)
                        view.setTextColor(
                            ContextCompat.getColor(
                                activityContext, R.color.colorAccentGreen
                            )
                        )
                        view.setAnimation(null)
                        for (index in optionAdapter.data.indices) {
                            if (CommonUtils.removeChineseChars(optionAdapter.data[index].text) == CommonUtils.removeChineseChars(currentAnswer!!)) {
                                optionAdapter.setUnselectedBackground(index)
                            }
                        }
                        mMediaPlayer.playUrlWithCallback(
                            mAudioPath,
                            object : MyExoPlayer.OnPlayCompleteListener {
                                override fun onComplete() {
                                    reloadPractice()
                                }
                            })
                    } else {
                        optionsEnabled = true
                        optionAdapter.data.forEach { item ->
                            item.select = true
                        }
                        optionAdapter.animateSelected()
                    }

                }
            }
        }

        // Attached to the error clip played after a failed next-button check. It clears mistakes,
        // the blanks and every mAnswerMap entry. At playStage 2 it fills each still-empty blank
        // with the subject's unshuffled sourceVOS text at the same index, in green, then plays the
        // closing audio and reloads. At lower stages it re-enables the options for another try.
        mErrorMuchListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    mistakes = 0
                    problemAdapter.resetBlanks()
                    // forEachIndexed on the values supplies the indices 0 to size-1, which match
                    // the blank keys, so each slot is set back to null.
                    mAnswerMap.values.forEachIndexed { index, _ ->
                        mAnswerMap[index] = null
                    }
                    if (playStage == 2) {
                        optionsEnabled = false
                        val blankViews =  problemAdapter.blankViews.filter {
                            it.text.contains("_")
                        }
                        blankViews.forEachIndexed { index, textView ->
                            textView.setAnimation(null)
                            textView.text =
                                CommonUtils.removeChineseChars(mSubject[position].sourceVOS[index]!!.text)
                            textView.setTextColor(
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.colorAccentGreen
                                )
                            )
                        }
                        mMediaPlayer.playUrlWithCallback(
                            mAudioPath,
                            object : MyExoPlayer.OnPlayCompleteListener {
                                override fun onComplete() {
                                    reloadPractice()
                                }
                            })
                    } else {
                        optionsEnabled = true
                        optionAdapter.resetItemStyles()
                        optionAdapter.data.forEach { item ->
                            item.select = true
                        }
                        optionAdapter.animateSelected()
                    }

                }
            }
        }

        // Fires when the prompt recording ends. Only the first time, guarded by autoAdvance, does
        // it enable the options, and every time it stops the horn animation.
        mCompleteListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    if (autoAdvance) {
                        optionAdapter.data.forEach { item ->
                            item.select = true
                        }
                        optionAdapter.animateSelected()
                        optionsEnabled = true
                        autoAdvance = false
                    }
                    stopHorn()
                }
            }
        }

        // The back button in the top bar is throttled to one tap per 2 seconds so only one close
        // screen opens.
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            openClose()
        }
        // Replaying the prompt is allowed only while options are enabled, so it cannot cut into
        // feedback or guide audio.
        RxView.clicks(rl_right).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (optionsEnabled) {
                startHorn()
                mMediaPlayer.playUrlWithCallback(
                    mAudioPathStart,
                    object : MyExoPlayer.OnPlayCompleteListener {
                        override fun onComplete() {
                            stopHorn()
                        }
                    })
            }
        }
        // Skips the question. The shared select flags are cleared so the options start fresh if
        // the question is reached again.
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            mSubject[position].sourceVOS.forEach { item ->
                item!!.select = false
            }
            mMediaPlayer.setMuted(true)
            PracticeUtils.navigateToNext(
                activityContext,
                partId as String,
                mSubject,
                position,
                answers
            )
        }
        // Same as the skip button except that it passes position - 2 where the skip button passes
        // position.
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            mSubject[position].sourceVOS.forEach { item ->
                item!!.select = false
            }
            mMediaPlayer.setMuted(true)
            PracticeUtils.navigateToNext(
                activityContext,
                partId as String,
                mSubject,
                position - 2,
                answers
            )
        }
        RxView.clicks(iv_icon).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (optionsEnabled && !mSubject[position].startAudio.isNullOrEmpty()) {
                startHorn()
                mMediaPlayer.playUrlWithCallback(
                    mAudioPathStart,
                    object : MyExoPlayer.OnPlayCompleteListener {
                        override fun onComplete() {
                            stopHorn()
                        }
                    })
            }
        }
        // The button and options are disabled, and option flags and animations cleared, before
        // checking, so nothing can be tapped while the feedback audio plays.
        btn_next.onClick {
            btn_next.isEnabled = false
            optionsEnabled = false
            optionAdapter.data.indices.forEach { index ->
                optionAdapter.data[index].select = false
                optionAdapter.getViewByPosition(index, R.id.cl_box)?.setAnimation(null)
            }
            if (isAnswerCorrect()) {
                val correctViews = problemAdapter.blankViews.filter { it.tag == "_" }
                correctViews.forEach { textView ->
                    textView.text = textView.text.toString()
                    textView.setTextColor(
                        ContextCompat.getColor(
                            activityContext,
                            R.color.colorAccentGreen
                        )
                    )
                }
                iv_gold.visibility = View.VISIBLE
                // Gold depends on earlier failed checks: a first-time correct answer gives 10, one
                // after a single failure gives 6, and any later one gives 0.
                val gold = when (playStage) {
                    0 -> {
                        MyUtils.loadGifIntoView(this@SoundSpellActivity, iv_gold as ImageView, R.drawable.gold_10)
                        10  // 完成奖励10金币
                    }
                    1 -> {
                        MyUtils.loadGifIntoView(this@SoundSpellActivity, iv_gold as ImageView, R.drawable.gold_6)
                        6  // 完成奖励6金币
                    }
                    else -> {
                        0
                    }
                }
                answer.gold = gold
                // Plays a bundled clip and then the closing audio as one playlist, and only after
                // both does it move on with reloadPractice.
                mMediaPlayer.playPlaylist(
                    arrayOf("rawresource:///2131623951", mAudioPath),
                    object : MyExoPlayer.OnPlayCompleteListener {
                        override fun onComplete() {
                            reloadPractice()
                        }
                    })

            } else {
                // Each wrong check raises playStage. On the second failure mErrorMuchListener
                // reveals the answer instead of allowing another try.
                playStage++
                if (playStage == 2) {
                    btn_next.isEnabled = false
                }
                val err = ArrayList<TextView>()
                problemAdapter.blankViews.forEachIndexed { index, textView ->
                    if (textView.tag == "_") {
                        err.add(textView)
                    }
                }
                err.forEach { textView ->
                    textView.text = textView.text.toString()
                    textView.setTextColor(
                        ContextCompat.getColor(
                            activityContext,
                            R.color.colorAccentRed
                        )
                    )
                    // The shake moves the text up to 2dp left, and CycleInterpolator(3f) repeats
                    // it over three cycles within 500 ms.
                    val errorAnimation = TranslateAnimation(
                        0f,
                        DisplayUtils.dpToPx(activityContext, -2f).toFloat(),
                        0f,
                        0f
                    )
                    errorAnimation.interpolator = CycleInterpolator(3f)
                    errorAnimation.duration = 500
                    textView.startAnimation(errorAnimation)
                }
                mMediaPlayer.playUrlWithListener(
                    "rawresource:///2131623961",
                    mErrorMuchListener
                )
            }

        }
        // Each tap on the guide overlay moves to the next step, throttled to every 2 seconds so a
        // double tap cannot skip a step.
        RxView.clicks(guide).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            showGuide(guideStep + 1)
        }
        // The guide can be reopened from step 0 only while options are enabled, and current audio
        // is muted first.
        guideImg.onClick {
            if (optionsEnabled) {
                mMediaPlayer.setMuted(true)
                guide.visibility = View.VISIBLE
                showGuide(0)
            }
        }
        optionAdapter.setOnItemClickListener(SoundSpellItemClickListener(this))

    }

    /**
     * Clears the select flags on the subject's shared option objects so a later visit starts
     * clean. The back button is then disabled so the close screen cannot open during navigation.
     */
    fun reloadPractice() {
        mSubject[position].sourceVOS.forEach { item ->
            item!!.select = false
        }
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(activityContext, partId as String, mSubject, position, answers)
    }


    /**
     * Results from CloseActivity are handled as follows: 1 finishes this screen, 2 navigates with
     * position -1, and 3 resumes the paused audio.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1024) when (resultCode) {
            1 -> finish()
            2 -> PracticeUtils.navigateToNext(activityContext, partId, mSubject, -1, answers)
            3 -> { // 继续答题
                mMediaPlayer.resume()
            }
        }
    }

    override fun onBackPressed() {
        openClose()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.release()
    }

    override fun onResume() {
        super.onResume()
        // After the activity has been stopped, returning to it opens the close screen, unless a
        // CloseActivity is already in the stack, as it is when the stop came from openClose
        // itself.
        if (stoppedFromBack && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            openClose()
        }
        stoppedFromBack = false
    }

    override fun onStop() {
        super.onStop()
        stoppedFromBack = true
        // Hides the gold animation so it does not reappear on return.
        iv_gold.visibility = View.GONE
    }

    lateinit var mMediaPlayer: MyExoPlayer // 声音
    lateinit var mAudioPath: String //最后配音
    private lateinit var mAudioPathStart: String // 提示配音
    private lateinit var mSubject: List<Subject>
    private lateinit var partId: String
    /**
     * Reset to 0 by mErrorMuchListener.
     */
    var mistakes: Int = 0  // 记录错误次数
    private var currentAnswer: String? = null  // 错误提示正确答案
    var isSingleBlank: Boolean = false
    private var isWordMode = false
    var blankCount = 0
    private var position: Int = 0
    /**
     * Gates the prompt replay on rl_right and iv_icon and the reopening of the guide.
     */
    var optionsEnabled = false // 选项可以操作
    private var stoppedFromBack = false
    private lateinit var answers: java.util.ArrayList<Answer>
    lateinit var answer: Answer
    /**
     * Number of failed next-button checks, which sets the gold reward (10, 6 or 0) and, at 2,
     * switches the error listeners to reveal the answer.
     */
    var playStage = 0
    lateinit var problemAdapter: SoundSpellProblemAdapter
    lateinit var optionAdapter: SoundSpellOptionAdapter
    /**
     * The shuffled copy of the current subject's options, in the same order as the option adapter.
     */
    lateinit var optionList: java.util.ArrayList<SourceVOS?>
    lateinit var mErrorRadioListener: Player.EventListener
    private lateinit var mErrorMuchListener: Player.EventListener
    private lateinit var mCompleteListener: Player.EventListener
    private var startAudioPlayed = false // 开始录音是否播放过了
    private var firstOptionPending = false // 引导中自动点击了第一个选项，需再次点击还原
    private var guideState: Int = 0  // 引导状态
    /**
     * Stays -1 until showGuide first runs, and the guide overlay click advances it.
     */
    private var guideStep = -1

    /**
     * Keyed by blank order from 0 to blankCount-1, with a null value meaning the blank is still
     * empty.
     */
    val mAnswerMap: HashMap<Int, String?> = LinkedHashMap()
    private var autoAdvance = true  // 开始录音首次播完后启用选项

    private val soundSpellPresenter = SoundSpellPresenter()

}
