/*
 * Runs a practice screen where the learner rebuilds a sentence by tapping picture options into
 * answer slots in the right order. initData reads the position and partId extras, takes the shared
 * subject and answer lists from PracticeUtils and calls initUI. initUI splits the subject's
 * slash-separated sentence into answer strings, pairs each with a source picture, builds one blank
 * slot per pair and shuffles the options. Option taps fill the first empty slot through pickedMap
 * and selectedCount, slot taps empty it again, and submit checks every slot. Player listeners then
 * decide what happens when the feedback audio ends, while guideStep drives an optional
 * step-by-step guide overlay.
 */
package com.sylario.tutuenglish.view.practice.makeSentenceBySortPicture

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.CustomPassFourAnswerAdapter
import com.sylario.tutuenglish.adapter.practice.CustomPassFourOptionAdapter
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
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_make_sentence_by_sort_picture.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import java.util.concurrent.TimeUnit

/**
 * 描述：图片排序练习 句子练习
 */
class MakeSentenceBySortPictureActivity :
    BaseActivity<IBaseView, MakeSentenceBySortPicturePresenter>(),
    IBaseView {
    /**
     * Set in onStop and read in onResume, so returning from the background reopens CloseActivity.
     */
    private var wasStopped: Boolean = false
    /**
     * Index of the current subject in subjectList, taken from the "position" extra; also passed to
     * CloseActivity and the navigation helpers.
     */
    private var position: Int = 0
    private lateinit var partId: String
    private lateinit var answers: ArrayList<Answer>
    private lateinit var subjectList: List<Subject>
    private var subject: Subject? = null
    private lateinit var answer: Answer
    /**
     * Sentence audio of the current subject, played after a correct answer or after the answer is
     * revealed.
     */
    private lateinit var mAudioPath: String
    private lateinit var mMediaPlayer: MyExoPlayer
    /**
     * Guide state from PracticeUtils.getGuideState: 1 starts the guide at step 0, and 3 keeps
     * guideImg hidden once the guide is closed.
     */
    private var passState: Int = 0
    /**
     * Last guide step shown; each guide click shows guideStep + 1, and -1 means no step has been
     * shown yet.
     */
    private var guideStep: Int = -1
    private lateinit var mCustomPassFourAnswerAdapter: CustomPassFourAnswerAdapter
    private lateinit var mCustomPassFourOptionAdapter: CustomPassFourOptionAdapter
    private lateinit var mErrorDoubleListener: Player.EventListener
    private lateinit var mCompleteListener: Player.EventListener

    // 答案字符串列表
    private val mAnswerString = ArrayList<String>()

    // 源数据列表
    private val sourceList = ArrayList<SourceVOS>()
    /**
     * Slot indexes that failed the latest checkAnswers; passed to the answer adapter's showResult.
     */
    private val wrongIndexes = mutableListOf<Int>()

    // 答案位置对应已选择的选项
    private var pickedMap: HashMap<Int, SourceVOS?> = LinkedHashMap()
    /**
     * Copies of the matched sources whose text is the full answer string; fillAnswerAndPlay uses
     * them to reveal the answer.
     */
    private val matchedSources = ArrayList<SourceVOS>()
    /**
     * One empty SourceVOS per matched answer, shown as the unfilled answer slots.
     */
    private val blankSources = ArrayList<SourceVOS>()
    private val tempSources = ArrayList<SourceVOS>()

    /**
     * Number of filled slots; submit is enabled only when it equals the number of answer strings.
     */
    private var selectedCount = 0
    /**
     * Failed submissions: 0 earns 10 gold, 1 earns 6, more earns 0, and reaching 2 makes the error
     * listener reveal the answer.
     */
    private var attemptCount = 0
    /**
     * While false, both adapters' click handlers return at once; it is cleared on submit and set
     * again after the error audio ends.
     */
    private var interactable = true
    /**
     * Lowercased answer strings that matched a source only when case was ignored; checkAnswers
     * compares these without case.
     */
    private val lowercaseAnswers = mutableListOf<String>()

    private val presenter = MakeSentenceBySortPicturePresenter()
    override fun getPresenter() = presenter
    override fun getLayoutId(): Int = R.layout.activity_make_sentence_by_sort_picture

    fun isInteractable() = interactable
    override fun isFullScreen(): Boolean = true

    fun setInteractable(value: Boolean) {
        interactable = value
    }

    /**
     * A flexbox layout lets the answer slots wrap across lines like words in a sentence.
     */
    private fun initAnswerRecycler() {
        val flexboxLayoutManager = FlexboxLayoutManager(mContext)
        rv_problem.layoutManager = flexboxLayoutManager
        mCustomPassFourAnswerAdapter = CustomPassFourAnswerAdapter(null)
        mCustomPassFourAnswerAdapter.bindToRecyclerView(rv_problem)
        rv_problem.adapter = mCustomPassFourAnswerAdapter
    }

    private fun initOptionRecycler() {
        val flexboxLayoutManager = FlexboxLayoutManager(mContext)
        rv_option.layoutManager = flexboxLayoutManager
        mCustomPassFourOptionAdapter = CustomPassFourOptionAdapter(null)
        rv_option.adapter = mCustomPassFourOptionAdapter
    }

    /**
     * Resets the per-question state, builds the slots and options from subjectList[position] and
     * then starts the guide. Bad data shows a toast and stops early, and unmatched answers show
     * the missing-material dialog.
     */
    private fun initUI(position: Int) {
        // 每次关进去字段都要初始化
        mAnswerString.clear()
        blankSources.clear()
        tempSources.clear()
        pickedMap.clear()
        interactable = true


        subject = subjectList[position]
        if (ObjectUtils.isEmpty(subject)) {
            ToastUtils.showShort("该题目存在异常,请稍后重试")
            return
        }

        // An empty audio path counts as a broken subject because the sentence audio is needed to
        // finish the question.
        mAudioPath = subject!!.sentenceAudio!!
        if (StringUtils.isEmpty(mAudioPath)) {
            ToastUtils.showShort("该题目存在异常,请稍后重试")
            return
        }

        // 显示切割后的句子
        val sentence = subject!!.sourceIds
        // Shows the sentence with slashes turned into spaces and Chinese characters removed.
        tv_content.text = CommonUtils.removeChineseChars(sentence.replace("/", " "))

        // 用"/"分割句子为答案列表
        mAnswerString.addAll(
            CommonUtils.removePunctuation(sentence).split(Regex("/")).dropLastWhile { it.isEmpty() },
        )

        // 匹配sourceVos
        mAnswerString.withIndex().forEach { (i, str) ->
            var isMatch = false
            // Takes the first source whose punctuation-free text is contained, case-sensitively,
            // in the answer string. For example, the answer "apples" matches a source "apple", and
            // the copy carries the text "apples".
            for (source in subject!!.sourceVOS) {
                if (CommonUtils.removePunctuation(str)
                        .contains(CommonUtils.removePunctuation(source!!.text), false)
                ) {
                    val newSource = source.copy(text = str)
                    matchedSources.add(newSource)
                    // Each match adds one blank slot and marks slot i empty in pickedMap, so the
                    // slots, options and pickedMap keys stay in step.
                    blankSources.add(SourceVOS())
                    sourceList.add(newSource)

                    pickedMap[i] = null
                    isMatch = true
                    break
                }
            }

            // Falls back to a case-insensitive search, so "I" can match a source text "i", and the
            // answer is recorded in lowercaseAnswers.
            if (!isMatch) {
                // 未匹配到忽略大小写
                subject!!.sourceVOS.firstOrNull {
                    CommonUtils.removePunctuation(str)
                        .contains(CommonUtils.removePunctuation(it!!.text), true)
                }?.let { source ->
                    // 记录需要忽略大小写比较的答案
                    lowercaseAnswers += str.toLowerCase()

                    val newSource = source.copy(text = str)
                    matchedSources.add(newSource)
                    blankSources.add(SourceVOS())
                    sourceList.add(newSource)

                    pickedMap[i] = null
                }
            }
        }

        // Any answer string without a source leaves sourceList shorter than mAnswerString, so the
        // question is skipped through the missing-material dialog.
        if (mAnswerString.size != sourceList.size) {
            PracticeUtils.showMissingMaterialDialog(mContext) {
                PracticeUtils.navigateToNext(mContext, partId, subjectList, this.position, answers)
            }
            return
        }

        // Only the options are shuffled; the blank slots stay in answer order.
        sourceList.shuffle()
        mCustomPassFourAnswerAdapter.setNewData(blankSources)
        mCustomPassFourOptionAdapter.setNewData(sourceList)
        // Posted so the option views are laid out before step 0 reads the on-screen position of
        // option 0.
        rv_option.post {
            startPassGuide()
        }
    }

    /**
     * Steps 0 and 1 place iv1 over the first option, then the first slot, by copying its window
     * location and measured size. Each then loads the matching icon and plays a prompt. Step 2
     * switches to the third hint, and any other step closes the guide and mutes the player.
     */
    private fun showGuideStep(step: Int) {
        when (step) {
            0 -> {
                iv3.visibility = View.GONE
                finger3.visibility = View.GONE
                tv3.visibility = View.GONE

                iv1.visibility = View.VISIBLE
                finger1.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE

                tv1.text = "请根据文字点击正确的图片顺序"
                val optionViewHolder =
                    (rv_option.layoutManager as FlexboxLayoutManager).findViewByPosition(0)!!
                val rootView = optionViewHolder.findViewById<View>(R.id.container)
                val location = IntArray(2)
                val layoutParams =
                    iv1.layoutParams as RelativeLayout.LayoutParams
                rootView.getLocationInWindow(location)
                layoutParams.marginStart = location[0]
                layoutParams.topMargin = location[1]
                layoutParams.width = rootView.measuredWidth
                layoutParams.height = rootView.measuredHeight
                iv1.layoutParams = layoutParams
                Glide.with(mContext).load(
                    (mCustomPassFourOptionAdapter.data[0] as SourceVOS).icon,
                ).transform(
                    RoundedCornersTransformation(
                        DisplayUtils.dpToPx(mContext, 5f),
                        0,
                        RoundedCornersTransformation.CornerType.ALL,
                    ),
                ).into(iv1)
                mMediaPlayer.playUrl("rawresource:///2131623943")
            }
            1 -> {
                val answerViewHolder =
                    (rv_problem.layoutManager as FlexboxLayoutManager).findViewByPosition(0)!!
                val rootView = answerViewHolder.findViewById<View>(R.id.container)
                val location = IntArray(2)
                val layoutParams =
                    iv1.layoutParams as RelativeLayout.LayoutParams
                rootView.getLocationInWindow(location)
                layoutParams.marginStart = location[0]
                layoutParams.topMargin = location[1]
                layoutParams.width = rootView.measuredWidth
                layoutParams.height = rootView.measuredHeight
                iv1.layoutParams = layoutParams
                tv1.text = "点击图片可以重新选择哦"
                // If slot 0 is still blank its icon is empty, so the first option's icon is shown
                // instead.
                val icon = if ((mCustomPassFourAnswerAdapter.data[0] as SourceVOS).icon.isEmpty()) {
                    (mCustomPassFourOptionAdapter.data[0] as SourceVOS).icon
                } else {
                    (mCustomPassFourAnswerAdapter.data[0] as SourceVOS).icon
                }
                Glide.with(mContext).load(
                    icon,
                ).transform(
                    RoundedCornersTransformation(
                        DisplayUtils.dpToPx(mContext, 5f),
                        0,
                        RoundedCornersTransformation.CornerType.ALL,
                    ),
                ).into(iv1)
                mMediaPlayer.playUrl("rawresource:///2131623944")
            }
            2 -> {
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE

                iv3.visibility = View.VISIBLE
                finger3.visibility = View.VISIBLE
                tv3.visibility = View.VISIBLE

                mMediaPlayer.playUrl("rawresource:///2131623937")
            }
            else -> {
                // The replay button stays hidden when passState is 3.
                if (passState != 3) {
                    guideImg.visibility = View.VISIBLE
                }
                guide.visibility = View.GONE
                mMediaPlayer.setMuted(true)
            }
        }

        guideStep = step
    }

    /**
     * Pauses audio and opens CloseActivity with request code 1024, which onActivityResult handles.
     */
    private fun openCloseActivity() {
        mMediaPlayer.pause()
        startActivityForResult<CloseActivity>(
            1024,
            "position" to position,
            "partId" to partId,
        )
    }

    /**
     * Puts each matched source into the slot whose answer string equals its text once punctuation
     * is ignored. Because each copy carries its own answer string, every slot gets its correct
     * picture. The slots are then shown green and the sentence audio plays, and mCompleteListener
     * moves on when it ends.
     */
    private fun fillAnswerAndPlay() {
        mAnswerString
            .forEachIndexed { i, str ->
                matchedSources.forEach {
                    if (CommonUtils.removePunctuation(str) == CommonUtils.removePunctuation(it.text)) {
                        mCustomPassFourAnswerAdapter.setData(i, it)
                    }
                }
            }
        // Posted so the green state is applied after the queued slot updates.
        rv_option.post {
            mCustomPassFourAnswerAdapter.showAllGreen()
        }
        mMediaPlayer.playUrlWithListener(mAudioPath, mCompleteListener)
    }

    /**
     * Shows the guide only when passState is 1 and hides it otherwise; saveGuide is called in both
     * cases.
     */
    private fun startPassGuide() {
        passState = PracticeUtils.getGuideState(subjectList[position].customsPassId, partId.toInt())
        if (passState == 1) {
            showGuideStep(0)
            guide.visibility = View.VISIBLE
        } else {
            showGuideStep(3)
        }
        PracticeUtils.saveGuide(subjectList[position].customsPassId, partId.toInt())
    }

    /**
     * Slot i is right when its answer string, without punctuation, contains the picked text,
     * ignoring case only for answers in lowercaseAnswers. For example, with answers ["I","like"]
     * and picks ["like","I"], both fail and wrongIndexes becomes [0, 1]. Every slot must be
     * filled, which the submit button's enable rule ensures.
     */
    private fun checkAnswers(): Boolean {
        wrongIndexes.clear()
        var isRight = true

        mAnswerString.indices.forEach { i ->
            if (!CommonUtils.removePunctuation(mAnswerString[i]).contains(
                    CommonUtils.removePunctuation(pickedMap[i]!!.text),
                    lowercaseAnswers.contains(mAnswerString[i].toLowerCase()),
                )
            ) {
                wrongIndexes.add(i)
                isRight = false
            }
        }

        return isRight
    }

    /**
     * Disables the back button so it cannot open CloseActivity during navigation, then calls
     * navigateToNext with the current position.
     */
    fun retryPractice() {
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        // When the error sound ends, every option is deselected; on the second failure the answer
        // is revealed, otherwise the options are redrawn and taps are allowed again.
        mErrorDoubleListener = object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int,
            ) {
                if (playbackState == Player.STATE_ENDED) {
                    sourceList.forEach { it.select = false }
                    if (attemptCount == 2) {
                        fillAnswerAndPlay()
                        return
                    }

                    mCustomPassFourOptionAdapter.notifyDataSetChanged()
                    setInteractable(true)
                }
            }
        }

        // Ends the question once the success or reveal audio has finished.
        mCompleteListener = object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int,
            ) {
                if (playbackState == Player.STATE_ENDED) {
                    retryPractice()
                }
            }
        }

        // 返回按钮
        RxView
            .clicks(top.findViewById<ImageView>(R.id.btn_left))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // The 2-second throttle keeps a double tap from opening CloseActivity twice.
                openCloseActivity()
            }

        // 跳过按钮
        RxView
            .clicks(top.findViewById<Button>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Clears option selection and mutes audio before leaving this question.
                sourceList.forEach { it.select = false }

                mMediaPlayer.setMuted(true)
                PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
            }

        // 上一题
        RxView
            .clicks(top.findViewById<Button>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                sourceList.forEach { it.select = false }

                mMediaPlayer.setMuted(true)
                // Passes position - 2 where skip passes position; for example, at position 5 this
                // passes 3 and skip passes 5.
                PracticeUtils.navigateToNext(mContext, partId, subjectList, position - 2, answers)
            }

        // 提交按钮
        RxView
            .clicks(btn_next)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Locks submit and the pictures until the feedback audio decides what comes next.
                btn_next.isEnabled = false
                setInteractable(false)
                // Reset because every pickedMap entry is cleared at the end of this handler.
                selectedCount = 0

                if (checkAnswers()) {
                    mCustomPassFourAnswerAdapter.showAllGreen()
                    iv_gold.visibility = View.VISIBLE
                    // Gold depends on earlier failures: a first-try success earns 10, a success
                    // after one failure earns 6.
                    val gold = when (attemptCount) {
                        0 -> {
                            MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_10)
                            10
                        }
                        1 -> {
                            MyUtils.loadGifIntoView(this, iv_gold, R.drawable.gold_6)
                            6
                        }
                        else -> 0
                    }
                    answer.gold = gold

                    // Plays the success sound and then the sentence, after which mCompleteListener
                    // ends the question.
                    mMediaPlayer.playPlaylistWithListener(
                        arrayOf("rawresource:///2131623951", mAudioPath),
                        mCompleteListener,
                    )
                } else {
                    // Incremented before showResult, so the adapter sees 1 after the first failure
                    // and 2 after the second.
                    attemptCount++

                    mMediaPlayer.playUrlWithListener(
                        "rawresource:///2131623961",
                        mErrorDoubleListener,
                    )
                    mCustomPassFourAnswerAdapter.showResult(attemptCount, wrongIndexes)
                }

                // Empties every pickedMap entry so the next round fills slots again from index 0.
                val size = pickedMap.size
                for (i in 0 until size) {
                    pickedMap[i] = null
                }
            }

        // Tapping a filled slot clears it and deselects the option it held; taps are ignored when
        // locked or when the slot is already empty.
        mCustomPassFourAnswerAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int,
            ) {
                if (!isInteractable()) {
                    return
                }
                if (pickedMap[position] == null) {
                    return
                }
                adapter.setData(position, SourceVOS())
                mCustomPassFourOptionAdapter.data.indices.forEach { i ->
                    if (pickedMap[position] == mCustomPassFourOptionAdapter.data[i]) {
                        sourceList[i].select = false
                        mCustomPassFourOptionAdapter.notifyDataSetChanged()
                    }
                }
                // If all slots were full, submit is disabled before the count drops below the
                // total.
                if (selectedCount == mAnswerString.size) {
                    btn_next.isEnabled = false
                }
                selectedCount--
                pickedMap[position] = null
            }
        })

        // Tapping a selected option deselects it and clears the slot holding it. Tapping an
        // unselected option plays its audio, selects it and puts it into the first empty slot,
        // unless every slot is already filled.
        mCustomPassFourOptionAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int,
            ) {
                if (!isInteractable()) {
                    return
                }

                // 如果当前图片处于选中,点击后需要取消
                val maskView = view.findViewById<ImageView>(R.id.iv_mask)
                // A visible mask marks this option as already selected.
                if (maskView.visibility != View.GONE) {
                    if (selectedCount == mAnswerString.size) {
                        btn_next.isEnabled = false
                    }
                    selectedCount--
                    if (selectedCount < 0) {
                        selectedCount = 0
                    }
                    sourceList[position].select = false
                    mCustomPassFourOptionAdapter.notifyDataSetChanged()
                    val size = pickedMap.size
                    for (i in 0 until size) {
                        // Clears only the first slot holding this option, then stops.
                        if (pickedMap[i] == sourceList[position]) {
                            pickedMap[i] = null
                            mCustomPassFourAnswerAdapter.setData(i, SourceVOS())
                            return
                        }
                    }
                    return
                }

                // All slots are filled, so further picks are ignored until one is cleared.
                if (selectedCount >= mAnswerString.size) {
                    return
                }
                mMediaPlayer.playUrl((adapter.data[position] as SourceVOS).audio)
                selectedCount++
                sourceList[position].select = true
                mCustomPassFourOptionAdapter.notifyDataSetChanged()

                val size = pickedMap.size
                for (i in 0 until size) {
                    if (pickedMap[i] == null) {
                        pickedMap[i] = sourceList[position]
                        mCustomPassFourAnswerAdapter.setData(i, sourceList[position])
                        break
                    }
                }

                // The last pick enables submit; with 3 answers, the third pick makes selectedCount
                // 3.
                if (selectedCount == mAnswerString.size) {
                    btn_next.isEnabled = true
                }
            }
        })

        // Each tap on the overlay advances one guide step; the 2-second throttle stops a double
        // tap from skipping a step.
        RxView
            .clicks(guide)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { showGuideStep(guideStep + 1) }

        // The replay button mutes the player and restarts the guide from step 0.
        guideImg.onClick {
            mMediaPlayer.setMuted(true)
            guide.visibility = View.VISIBLE
            showGuideStep(0)
        }
    }

    override fun initData() {
        position = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")

        answers = PracticeUtils.answers
        subjectList = PracticeUtils.subjects

        // 初始化进度
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = position * 100 / subjectList.size
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }

        // The answer record is created and the UI built only when initAnswersIfEmpty returns false
        // and the subject has sentence audio; otherwise the missing-material dialog skips the
        // question.
        if (!PracticeUtils.initAnswersIfEmpty(partId, position) &&
            !subjectList[position].sentenceAudio.isNullOrEmpty()
        ) {
            answer = PracticeUtils.insertAnswer(
                partId,
                subjectList[position].customsPassId,
                position.toLong(),
                answers,
            )
            initUI(position)
        } else {
            PracticeUtils.showMissingMaterialDialog(mContext) {
                PracticeUtils.navigateToNext(mContext, partId, subjectList, position, answers)
            }
        }
    }

    /**
     * Creates the player and both lists; submit starts disabled until every slot is filled.
     */
    override fun initView() {
        mMediaPlayer = MyExoPlayer()
        btn_next.isEnabled = false

        initAnswerRecycler()
        initOptionRecycler()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // CloseActivity result: 1 finishes this screen, 2 calls navigateToNext with -1, and 3
        // resumes the paused audio.
        if (requestCode == 1024) {
            when (resultCode) {
                1 -> finish()
                2 -> {
                    PracticeUtils.navigateToNext(mContext, partId, subjectList, -1, answers)
                }
                3 -> mMediaPlayer.resume()
            }
        }
    }

    override fun onBackPressed() {
        openCloseActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.release()
    }

    /**
     * After returning from onStop, CloseActivity is reopened unless one is already open.
     */
    override fun onResume() {
        super.onResume()

        if (wasStopped &&
            ActivityManager.countActivities(CloseActivity::class.java) == 0
        ) {
            openCloseActivity()
        }
        wasStopped = false
    }

    /**
     * Pauses audio and hides the gold animation while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        wasStopped = true
        mMediaPlayer.pause()

        iv_gold.visibility = View.GONE
    }
}
