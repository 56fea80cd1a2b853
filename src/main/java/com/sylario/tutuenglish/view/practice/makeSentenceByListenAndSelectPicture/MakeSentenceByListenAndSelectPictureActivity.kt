/*
 * Runs one listen-and-order-the-pictures exercise. The subject's answer string is split on "/"
 * into ordered parts, and each part is matched to a picture option. The options are shuffled into
 * a lower grid (rv_option), while an upper grid (rv_problem) holds one empty slot per part.
 * Tapping an option fills the first empty slot; tapping a filled slot or a selected option takes
 * it back. selectedCount, placedItems and the select flags must change together in each handler.
 * btn_next is enabled only when every slot is filled; it then checks each slot against its part
 * and plays a sound whose end either continues the exercise or moves on through navigateToNext.
 */
package com.sylario.tutuenglish.view.practice.makeSentenceByListenAndSelectPicture

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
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

import java.util.concurrent.TimeUnit

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.activity_make_sentence_by_listen_and_select_picture.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class MakeSentenceByListenAndSelectPictureActivity :
    BaseActivity<IBaseView, MakeSentenceByListenAndSelectPicturePresenter>(), IBaseView {
    /**
     * Number of filled slots. btn_next is enabled exactly when this equals answerStrings.size.
     */
    private var selectedCount = 0       // 已选中的图片数量
    /**
     * Incremented on each failed check of the current subject. A correct check awards 10 gold at 0
     * and 6 at 1, and none from 2 on. When the wrong-answer sound ends with this at 2, the right
     * order is filled in.
     */
    private var tutorialStep = 0         // 答错次数
    /**
     * Set by startPassGuide from PracticeUtils.getGuideState. 1 opens the guide overlay; 3 keeps
     * guideImg hidden when the guide closes.
     */
    private var guideState = 0           // 引导状态：1=显示引导
    /**
     * Returned by isFullScreen and not changed in this class.
     */
    private var swipeBackEnabled = true
    /**
     * Gates the horn and octopus taps. It is cleared when btn_next is pressed and set again only
     * when the wrong-answer sound ends.
     */
    private var audioEnabled = true       // 是否允许音频播放
    /**
     * Index into subjectList, read from the "position" extra. It is passed to navigateToNext and
     * to CloseActivity.
     */
    private var currentPosition = 0      // 当前题目索引
    /**
     * The guide overlay tap calls applyTutorialStep(lastStep + 1), so the guide advances one stage
     * per tap.
     */
    private var lastStep = -1           // 上一个教程步骤，用于引导跳转
    private val presenter = MakeSentenceByListenAndSelectPicturePresenter()
    private lateinit var mediaPlayer: MyExoPlayer   // 自定义播放器
    /**
     * Shared with PracticeUtils.subjects; indexed by currentPosition.
     */
    private lateinit var subjectList: List<Subject>       // 题目列表
    private lateinit var answerList: ArrayList<Answer>     // 答案列表
    private lateinit var partId: String                    // 部分ID
    private lateinit var currentSubject: Subject           // 当前题目
    /**
     * Returned by PracticeUtils.insertAnswer; btn_next writes the gold earned into it.
     */
    private lateinit var currentAnswer: Answer             // 当前答案
    private var sentenceAudioUrl: String? = null           // 句子音频链接
    /**
     * Attached to the playback that follows a correct answer and to the one in showCorrectAnswers,
     * so both paths end in restartPractice.
     */
    private var completeListener: Player.EventListener? = null  // 播放完成监听器
    /**
     * Attached only to the wrong-answer sound.
     */
    private var errorListener: Player.EventListener? = null     // 错误监听器

    /**
     * Its size is the slot count and the fill target for selectedCount.
     */
    private val answerStrings = ArrayList<String>()         // 答案字符串数组（按顺序）
    /**
     * Holds the same objects as sourceItems, in shuffled order; an index here is the position in
     * optionAdapter's data.
     */
    private val optionList = ArrayList<SourceVOS>()         // 选项列表
    /**
     * Maps slot index to the option placed there; null means empty. Keys 0..n-1 are inserted in
     * order, so loops over 0 until size visit every slot.
     */
    private val placedItems: MutableMap<Int, SourceVOS?> = LinkedHashMap()  // 已放置的选项

    /**
     * Unshuffled copies of the matched options, in answer order; showCorrectAnswers searches it.
     */
    private val sourceItems = ArrayList<SourceVOS>()        // 完整选项列表
    /**
     * Blank SourceVOS placeholders, one per slot, given to answerAdapter as its data.
     */
    private val answerItems = ArrayList<SourceVOS>()        // 答案列表
    /**
     * Set in onStop and read in onResume to reopen CloseActivity after a return from the
     * background.
     */
    private var isBackgrounded = false                      // 是否在后台

    private lateinit var answerAdapter: CustomPassFourAnswerAdapter  // 答案区域适配器
    private lateinit var optionAdapter: CustomPassFourOptionAdapter  // 选项区域适配器
    private val pendingItems = ArrayList<SourceVOS>()

    /**
     * Read by both adapter click handlers; it is false while a check's sounds play.
     */
    private var clickEnabled = true                          // 是否允许点击

    override fun getPresenter(): MakeSentenceByListenAndSelectPicturePresenter {
        return presenter
    }

    /**
     * The upper grid starts with no data; loadSubject fills it with placeholders through
     * setNewData.
     */
    private fun setupAnswerRecycler() {
        // 创建 Flexbox 布局管理器，用于答案
        val flexboxLayoutManager = FlexboxLayoutManager(getActivityContext())
        rv_problem.layoutManager = flexboxLayoutManager
        answerAdapter = CustomPassFourAnswerAdapter(null)
        answerAdapter.bindToRecyclerView(rv_problem)
        rv_problem.adapter = answerAdapter
    }

    /**
     * The lower grid likewise gets its options from loadSubject.
     */
    private fun setupOptionRecycler() {
        // 创建 Flexbox 布局管理器，用于选项
        val optionLayoutManager = FlexboxLayoutManager(getActivityContext())
        rv_option.layoutManager = optionLayoutManager
        // 初始化选项适配器
        optionAdapter = CustomPassFourOptionAdapter(null)
        optionAdapter.bindToRecyclerView(rv_option)
        rv_option.adapter = optionAdapter
    }

    fun isClickEnabled(): Boolean {
        return clickEnabled
    }

    /**
     * The wrong-answer listener sets this back to true when its sound ends.
     */
    fun setClickEnabled(enabled: Boolean) {
        clickEnabled = enabled
    }

    /**
     * 加载并初始化题目
     *
     * @param pos 题目索引
     */
    private fun loadSubject(pos: Int) {
        // Resets per-subject state so the subject starts with no slot filled and input allowed.
        answerStrings.clear()
        answerItems.clear()
        pendingItems.clear()
        placedItems.clear()
        clickEnabled = true
        currentSubject = subjectList[pos]
        sentenceAudioUrl = currentSubject.sentenceAudio
        // 使用 / 拆分答案字符串
        val cleanParts = Regex("/")
            .split(CommonUtils.removePunctuation(currentSubject.sourceIds))
            .dropLastWhile { it.isEmpty() }
        answerStrings.addAll(cleanParts)

        var orderIndex = 0
        // Each part takes the first option whose stripped text is contained in the stripped part.
        // A case-sensitive search runs first, then a case-insensitive one. A case-insensitive hit
        // records the lowercased part in lowerAnswers, so checkAllCorrect applies the same
        // leniency to that slot.
        answerStrings.forEach { ansText ->
            // 精确匹配：option 文本包含在 ansText 中
            val exact = currentSubject.sourceVOS.firstOrNull {
                CommonUtils.removePunctuation(ansText).contains(CommonUtils.removePunctuation(it!!.text))
            }
            val item = exact ?: currentSubject.sourceVOS.firstOrNull {
                CommonUtils.removePunctuation(ansText).contains(CommonUtils.removePunctuation(it!!.text), ignoreCase = true).also { matched ->
                    if (matched) lowerAnswers.add(ansText.toLowerCase())
                }
            }
            // An unmatched part still advances orderIndex but adds no option or slot. That leaves
            // answerStrings larger than optionList and sends the subject down the dialog path
            // below.
            if (item != null) {
                // The copy keeps the option's own audio. An option tap passes that value to
                // playAudio.
                val sourceItem = item.copy()       // 可点选项
                sourceItems.add(sourceItem)
                answerItems.add(SourceVOS())                      // 占位
                optionList.add(sourceItem)
                placedItems[orderIndex] = null                    // 初始时无填充
            }
            orderIndex++
        }
        // 如果匹配后 options 数量 != answers 数量，直接弹窗并跳转
        if (answerStrings.size != optionList.size) {
            PracticeUtils.showMissingMaterialDialog(getActivityContext()) {
                PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, currentPosition, answerList)
            }
            return
        }

        // 打乱选项顺序，答案区占位不变
        optionList.shuffle()
        answerAdapter.setNewData(this.answerItems)
        optionAdapter.setNewData(this.optionList)

        val rv = rv_option
        // applyTutorialStep(0) reads findViewByPosition(0) and measured sizes from rv_option.
        // Posting waits until the new data is laid out, so the non-null assertion there has a view
        // to find.
        rv.post { startPassGuide() }
    }

    // 根据关卡引导状态决定是否显示引导
    private fun startPassGuide() {
        // When guideState is 1, the overlay opens at stage 0. Any other value passes 4, which
        // falls to the closing branch and plays the sentence audio. saveGuide then records the
        // guide for this customsPassId and partId.
        guideState = PracticeUtils.getGuideState(subjectList[currentPosition].customsPassId, partId.toInt())
        if (guideState == 1) {
            applyTutorialStep(0)
            guide.visibility = View.VISIBLE
        } else {
            applyTutorialStep(4)
        }
        PracticeUtils.saveGuide(subjectList[currentPosition].customsPassId, partId.toInt())
    }

    /**
     * Called 500 ms after the success playback ends. The close button is disabled first, so a tap
     * during navigation cannot also open CloseActivity.
     */
    fun restartPractice() {
        top.findViewById<ImageView>(R.id.btn_left).isEnabled = false
        PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, currentPosition, answerList)
    }

    @SuppressLint("CheckResult")
    override fun initData() {

        // 1. 播放错误监听器（用于答错后调用）
        errorListener = object : Player.EventListener {
            override fun onPlayerStateChanged(ready: Boolean, state: Int) {
                when (state) {
                    Player.STATE_ENDED -> {
                        // tutorialStep was incremented before this sound started, so 2 means this
                        // is the second miss.
                        if (tutorialStep == 2) {
                            // 第 2 次答错，直接显示答案 + 播放句子音频
                            showCorrectAnswers()
                        } else {
                            // 正常流程：恢复点击 & 开启音频
                            audioEnabled = true
                            setClickEnabled(true)
                        }
                    }
                }
            }
        }
        // 2. 播放完成监听器（全部答对后播放）
        completeListener = object : Player.EventListener {
            override fun onPlayerStateChanged(ready: Boolean, state: Int) {
                if (state == Player.STATE_ENDED) {
                    // The 500 ms delay lets the end of playback settle before navigation.
                    Handler().postDelayed({ restartPractice() }, 500)
                }
            }
        }

        // 点击喇叭播放句子音频
        RxView.clicks(iv_horn)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (audioEnabled) {
                    sentenceAudioUrl?.let { playAudio(it, true) }
                }
            }

        // 点击大章鱼播放句子音频（与喇叭功能一致）
        RxView.clicks(iv_octopus)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (audioEnabled) {
                    sentenceAudioUrl?.let { playAudio(it, true) }  // 直接播放句子音频
                }
            }

        // 左上角关闭按钮
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                openCloseActivity()
            }

        // “跳过”按钮
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Select flags and muting are cleared before leaving, as in the other navigation
                // handlers.
                for (s in optionList) {
                    s.select = (false)
                }
                mediaPlayer.setMuted(true)
                PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, currentPosition, answerList)
            }

        // “上一题”按钮
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                for (s in optionList) {
                    s.select = (false)
                }
                mediaPlayer.setMuted(true)
                // Passes currentPosition - 2 where skip passes currentPosition; from position 5,
                // for example, this passes 3.
                PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, currentPosition - 2, answerList)
            }

        // “下一题”按钮
        RxView.clicks(btn_next)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Input, audio and the button are locked before checking, so slots cannot change
                // while result sounds play. selectedCount is zeroed because the slots are emptied
                // at the end of this handler.
                audioEnabled = false
                btn_next.isEnabled = false
                setClickEnabled(false)
                selectedCount = 0

                // checkAllCorrect asserts that every slot is non-null. That holds because btn_next
                // is enabled only when all slots are filled.
                if (checkAllCorrect()) {
                    iv_gold.visibility = View.VISIBLE
                    // Gold by failed tries: 0 gives 10 with its animation, 1 gives 6, and 2 or
                    // more gives 0 with no animation.
                    currentAnswer.gold = when (tutorialStep) {
                        0 -> {
                            MyUtils.loadGifIntoView(this@MakeSentenceByListenAndSelectPictureActivity, iv_gold, R.drawable.gold_10)
                            10
                        }
                        1 -> {
                            MyUtils.loadGifIntoView(this@MakeSentenceByListenAndSelectPictureActivity, iv_gold, R.drawable.gold_6)
                            6
                        }
                        else -> 0
                    }
                    answerAdapter.showAllGreen()

                    // Plays a bundled sound and then the sentence audio; completeListener fires
                    // when the whole list ends.
                    mediaPlayer.playPlaylistWithListener(
                        arrayOf(
                            "rawresource:///2131623951",
                            sentenceAudioUrl
                        ),
                        completeListener!!
                    )
                } else {
                    // Incremented before showResult, so the adapter receives the new count
                    // together with the wrongIndexes from this check.
                    tutorialStep++
                    mediaPlayer.playUrlWithListener(
                        "rawresource:///2131623961",
                        errorListener!!
                    )

                    answerAdapter.showResult(tutorialStep, wrongIndexes)
                    optionAdapter.notifyDataSetChanged()
                }

                // After either outcome, every slot counts as empty and no option is selected. The
                // upper grid still shows the last pictures, and new option taps overwrite them
                // slot by slot.
                for (i in 0 until placedItems.size) {
                    placedItems[i] = null
                }
                for (s in optionList) {
                    s.select = false
                }
            }

        // 答案中点击清除 → 撤回选项
        answerAdapter.setOnItemClickListener { adapter, view, position ->
            if (isClickEnabled() && placedItems[position] != null) {
                adapter.setData(position, SourceVOS())  // 清空占位

                for (i in 0 until optionAdapter.data.size) {
                    if (placedItems[position] == optionAdapter.data[i]) {
                        optionList[i].select = false
                        optionAdapter.notifyDataSetChanged()
                    }
                }

                // The full check runs before the decrement. With 3 slots and a count of 3, the
                // button is disabled and the count drops to 2.
                if (selectedCount == answerStrings.size) {
                    btn_next.isEnabled = false
                }
                selectedCount--
                placedItems[position] = null
            }
        }

        // 选项区点击 → 标记选中并填入答案
        optionAdapter.setOnItemClickListener { adapter, view, position ->
            if (isClickEnabled()) {
                // 已选中 → 点击撤回
                if (view.findViewById<ImageView>(R.id.iv_mask).visibility != View.GONE) {
                    if (selectedCount == answerStrings.size) {
                        btn_next.isEnabled = false
                    }
                    selectedCount--
                    if (selectedCount < 0) selectedCount = 0
                    optionList[position].select = false
                    optionAdapter.notifyDataSetChanged()

                    // Finds the slot holding this option and empties both the map entry and the
                    // slot's view.
                    for (i in 0 until placedItems.size) {
                        if (placedItems[i] == optionList[position]) {
                            placedItems[i] = null
                            answerAdapter.setData(i, SourceVOS())
                            break
                        }
                    }
                } else {
                    // 未选中 → 填入第一个空位
                    if (selectedCount < answerStrings.size) {
                        // Option audio plays without the horn animation.
                        val audio = (adapter.data[position] as SourceVOS).audio
                        playAudio(audio, false)

                        selectedCount++
                        optionList[position].select = true
                        optionAdapter.notifyDataSetChanged()

                        // 填入空位
                        for (i in 0 until placedItems.size) {
                            if (placedItems[i] == null) {
                                placedItems[i] = optionList[position]
                                answerAdapter.setData(i, optionList[position])
                                break
                            }
                        }

                        // 填满 → 允许下一题
                        if (selectedCount == answerStrings.size) {
                            btn_next.isEnabled = true
                        }
                    }
                }
            }
        }

        // Each tap on the overlay advances one stage. From stage 3 it passes 4, which closes the
        // guide.
        RxView.clicks(guide)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                applyTutorialStep(lastStep + 1)
            }

        // 引导图点击 → 手动进入引导
        guideImg.onClick {
            // Replays the guide from stage 0. Muting first stops whatever audio was playing.
            mediaPlayer.setMuted(true)
            guide.visibility = View.VISIBLE
            applyTutorialStep(0)
        }

    }

    /**
     * Stages 0 to 3 show a highlight view with a finger and text, and each plays its own bundled
     * voice. Stage 0 frames the first option, 1 the horn, 2 the first slot, and 3 shows iv3. Any
     * other value closes the overlay. lastStep is set for every value.
     */
    private fun applyTutorialStep(step: Int) {
        when (step) {
            0 -> {
                iv3.visibility = View.GONE
                finger3.visibility = View.GONE
                tv3.visibility = View.GONE
                iv1.visibility = View.VISIBLE
                finger1.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                tv1.text = "请根据语音点击正确的图片顺序"

                val flexboxLayoutManager =
                    rv_option.layoutManager as FlexboxLayoutManager
                // This needs option 0 to be laid out, which is why loadSubject posts
                // startPassGuide.
                val firstVisible = flexboxLayoutManager.findViewByPosition(0)!!
                val container = firstVisible.findViewById<View>(R.id.container)
                val location = IntArray(2)
                iv1.apply {
                    val params =
                        layoutParams as RelativeLayout.LayoutParams
                    // The container's window coordinates become iv1's start and top margins, and
                    // its measured size becomes iv1's size.
                    container.getLocationInWindow(location)
                    params.setMarginStart(location[0])
                    params.topMargin = location[1]
                    params.width = container.measuredWidth
                    params.height = container.measuredHeight

                    this.layoutParams = params
                }

                Glide.with(getActivityContext())
                    .load(optionAdapter.data[0].icon)
                    .transform(
                        RoundedCornersTransformation(
                            DisplayUtils.dpToPx(getActivityContext(), 5f),
                            0,
                            RoundedCornersTransformation.CornerType.ALL
                        )
                    )
                    .into(iv1)

                mediaPlayer.playUrl("rawresource:///2131623942")
            }

            1 -> {
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE
                iv2.visibility = View.VISIBLE
                finger2.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                val location = IntArray(2)
                iv2.run {
                    // Positions iv2 over the horn using the same margin approach as stage 0.
                    val layoutParams =
                        iv1.layoutParams as RelativeLayout.LayoutParams
                    iv_horn.getLocationInWindow(location)
                    layoutParams.setMarginStart(location[0])
                    layoutParams.topMargin = location[1]
                    layoutParams.width = iv_horn.measuredWidth
                    layoutParams.height = iv_horn.measuredHeight
                    this.layoutParams = layoutParams
                }

                mediaPlayer.playUrl("rawresource:///2131623945")
            }

            2 -> {
                iv2.visibility = View.GONE
                finger2.visibility = View.GONE
                tv2.visibility = View.GONE
                iv1.visibility = View.VISIBLE
                finger1.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE

                val flexboxLayoutManager =
                    rv_problem.layoutManager as FlexboxLayoutManager

                val firstVisible = flexboxLayoutManager.findViewByPosition(0)!!
                val container = firstVisible.findViewById<View>(R.id.container)
                val location = IntArray(2)
                iv1.apply {
                    val params =
                        layoutParams as RelativeLayout.LayoutParams
                    container.getLocationInWindow(location)
                    params.setMarginStart(location[0])
                    params.topMargin = location[1]
                    params.width = container.measuredWidth
                    params.height = container.measuredHeight

                    this.layoutParams = params
                }
                // An empty slot 0 holds a blank placeholder with an empty icon, so the first
                // option's picture is shown instead.
                val firstIcon = if (answerAdapter.data[0].icon.isEmpty()) {
                    optionAdapter.data[0].icon
                } else {
                    answerAdapter.data[0].icon
                }
                Glide.with(getActivityContext())
                    .load(firstIcon)
                    .transform(
                        RoundedCornersTransformation(
                            DisplayUtils.dpToPx(getActivityContext(), 5f),
                            0,
                            RoundedCornersTransformation.CornerType.ALL
                        )
                    )
                    .into(iv1)
                tv1.text = "点击图片可以重新选择哦"
                mediaPlayer.playUrl("rawresource:///2131623944")
            }

            3 -> {
                iv1.visibility = View.GONE
                finger1.visibility = View.GONE
                tv1.visibility = View.GONE
                iv3.visibility = View.VISIBLE
                finger3.visibility = View.VISIBLE
                tv3.visibility = View.VISIBLE
                mediaPlayer.playUrl("rawresource:///2131623937")
            }

            else -> {
                // A guideState of 3 leaves the guide-replay button hidden.
                if (guideState != 3) {
                    guideImg.visibility = View.VISIBLE
                }

                guide.visibility = View.GONE
                mediaPlayer.setMuted(true)
                // Closing the guide starts the sentence audio, with the horn animation.
                sentenceAudioUrl?.let { playAudio(it, true) }
            }
        }
        lastStep = step

    }

    /**
     * With animation, the horn animates until the player's completion callback stops it; without
     * it, the URL just plays.
     */
    private fun playAudio(url: String, withAnimation: Boolean) {
        if (withAnimation) {
            startHornAnimation()
            mediaPlayer.playUrlWithCallback(url, object : MyExoPlayer.OnPlayCompleteListener {
                override fun onComplete() {
                    stopHornAnimation()
                }
            })
        } else {
            mediaPlayer.playUrl(url)
        }
    }

    /**
     * Pauses audio and opens CloseActivity with request code 1024, whose result codes
     * onActivityResult handles.
     */
    private fun openCloseActivity() {
        mediaPlayer.pause()
        startActivityForResult<CloseActivity>(
            1024,
            "position" to currentPosition,
            "partId" to partId
        )
    }

    /**
     * Each slot gets every source item whose stripped text equals its stripped part. This is exact
     * equality, unlike the containment used in matching. When several items match, the last wins;
     * when none does, the slot keeps its current picture. completeListener then leads to
     * restartPractice.
     */
    private fun showCorrectAnswers() {
        // 按答案顺序把正确选项填入答案区域（去标点比较）
        var index = 0
        for (ansText in answerStrings) {
            for (item in sourceItems) {
                if (CommonUtils.removePunctuation(ansText) == CommonUtils.removePunctuation(item.text)) {
                    answerAdapter.setData(index, item)
                }
            }
            index++
        }

        // 显示正确答案
        rv_option.post { answerAdapter.showAllGreen() }

        // 播放句子音频
        mediaPlayer.playUrlWithListener(sentenceAudioUrl, completeListener!!)

    }

    /**
     * iv_horn's drawable must be an AnimationDrawable, or this cast throws.
     */
    private fun startHornAnimation() {
        val anim = iv_horn.drawable as AnimationDrawable
        anim.start()
    }

    private fun stopHornAnimation() {
        val anim = iv_horn.drawable as AnimationDrawable
        anim.stop()
        // selectDrawable(0) returns the horn to its first frame after stopping.
        anim.selectDrawable(0)
    }

    // 错误项下标
    private val wrongIndexes = ArrayList<Int>()

    /**
     * Lowercased parts that loadSubject matched case-insensitively; checkAllCorrect compares
     * case-insensitively only for these.
     */
    private val lowerAnswers = ArrayList<String>()

    /** 
     * 检查所有答案是否正确
     */
    private fun checkAllCorrect(): Boolean {
        wrongIndexes.clear()
        for (i in answerStrings.indices) {
            val ansWithoutPunct = CommonUtils.removePunctuation(answerStrings[i])
            val selWithoutPunct = CommonUtils.removePunctuation(placedItems[i]!!.text)
            val match = if (answerStrings[i].toLowerCase() in lowerAnswers) {
                // 选项包含答案，忽略大小写
                ansWithoutPunct.contains(selWithoutPunct, ignoreCase = true)
            } else {
                // 普通匹配，区分大小写
                ansWithoutPunct.contains(selWithoutPunct)
            }
            if (!match) {
                wrongIndexes.add(i)
            }
        }
        return wrongIndexes.isEmpty()
    }

    override fun isFullScreen(): Boolean = swipeBackEnabled

    /**
     * Reads the extras and shared lists, then either loads the subject or shows the
     * missing-material dialog. The partId extra is required, since the non-null assertion throws
     * without it.
     */
    override fun initListeners() {
        currentPosition = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")!!
        answerList = PracticeUtils.answers
        subjectList = PracticeUtils.subjects
        // Integer progress: position 2 of 8 subjects gives 100 * 2 / 8 = 25.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = 100 * currentPosition / subjectList.size
        if (Config.isAgreed()) {
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }

        // When initAnswersIfEmpty returns true, no answer is inserted and no subject is loaded.
        if (PracticeUtils.initAnswersIfEmpty(partId, currentPosition)) {
            PracticeUtils.showMissingMaterialDialog(getActivityContext()) {
                PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, currentPosition, answerList)
            }
        } else {
            currentAnswer = PracticeUtils.insertAnswer(
                partId,
                subjectList[currentPosition].customsPassId,
                currentPosition.toLong(),
                answerList
            )
            loadSubject(currentPosition)
        }
    }

    /**
     * Creates the player and both adapters that loadSubject and the handlers use. btn_next starts
     * disabled until every slot is filled.
     */
    override fun initView() {
        mediaPlayer = MyExoPlayer()
        btn_next.isEnabled = false
        setupAnswerRecycler()
        setupOptionRecycler()
    }

    override fun getLayoutId(): Int = R.layout.activity_make_sentence_by_listen_and_select_picture

    /**
     * For request 1024: result 1 finishes, 2 clears selections and calls navigateToNext with
     * position -1, and 3 resumes the paused audio. Other codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1024 -> when (resultCode) {
                1 -> finish()
                2 -> {
                    for (s in optionList) {
                        s.select = (false)
                    }
                    PracticeUtils.navigateToNext(getActivityContext(), partId, subjectList, -1, answerList)
                }

                3 -> mediaPlayer.resume()
            }

        }

    }

    /**
     * Back goes through CloseActivity instead of leaving directly.
     */
    override fun onBackPressed() {
        openCloseActivity()
    }

    override fun onResume() {
        super.onResume()
        // After a return from the background, CloseActivity is opened unless one is already
        // running.
        if (isBackgrounded && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            openCloseActivity()
        }
        isBackgrounded = false
    }

    /**
     * Marks the activity as backgrounded for onResume, pauses audio and hides the gold animation.
     */
    override fun onStop() {
        super.onStop()
        isBackgrounded = true
        mediaPlayer.pause()
        iv_gold.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player created in initView.
        mediaPlayer.release()
    }
}
