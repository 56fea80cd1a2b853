/*
 * Runs one read-aloud exercise: it shows the current subject's sentence as tappable word chips
 * with matching images, plays the model audio, records the learner through the shared SingEngine
 * and turns the score into a gold reward. initView builds the adapters, player and engine
 * reference; initData then reads the intent and the lists shared through PracticeUtils, creates
 * this position's Answer, fills the adapters and calls initSentenceState to play either the guide
 * clip or the sentence. The record button toggles startRecording and stopRecording, and the
 * engine's result arrives on mResultListener, which posts it to processSentenceResult on the UI
 * thread. The clickAble flag is shared by the handlers and blocks other taps from the moment
 * recording starts until that result is processed. Leaving the screen goes through
 * PracticeUtils.navigateToNext or through CloseActivity with request code 1024.
 */
package com.sylario.tutuenglish.view.practice.sentenceFollowUp

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.common_library.utils.PermissionUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.adapter.practice.SentenceFollowUpImageAdapter
import com.sylario.tutuenglish.adapter.practice.SentenceFollowUpSceneAdapter
import com.sylario.tutuenglish.adapter.practice.SentenceFollowUpTextAdapter
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.practice.SentenceResult
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.listener.SingEngineResultListenerAdapter
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.xs.SingEngine
import com.xujiaji.happybubble.BubbleDialog

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sentence_follow_up.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONObject

class SentenceFollowUpActivity : BaseActivity<SentenceFollowUpContract.View, SentenceFollowUpPresenter>(), SentenceFollowUpContract.View {

    override fun getPresenter(): SentenceFollowUpPresenter {
        return mPresenter
    }

    /**
     * allowFullscreen is never changed in this class, so this always returns true here.
     */
    override fun isFullScreen(): Boolean {
        return allowFullscreen
    }

    override fun getLayoutId(): Int = R.layout.activity_sentence_follow_up

    private lateinit var mSubject: Subject
    /**
     * Index into mSubjectList for the subject shown; it is also the position handed to
     * navigateToNext and CloseActivity.
     */
    private var mSubjectPosition = 0
    /**
     * Set in onStop and cleared in onResume, so coming back from the background opens
     * CloseActivity once.
     */
    private var mCheckCloseActivity = false
    private var recordDialog: AlertDialog? = null
    private lateinit var answers: ArrayList<Answer>
    /**
     * Assigned only after the missing-material check in initData passes; the handlers that touch
     * it rely on that.
     */
    private lateinit var answer: Answer
    /**
     * Best reward earned on this screen; it only rises (6 at a score of 60 or more, 10 at 90 or
     * more) and is saved when next is tapped.
     */
    private var gold = 0
    private lateinit var partId: String
    private lateinit var mMyExoImageViewPlayer: MyExoPlayer
    private lateinit var mEngine: SingEngine
    private lateinit var mImageAdapter: SentenceFollowUpImageAdapter
    private lateinit var mSceneAdapter: SentenceFollowUpSceneAdapter
    private lateinit var mTextAdapter: SentenceFollowUpTextAdapter
    /**
     * Taken from the "type" extra: 1 selects the word scoring core, and 2 enables scene images,
     * the translation button and the added final period.
     */
    private var coreType: Int = 0
    /**
     * Guide state from PracticeUtils: 1 shows the guide overlay on start, and 3 keeps the guide
     * entry icon hidden.
     */
    private var isGuide: Int = 0
    private val permissions: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)
    private var mSubjectList = ArrayList<Subject>()
    /**
     * Stays empty until the first scoring result; playRecordedAudio refuses playback while it is
     * empty.
     */
    private var recordingUrl = ""
    private var refText = ""
    private var mImageList = ArrayList<String>()
    private var mTextList = ArrayList<String>()
    private var mPresenter: SentenceFollowUpPresenter = SentenceFollowUpPresenter()
    private var allowFullscreen = true
    /**
     * Set false when the record button is tapped and true again in processSentenceResult; the
     * record button itself does not check it, so a second tap can still stop recording.
     */
    private var clickAble = true

    @SuppressLint("CheckResult")
    override fun initListeners() {
        btn_next.onClick {
            // Disabling the button at once keeps a fast double tap from inserting the score twice
            // before navigation.
            if (!clickAble) return@onClick
            btn_next.isEnabled = false
            // Passes the number of recording attempts made on this subject.
            getPresenter().loadSpeakingRecs(answer.readTime)
            answer.gold = gold
            // The same values go both to the database and into the answer's in-memory repeatScores
            // list, as two separate RepeatScore objects.
            DBHelper.getInstance().daoSession.repeatScoreDao
                .insert(RepeatScore(mSubject.id, null, gold, mSubject.soundRecordingSentenceAudio))
            answer.repeatScores.add(RepeatScore(mSubject.id, null, gold, mSubject.soundRecordingSentenceAudio))
            // Muting and cancelling the engine before navigating keeps playback and any open
            // recording from running on into the next screen.
            mMyExoImageViewPlayer.setMuted(true)
            mEngine.cancel()
            PracticeUtils.navigateToNext(getActivityContext(), partId, mSubjectList, mSubjectPosition, answers)
        }
        // throttleFirst lets the first click through and drops the rest for 2 seconds, so repeated
        // taps open CloseActivity only once.
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(2, TimeUnit.SECONDS).subscribe(Consumer { exitToCloseActivity() })
        // Skip passes the same position as next, but saves neither gold nor a RepeatScore.
        RxView.clicks(top.findViewById<View>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(Consumer {
                mMyExoImageViewPlayer.setMuted(true)
                mEngine.cancel()
                PracticeUtils.navigateToNext(getActivityContext(), partId, mSubjectList, mSubjectPosition, answers)
            })
        RxView.clicks(top.findViewById<View>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(Consumer {
                mMyExoImageViewPlayer.setMuted(true)
                mEngine.cancel()
                // Passes the current position minus 2, e.g. 3 becomes 1, while next passes it
                // unchanged; at position 0 or 1 the value is negative.
                PracticeUtils.navigateToNext(getActivityContext(), partId, mSubjectList, mSubjectPosition - 2, answers)
            })
        cl_original_voice.onClick {
            if (!clickAble) return@onClick
            stopHornAnimation(iv_horn_right)
            startFrameAnimation(iv_horn_left)
            cl_original_voice.postInvalidate()
            refText = CommonUtils.removeChineseChars(mSubject.sourceIds)
            // Subjects whose customsPassId is 8 play the whole-sentence audio; all others play the
            // first source item's audio.
            val audioUrl = if (mSubjectList[mSubjectPosition].customsPassId == 8) {
                mSubject.sentenceAudio
            } else {
                mSubject.sourceVOS[0]!!.audio
            }
            mMyExoImageViewPlayer.playUrlWithCallback(audioUrl) {
                stopHornAnimation(iv_horn_left)
                cl_original_voice.isEnabled = true
            }
            // The row stays disabled until the playback callback re-enables it, which stops
            // overlapping replays; each tap counts as one listen.
            cl_original_voice.isEnabled = false
            answer.listenTime++
        }
        cl_recording_voice.onClick {
            if (!clickAble) return@onClick
            stopHornAnimation(iv_horn_left)
            cl_recording_voice.isEnabled = false
            // The row is re-enabled in playRecordedAudio's playback callback.
            playRecordedAudio()
        }
        iv_sound_recording.onClick {
            clickAble = false
            guideImg.visibility = View.GONE
            // 开始或停止录音
            val source = normalizeSlashes(refText)
            startEvaluation(source)
        }

        mImageAdapter.setOnItemClickListener { _, view, position ->
            if (!clickAble) return@setOnItemClickListener
            view.findViewById<ImageView>(R.id.iv_green).visibility = View.VISIBLE
            // Only when there are as many images as word chips does a position match a word, so
            // only then is the chip at the same position highlighted.
            if (mImageAdapter.data.size == mTextAdapter.data.size) {
                val textView = mTextAdapter.getViewByPosition(rv_text, position, com.sdd.tutu.R.id.tv_content)!!
                textView.setBackgroundResource(R.color.colorAccentGreen)
            }
            // The green marker and chip highlight are cleared when this item's audio finishes;
            // getViewByPosition needs the item to be laid out, because of the forced non-null.
            mMyExoImageViewPlayer.playUrlWithCallback(mSubject.sourceVOS[position]!!.audio) {
                view.findViewById<ImageView>(R.id.iv_green).visibility = View.GONE
                if (mImageAdapter.data.size == mTextAdapter.data.size) {
                    val textView1 = mTextAdapter.getViewByPosition(rv_text, position, com.sdd.tutu.R.id.tv_content)!!
                    textView1.setBackgroundResource(R.color.transparent)
                }
            }

        }

        mTextAdapter.setOnItemClickListener { _, view, position ->
            // 点击查看翻译
            if (!clickAble) return@setOnItemClickListener
            // With equal counts, each word has its own audio and image, so the word is spoken and
            // its image marked as well.
            if (mSubject.sourceVOS.size == mTextAdapter.data.size) {
                mMyExoImageViewPlayer.playUrl(mSubject.sourceVOS[position]!!.audio)
                val imageView = mImageAdapter.getViewByPosition(rv_image, position, R.id.iv_green)!!
                imageView.visibility = View.VISIBLE
            }
            val textView = view.findViewById<TextView>(com.sdd.tutu.R.id.tv_content)
            textView.setBackgroundResource(R.color.colorAccentGreen)
            // The translation bubble is anchored below the tapped word; dismissing it removes the
            // word highlight and the image marker.
            val bubbleViewRoot = LayoutInflater.from(getActivityContext()).inflate(R.layout.layout_bubble_text, null)
            val textContent = bubbleViewRoot.findViewById<TextView>(com.sdd.tutu.R.id.tv_content)
            val bubbleDialog = BubbleDialog(getActivityContext())
            bubbleDialog.addContentView(bubbleViewRoot)
            bubbleDialog.setClickedView(view)
            bubbleDialog.setPosition(BubbleDialog.Position.BOTTOM)
            bubbleDialog.setTransParentBackground()
            bubbleDialog.calBar(true)
            bubbleDialog.setOnDismissListener {
                view.findViewById<TextView>(com.sdd.tutu.R.id.tv_content).setBackgroundResource(R.color.transparent)
                if (mSubject.sourceVOS.size == mTextAdapter.data.size) {
                    val imageView1 = mImageAdapter.getViewByPosition(rv_image, position, R.id.iv_green)!!
                    imageView1.visibility = View.GONE
                }
            }
            bubbleDialog.show()
            // The presenter shows a progress bar only when counts differ, e.g. 3 source items with
            // 3 chips gives false, and 1 source item with 5 chips gives true.
            val showProgressBar: Boolean = mSubject.sourceVOS.size != mTextAdapter.data.size
            getPresenter().fetchTranslation(textView.text.toString(), textContent, showProgressBar)
        }

        guide.onClick {
            guide.visibility = View.GONE
            // Mutes the guide clip and then plays the sentence as a start without the guide would.
            mMyExoImageViewPlayer.setMuted(true)
            playSentenceAudio()
        }
        // Reopens the guide: both horns are reset, the overlay is shown and the guide clip is
        // played again.
        guideImg.onClick {
            stopHornAnimation(iv_horn_left)
            stopHornAnimation(iv_horn_right)
            guide.visibility = View.VISIBLE
            mMyExoImageViewPlayer.playUrl("rawresource:///2131623960")
        }
        // Press and hold: ACTION_DOWN swaps the word chips for the translation and ACTION_UP swaps
        // them back; returning true consumes the touch so the up event reaches this listener.
        translate_btn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    translate.visibility = View.VISIBLE
                    // lineCount is only valid after layout, so gravity is chosen in a posted
                    // block: one line is centered, more lines start-aligned.
                    translate.post {
                        if (translate.lineCount == 1) {
                            translate.gravity = Gravity.CENTER
                        } else {
                            translate.gravity = Gravity.START
                        }
                    }
                    rv_text.visibility = View.GONE
                    CommonUtils.recordEventWithData(getActivityContext(), "ClassStudy_SentenceOverview_TranslationButton_View", mapOf("type" to "句子跟读"))
                }
                MotionEvent.ACTION_UP -> {
                    translate.visibility = View.GONE
                    rv_text.visibility = View.VISIBLE
                }
            }
            true
        }
    }

    /**
     * initData and initListeners use the adapters and mEngine set here, so this has to run before
     * them.
     */
    override fun initView() {
        PermissionUtils.requestPermissions(getActivityContext(), permissions, 8101)
        // Next stays disabled until the first scoring result enables it.
        btn_next.isEnabled = false
        initRvAdapter()
        mMyExoImageViewPlayer = MyExoPlayer()
        // The engine is shared through the application, so initData replaces its listener and
        // error callback for this screen.
        mEngine = (application as TuTuApplication).engine
    }

    override fun initData() {
        mSubjectPosition = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        mSubjectList = PracticeUtils.subjects
        coreType = intent.getIntExtra("type", 0)
        // When material is missing, a dialog moves on to the next subject and the early return
        // skips the engine and answer setup.
        if (PracticeUtils.initAnswersIfEmpty(partId, mSubjectPosition)) {
            PracticeUtils.showMissingMaterialDialog(getActivityContext()) {
                PracticeUtils.navigateToNext(getActivityContext(), partId, mSubjectList, mSubjectPosition, answers)
            }
            return
        }
        mEngine.setListener(mResultListener)
        mEngine.setAudioErrorCallback {
            ToastUtils.showShort("启动录音失败,请检查麦克风")
        }
        val customsPassId = mSubjectList[mSubjectPosition].customsPassId
        answer = PracticeUtils.insertAnswer(partId, customsPassId, mSubjectPosition.toLong(), answers)
        // Integer percentage of the position, e.g. position 3 of 12 gives 3 * 100 / 12 = 25.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = mSubjectPosition * 100 / mSubjectList.size
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }
        mSubject = mSubjectList[mSubjectPosition]
        mImageList.clear()
        mTextList.clear()
        for (sourceVO in mSubject.sourceVOS) {
            mImageList.add(sourceVO!!.icon)
        }
        mImageAdapter.setNewData(mImageList)
        // With coreType 2 and a scene graph, the comma-separated entries fill the scene list;
        // wrapContent is then always true.
        if (coreType == 2 && !TextUtils.isEmpty(mSubject.sceneGraph)) {
            mImageAdapter.wrapContent = !TextUtils.isEmpty(mSubject.sceneGraph)
            val list = mSubject.sceneGraph!!.split(",")
            mSceneAdapter.setNewData(list)
        } else if (coreType == 2) {
            // With coreType 2 and no scene graph, the scene list is moved down 150 dp unless there
            // is exactly one image without wrapContent.
            if (!(mImageAdapter.data.size == 1 && !mImageAdapter.wrapContent)) {
                rv_scene.layoutParams = (rv_scene.layoutParams as RelativeLayout.LayoutParams).apply {
                    topMargin = DisplayUtils.dpToPx(getActivityContext(), 150F)
                }
            }
        }
        // 按斜杠或空白拆分句子
        val sentence = CommonUtils.formatSentence(CommonUtils.removeChineseChars(mSubject.sourceIds))
        val words: List<String> = if (sentence.contains("/")) {
            sentence.split("/").map { it.trim() }
        } else if (sentence.contains(" ")) {
            sentence.split("\\s+".toPattern()).map { it.trim() }
        } else {
            arrayListOf(sentence)
        }
        // Empty pieces are dropped, so the later textList.last().last() always has a character to
        // read.
        var textList: List<String> = words.filter { it.isNotEmpty() }
        // For coreType 2 with more than one chip ending in a letter, a period is appended, e.g.
        // "apples" becomes "apples.".
        if (coreType == 2 && textList.size > 1 && CommonUtils.isLetter(textList.last().last())) {
            val lastWord = textList.last() + "."
            textList = textList.toMutableList().apply { set(size - 1, lastWord) }
        }
        mTextAdapter.setNewData(textList)
        refText = CommonUtils.removeChineseChars(mSubject.sourceIds)

        // The translation button only appears for coreType 2 with a non-empty translation.
        if (coreType == 2) {
            if (!mSubject.translate.isNullOrEmpty()) {
                translate_btn.visibility = View.VISIBLE
                translate.text = mSubject.translate
            } else {
                translate_btn.visibility = View.GONE
            }
        } else {
            translate_btn.visibility = View.GONE
        }
        initSentenceState()
    }

    /**
     * 初始化界面状态和播放音频
     */
    // 在初始化布局时检查引导状态
    private fun initSentenceState() {
        // 获取引导状态
        val speakId = mSubjectList[mSubjectPosition].customsPassId
        // partId.toInt() requires partId to be numeric text; the state is read before saveGuide
        // below, so this visit uses the value stored before it.
        isGuide = PracticeUtils.getGuideState(speakId, partId.toInt())

        if (isGuide == 1) {
            // 显示引导界面
            guide.visibility = View.VISIBLE
            // State 1 plays the guide clip behind the overlay; every other state plays the
            // sentence straight away.
            mMyExoImageViewPlayer.playUrl("rawresource:///2131623960")
        } else {
            // 直接播放音频
            playSentenceAudio()
        }
        if (isGuide != 3) {
            guideImg.visibility = View.VISIBLE
        }
        // 更新引导状态
        PracticeUtils.saveGuide(mSubjectList[mSubjectPosition].customsPassId, partId.toInt())
    }

    /**
     * 播放句子音频
     */
    private fun playSentenceAudio() {
        // Uses the same audio choice as the original-voice row, then starts the pulse that invites
        // the learner to record.
        startFrameAnimation(iv_horn_left)
        val audioUrl = if (mSubjectList[mSubjectPosition].customsPassId == 8) {
            mSubject.sentenceAudio
        } else {
            mSubject.sourceVOS[0]!!.audio
        }
        mMyExoImageViewPlayer.playUrlWithCallback(audioUrl) {
            stopHornAnimation(iv_horn_left)
        }
        // 录音按钮呼吸动画
        startPulseAnimation(iv_sound_recording)
    }

    private fun initRvAdapter() {
        // 文本列表的 Flexbox 布局
        val flexboxLayoutManager = FlexboxLayoutManager(getActivityContext()).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.CENTER
            justifyContent = JustifyContent.FLEX_START
        }

        rv_text.layoutManager = flexboxLayoutManager
        mTextAdapter = SentenceFollowUpTextAdapter(null)
        rv_text.adapter = mTextAdapter

        rv_image.layoutManager = FlexboxLayoutManager(getActivityContext())
        mImageAdapter = SentenceFollowUpImageAdapter(null)
        // Binding the adapter to its RecyclerView is what the getViewByPosition calls in the click
        // handlers look up items through.
        mImageAdapter.bindToRecyclerView(rv_image)
        rv_image.adapter = mImageAdapter

        rv_scene.layoutManager = FlexboxLayoutManager(getActivityContext())
        mSceneAdapter = SentenceFollowUpSceneAdapter(null)
        mSceneAdapter.bindToRecyclerView(rv_scene)
        rv_scene.adapter = mSceneAdapter
    }

    private val mResultListener = object : SingEngineResultListenerAdapter() {
        // The result may arrive off the main thread, so it is parsed with Gson here and the UI
        // work is posted to runOnUiThread.
        override fun onResult(json: JSONObject?) {
            val sentenceResult = Gson().fromJson(json.toString(), SentenceResult::class.java)
            runOnUiThread { processSentenceResult(sentenceResult) }
        }
    }

    /**
     * 处理完整的句子评分流程
     */
    private fun processSentenceResult(sentenceResult: SentenceResult) {
        // 隐藏加载指示器
        showLoadSuccess()
        //显示引导入口
        if (isGuide != 3) {
            guideImg.visibility = View.VISIBLE
        }
        iv_horn_mine.visibility = View.GONE
        //获取评分结果
        answer.follow = 1
        // The answer stores accuracy as its overall, and fluency only when the result has it; the
        // reward below uses the result's overall score.
        answer.overall = sentenceResult.result.accuracy.toInt()
        if (sentenceResult.result.fluency != null) {
            answer.fluency = sentenceResult.result.fluency!!.overall.toInt()
        }
        val score = sentenceResult.result.overall.toInt()
        recordingUrl = sentenceResult.audioUrl
        //保存最佳分数
        if (score >= mSubject.soundRecordingFraction) {
            mSubject.soundRecordingFraction = score
            mSubject.soundRecordingSentenceAudio = sentenceResult.audioUrl
        }
        when {
            // Bands: 95 gives gold 10 and the gold_10 animation; 75 raises gold to 6 unless it is
            // already 10, but still shows gold_6; 40 plays the failure sound, shows the dialog and
            // leaves gold unchanged.
            score >= 90 -> {
                if (gold < 10) {
                    gold = 10
                }
                MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_10)
                mMyExoImageViewPlayer.playUrl("rawresource:///2131623951")
            }

            score >= 60 -> {
                if (gold < 6) {
                    gold = 6
                }
                MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_6)
                mMyExoImageViewPlayer.playUrl("rawresource:///2131623951")
            }

            else -> {
                mMyExoImageViewPlayer.playUrl("rawresource:///2131623961")
                showRecordFailedDialog()
            }
        }
        // Scoring ends the recording cycle: both rows and next are re-enabled, the playback rows
        // return, clickAble is restored and the record toggle is reset.
        cl_recording_voice.isEnabled = true
        btn_next.isEnabled = true
        val list = ArrayList<Int>()
        val detailsBeans = sentenceResult.result.details
        for (j in 0 until detailsBeans.size) {
            if (detailsBeans[j].score >= 60) {
                list.add(j)
            }
        }
        hideVoiceAnimations()
        cl_original_voice.visibility = View.VISIBLE
        cl_recording_voice.visibility = View.VISIBLE
        clickAble = true
        iv_sound_recording.isSelected = false
        startPulseAnimation(iv_sound_recording)
    }


    private fun showRecordFailedDialog() {
        // Skipped while finishing or while the dialog is already showing; it closes itself after
        // 1000 ms, and onStop also dismisses it.
        if (isFinishing) return
        if (recordDialog != null && recordDialog!!.isShowing) return
        val alertDialog = AlertDialog.Builder(this, R.style.dialog)
        alertDialog.setView(
            layoutInflater.inflate(
                R.layout.dialog_record_failed,
                null,
                false
            )
        )
        recordDialog = alertDialog.show()
        Handler(mainLooper).postDelayed({
            recordDialog?.dismiss()
        }, 1000)
    }

    private fun playRecordedAudio() {
        // Before the first scoring result there is no recording, so a toast is shown instead of
        // playback.
        if (ObjectUtils.isNotEmpty(mSubjectList) && StringUtils.isEmpty(recordingUrl)) {
            ToastUtils.showShort("你还未录音,快去录音吧")
        } else {
            startFrameAnimation(iv_horn_right)
            cl_recording_voice.postInvalidate()
            mMyExoImageViewPlayer.playUrlWithCallback(recordingUrl) {
                stopHornAnimation(iv_horn_right)
                cl_recording_voice.isEnabled = true
            }

        }
    }

    private fun startPulseAnimation(voiceImage: View) {
        // Scales between 100% and 95% around the view's center, 1 second each way, reversing
        // forever; startRecording clears it by setting animation to null.
        val voiceImageAnim = ScaleAnimation(
            1.0f, 0.95f, 1.0f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 1000
        }
        voiceImage.startAnimation(voiceImageAnim)
    }

    /**
     * 启动喇叭帧动画
     */
    private fun startFrameAnimation(imageView: ImageView) {
        (imageView.drawable as AnimationDrawable).start()
    }

    /**
     * 停止喇叭帧动画并回到第一帧
     */
    private fun stopHornAnimation(imageView: ImageView) {
        // Stopping and selecting frame 0 leaves the horn at rest; the cast requires the view's
        // drawable to be an AnimationDrawable.
        val animationDrawable = imageView.drawable as AnimationDrawable
        animationDrawable.stop()
        animationDrawable.selectDrawable(0)
    }


    override fun onDestroy() {
        super.onDestroy()
        mMyExoImageViewPlayer.release()
        // Unregisters only if registered, so calling unregister on an unregistered subscriber is
        // avoided.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Flags the stop for onResume and hides the gold animation and the failure dialog.
        mCheckCloseActivity = true
        iv_gold.visibility = View.GONE
        recordDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the background opens CloseActivity, unless one already exists.
        if (mCheckCloseActivity && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            exitToCloseActivity()
        }
        mCheckCloseActivity = false
    }

    private fun exitToCloseActivity() {
        // The player is paused here; result 3 from CloseActivity resumes it.
        mMyExoImageViewPlayer.pause()
        val intent = Intent(this, CloseActivity::class.java)
        intent.putExtra("position", mSubjectPosition)
        intent.putExtra("partId", partId)
        startActivityForResult(intent, 1024)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1024) {
            // Result 1 cancels the engine and closes this screen, 2 cancels it and navigates with
            // position -1, 3 resumes playback; any other result is ignored.
            when (resultCode) {
                1 -> {
                    mEngine.cancel()
                    finish()
                }

                2 -> {
                    mEngine.cancel()
                    PracticeUtils.navigateToNext(getActivityContext(), partId, mSubjectList, -1, answers)
                }

                3 -> {
                    mMyExoImageViewPlayer.resume()
                }
            }
        }
    }

    /**
     * Back never finishes directly; it always goes through CloseActivity.
     */
    override fun onBackPressed() {
        exitToCloseActivity()
    }

    /**
     * 评估过程控制器
     */
    private fun startEvaluation(targetText: String) {
        // isSelected is set true in startRecording and set false again only in
        // processSentenceResult, not in stopRecording.
        val isRecording = iv_sound_recording.isSelected
        if (!isRecording) {
            startRecording(targetText)
        } else {
            stopRecording()
        }
    }

    /**
     * 停止录音并等待评分结果
     */
    private fun stopRecording() {
        // The loading view stays up until processSentenceResult calls showLoadSuccess.
        mEngine.stop()
        showLoadingView()
    }

    /**
     * 开始录音并启动动画
     */
    private fun startRecording(targetText: String) {
        // Clears the pulse, counts the attempt and hides the playback rows, so nothing else can be
        // tapped while recording.
        iv_sound_recording.apply {
            isSelected = true
            animation = null
        }
        answer.readTime++
        stopHornAnimation(iv_horn_left)
        iv_horn_mine.visibility = View.GONE
        cl_original_voice.visibility = View.GONE
        cl_recording_voice.visibility = View.GONE

        showVoiceAnimations()

        try {
            val params = JSONObject().apply {
                // rateScale is maxSize divided by 10, e.g. 12 gives 1.2.
                put("rateScale", PracticeUtils.maxSize.toFloat() / 10)
                // coreType 1 selects the word core and any other value the sentence core; oralType
                // receives the raw coreType.
                put("coreType", if (coreType == 1) "en.word_kid.score" else "en.sent_kid.score")
                put("oralType", coreType)
                put("refText", targetText)
                put("rank", 100)
            }

            mEngine.run {
                setStartCfg(buildStartJson("guest", params))
                start()
            }
        } catch (e: Exception) {
            // A failure while building or starting the config is only printed.
            e.printStackTrace()
        }
    }

    /**
     * 启动底部动画
     */
    private fun showVoiceAnimations() {
        // The player is muted for the whole time the recording animation runs.
        mMyExoImageViewPlayer.setMuted(true)
        iv_voice_left.visibility = View.VISIBLE
        iv_voice_right.visibility = View.VISIBLE
        (iv_voice_left.drawable as AnimationDrawable).start()
        (iv_voice_right.drawable as AnimationDrawable).start()
    }

    /**
     * 隐藏底部动画
     */
    private fun hideVoiceAnimations() {
        if (iv_voice_left != null) {
            (iv_voice_left.drawable as AnimationDrawable).stop()
            iv_voice_left.visibility = View.GONE
        }
        if (iv_voice_right != null) {
            (iv_voice_right.drawable as AnimationDrawable).stop()
            iv_voice_right.visibility = View.GONE
        }
    }

    /**
     * 播放音频
     */
    override fun playAudio(audio: String) {
        mMyExoImageViewPlayer.playUrl(audio)
    }

    /**
     * 处理评测文本并将斜杠替换为空格
     */
    private fun normalizeSlashes(input: String): String {
        // Chinese characters are removed and each slash becomes a space, so "like/apples" is read
        // as "like apples".
        return CommonUtils.removeChineseChars(CommonUtils.spaceAfterPunctuation(input)).replace("/", " ")
    }


}
