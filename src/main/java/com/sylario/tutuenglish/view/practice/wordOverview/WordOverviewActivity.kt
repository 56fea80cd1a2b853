/*
 * Runs a word-matching round for one practice subject: each item in the subject's source list
 * becomes the target in turn, shown as a title and audio, while four cards (the target twice plus
 * two other items) are dealt face down in a 2×2 grid. Chained timer callbacks and end-of-playback
 * listeners drive the round: nextCard deals, revealCards shows the faces briefly and turns them
 * over, a tap flips a card and checkAnswer runs after a delay, and after both matches
 * highlightMatches animates the pair and the completion listener deals the next word. These steps
 * share currentIndex, correctCount, answerEnabled, cardSource and the single rxTimer. When every
 * item is done, or through the top buttons or the close screen, control passes to
 * PracticeUtils.navigateToNext.
 */
package com.sylario.tutuenglish.view.practice.wordOverview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.util.PhotoBitmapUtils
import com.sylario.tutuenglish.util.Rotatable
import com.sylario.tutuenglish.util.RxTimer
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.image.RotateTransformation
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.google.android.exoplayer2.Player
import com.jakewharton.rxbinding2.view.RxView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import kotlin.random.Random
import java.util.concurrent.TimeUnit

class WordOverviewActivity : BaseActivity<IWordOverview, WordOverviewPresenter>(), IWordOverview {
    override fun getPresenter(): WordOverviewPresenter {
        return presenter
    }

    /**
     * Returns eventBusEnabled, which is only set at its declaration, so this always reports true.
     */
    override fun isFullScreen(): Boolean {
        return eventBusEnabled
    }

    private var presenter = WordOverviewPresenter()
    private var eventBusEnabled = true
    /**
     * Gate for card taps: set true once the cards are face down and pulsing, cleared by a tap, and
     * set again after a wrong answer or the first correct one; after the second match it stays
     * false until the next reveal.
     */
    var answerEnabled = false
    /**
     * Matches found for the current word, from 0 to 2, because the target is dealt on exactly two
     * cards; nextCard resets it.
     */
    private var correctCount = 0
    /**
     * Index of the current target in source; it starts at -1 so the first nextCard call moves it
     * to 0.
     */
    private var currentIndex = -1
    /**
     * Milliseconds used both as the flip duration and as the wait before an answer is checked or
     * taps are re-enabled, so each check runs after its flip has finished.
     */
    private var delay = 500

    /**
     * Index of this subject in mSubject, read from the intent and also passed to CloseActivity.
     */
    private var position = 0
    private var passType = 0
    /**
     * Set by onStop and read in onResume, which opens the close screen when the activity comes
     * back from the background.
     */
    private var stopped = false
    private lateinit var partId:String

    private lateinit var mMediaPlayer: MyExoPlayer
    /**
     * One timer serves every delayed step, and each startTimer call in this class comes right
     * after cancel, so a newly scheduled step replaces any pending one.
     */
    private lateinit var rxTimer: RxTimer
    private lateinit var mCompleteListener : Player.EventListener
    /**
     * Receives the playlist started by each correct match, but only the end of playback after the
     * second match starts highlightMatches.
     */
    private lateinit var mTrueListener : Player.EventListener

    private lateinit var source:List<SourceVOS?>
    /**
     * The four items dealt this round, index-aligned with cardViews and the image lists (0
     * top-left, 1 top-right, 2 bottom-left, 3 bottom-right).
     */
    private lateinit var cardSource:ArrayList<SourceVOS>
    private lateinit var cardViews:List<View>
    private lateinit var ivTrues:List<ImageView>
    private lateinit var ivFronts:List<ImageView>
    private lateinit var ivStatus:List<ImageView>
    private lateinit var ivBacks:ArrayList<ImageView>
    private lateinit var mSubject:ArrayList<Subject>
    private lateinit var answers:ArrayList<Answer>

    override fun getLayoutId(): Int {
        return R.layout.activity_word_overview
    }

    /**
     * Pauses audio and opens CloseActivity with request code 1024, whose result is handled in
     * onActivityResult.
     */
    private fun goToClose(){
        mMediaPlayer.pause()
        startActivityForResult<CloseActivity>(1024, "position" to position, "partId" to partId)
    }

    /**
     * initView must already have filled cardViews, because setCameraDistances iterates over it.
     */
    override fun initData() {

        position = intent.getIntExtra("position", 0)
        partId = intent.getStringExtra("partId")
        answers = PracticeUtils.answers
        mSubject = PracticeUtils.subjects

        val top = findViewById<View>(R.id.top)
        if (Config.isAgreed()){
            top.findViewById<Group>(R.id.top_group).visibility = View.VISIBLE
        }

        // Integer percentage of the subjects that come before this one; for example, position 3 of
        // 10 subjects gives 30.
        top.findViewById<ProgressBar>(R.id.pb_schedule).progress = position * 100 / mSubject.size

        source = mSubject[position].sourceVOS
        rxTimer = RxTimer()
        setCameraDistances()
        cardSource = arrayListOf<SourceVOS>()

        // When initAnswersIfEmpty returns true, only the dialog is shown and no card is dealt;
        // otherwise this subject's answer record is inserted before the first word.
        if(PracticeUtils.initAnswersIfEmpty(partId, position)){
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
            }
        } else {
            PracticeUtils.insertAnswer(partId, mSubject[position].customsPassId, position.toLong(), answers)
            nextCard()
        }
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        val top = findViewById<View>(R.id.top)
        // throttleFirst passes the first click and drops further clicks for one second, so
        // repeated taps do not navigate twice.
        RxView.clicks(top.findViewById<Button>(R.id.btn_previous)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            mMediaPlayer.setMuted(true)
            // Passes position - 2, where the skip button below passes position; both mute audio
            // first.
            PracticeUtils.navigateToNext(activityContext, partId, mSubject, position - 2, answers)
        }
        RxView.clicks(top.findViewById<Button>(R.id.btn_leapfrog)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            mMediaPlayer.setMuted(true)
            PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
        }
        RxView.clicks(top.findViewById<ImageView>(R.id.btn_left)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            goToClose()
        }

        // A tap only counts when answers are enabled and the card is face down, and the gate is
        // cleared at once so no second card can be tapped while this one flips and is checked.
        cardViews.forEachIndexed { index,item ->
            item.onClick {
                if(answerEnabled && ivFronts[index].visibility != View.VISIBLE) {
                    answerEnabled = false
                    mMediaPlayer.setMuted(true)
                    mMediaPlayer.playUrl("rawresource:///2131623963")
                    flipCard(index)
                    rxTimer.cancel()
                    // Waits one flip duration so checkAnswer sees the face already shown; clearing
                    // the animation stops this card's pulse.
                    rxTimer.startTimer(delay.toLong(), object : RxTimer.RxAction {
                        override fun onTick(number: Long) {
                            checkAnswer(index)
                            item.animation = null
                        }
                    })
                }
            }
        }
    }

    /**
     * Builds the per-card view lists in the fixed grid order that every card index in this class
     * relies on, then creates the player and the two playback listeners.
     */
    override fun initView() {
        val inTopLeft = findViewById<View>(R.id.in_top_left)
        val inTopRight = findViewById<View>(R.id.in_top_right)
        val inBottomLeft = findViewById<View>(R.id.in_bottom_left)
        val inBottomRight = findViewById<View>(R.id.in_bottom_right)

        cardViews = arrayListOf(inTopLeft, inTopRight, inBottomLeft, inBottomRight)

        ivBacks = arrayListOf(
                inTopLeft.findViewById(R.id.iv_back),
                inTopRight.findViewById(R.id.iv_back),
                inBottomLeft.findViewById(R.id.iv_back),
                inBottomRight.findViewById(R.id.iv_back)
        )



        ivFronts = arrayListOf(
                inTopLeft.findViewById(R.id.iv_front),
                inTopRight.findViewById(R.id.iv_front),
                inBottomLeft.findViewById(R.id.iv_front),
                inBottomRight.findViewById(R.id.iv_front)
        )
        ivStatus = arrayListOf(
                inTopLeft.findViewById(R.id.iv_status),
                inTopRight.findViewById(R.id.iv_status),
                inBottomLeft.findViewById(R.id.iv_status),
                inBottomRight.findViewById(R.id.iv_status)
        )

        ivTrues = arrayListOf(
                inTopLeft.findViewById(R.id.iv_true),
                inTopRight.findViewById(R.id.iv_true),
                inBottomLeft.findViewById(R.id.iv_true),
                inBottomRight.findViewById(R.id.iv_true)
        )
        // Replaces each check-mark image with the bitmap PhotoBitmapUtils produces from its
        // current drawable.
        for (i in ivTrues.indices) {
            ivTrues[i].setImageBitmap(PhotoBitmapUtils.convertBitmap(PhotoBitmapUtils.drawableToBitmap(ivTrues[i].drawable)))
        }

        mMediaPlayer = MyExoPlayer()

        // Runs when the closing playlist from highlightMatches ends: it clears the marks on all
        // four cards, then two seconds later hides the target icon if shown and deals the next
        // word.
        mCompleteListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    for (i in 0..3) {
                        ivStatus[i].visibility = View.GONE
                        ivTrues[i].visibility = View.GONE
                    }
                    rxTimer.cancel()
                    rxTimer.startTimer(2000L, object : RxTimer.RxAction {
                        override fun onTick(number: Long) {
                            val iv_icon = findViewById<ImageView>(R.id.iv_icon)
                            if (iv_icon.visibility != View.GONE) {
                                hideView(iv_icon)
                            }
                            nextCard()
                        }
                    })
                }
            }
        }

        mTrueListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED && correctCount == 2) {
                    highlightMatches()
                }
            }
        }
    }

    /**
     * Handles the CloseActivity result: 1 finishes, 2 navigates with index -1, 3 resumes the
     * paused audio, and any other code does nothing.
     */
    override fun onActivityResult(request: Int, result: Int, data: Intent?) {
        super.onActivityResult(request, result, data)
        when (request) {
            1024 -> when (result) {
                1 -> finish()
                2 -> PracticeUtils.navigateToNext(activityContext, partId, mSubject, -1, answers)
                3 -> mMediaPlayer.resume()
                else -> Unit
            }
        }
    }

    override fun onBackPressed() {
        goToClose()
    }

    override fun onDestroy() {
        // Releases the player and cancels the pending timer step before the activity is torn down.
        mMediaPlayer.release()
        rxTimer.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // After a stop, reopens the close screen on return unless a CloseActivity is already
        // running, so a second one is not stacked.
        if (stopped && ActivityManager.countActivities(CloseActivity::class.java) == 0) {
            goToClose()
        }
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

//卡片下一个单词
    private fun nextCard() {
        // Shows loading, resets the match count and stops all pulses before dealing; each branch
        // ends with showLoadSuccess.
        showLoadingView()
        correctCount = 0
        currentIndex++
        for (cardView in cardViews) {
            cardView.animation = null
        }
        cardSource.clear()
        if (currentIndex < source.size) {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = CommonUtils.removeChineseChars(source[currentIndex]!!.text)
            cardSource.add(source[currentIndex]!!)
            cardSource.add(source[currentIndex]!!)

            // Fills the two remaining slots with random items not yet dealt, using equality in
            // contains, so the loop only ends once source holds two items that differ from the
            // target and from each other.
            while (cardSource.size < 4) {
                val done = Random.nextInt(source.size)
                if (!cardSource.contains(source[done])) {
                    cardSource.add(source[done]!!)
                }
            }
            // Shuffling places the two target cards in random grid slots; for example, [T, T, A,
            // B] may become [A, T, B, T].
            cardSource.shuffle()
            for (i in cardSource.indices) {
                Glide.with(activityContext).load(R.mipmap.word_card_back).transform(RoundedCornersTransformation(DisplayUtils.dpToPx(activityContext, 10f), 0, RoundedCornersTransformation.CornerType.ALL)).into(ivBacks[i])
                Glide.with(activityContext).load(cardSource[i].icon).transform(RoundedCornersTransformation(DisplayUtils.dpToPx(activityContext, 10f), 0, RoundedCornersTransformation.CornerType.ALL)
                        ,RotateTransformation()).into(ivFronts[i])

                // Deals face down (back shown, front hidden), which is the state flipCard reads to
                // choose its direction.
                ivBacks[i].visibility = View.VISIBLE
                ivFronts[i].visibility = View.INVISIBLE
            }
            // Only the first word goes through the guide intro; later words are revealed straight
            // away.
            if (currentIndex == 0) {
                playPassIntro()
                showLoadSuccess()
            } else {
                revealCards()
                showLoadSuccess()
            }
        } else { // 回答完毕
            // All items are done, so the round hands over to the next subject along with the
            // answer list.
            PracticeUtils.navigateToNext(activityContext, partId, mSubject, position, answers)
            showLoadSuccess()
        } // else 回答完毕
    }


    // Guide states 1 and 4 play the intro sound before the cards are revealed
    private fun playPassIntro() {
        // The guide state is read before saveGuide records this pass, so whether the intro plays
        // depends on the state found on entry.
        passType = PracticeUtils.getGuideState(mSubject[position].customsPassId, partId.toInt())
        if (passType == 1 || passType == 4) {
            mMediaPlayer.playUrlWithListener("rawresource:///2131623936",
                    object : Player.EventListener {
                        override fun onPlayerStateChanged(b: Boolean, state: Int) {
                            if (state == Player.STATE_ENDED) {
                                revealCards()
                            }
                        }
                    })
        } else {
            revealCards()
        }
        PracticeUtils.saveGuide(mSubject[position].customsPassId, partId.toInt())
    }

    /**
     * Turns all four cards face up and plays the word audio, then two seconds later enables taps,
     * loads the target picture into iv_icon, turns the cards face down again and starts their
     * pulses. The elevation reset undoes the raise that highlightMatches made for the previous
     * word.
     */
    private fun revealCards() {
        for (i in 0..3) {
            flipCard(i)
            cardViews[i].elevation = 0f
        }
        mMediaPlayer.playUrl(source[currentIndex]!!.audio)
        rxTimer.cancel()
        rxTimer.startTimer(2000L, object : RxTimer.RxAction {
            override fun onTick(number: Long) {
                answerEnabled = true
                Glide.with(activityContext).load(source[currentIndex]!!.icon).transform(RoundedCornersTransformation(DisplayUtils.dpToPx(activityContext, 10f), 0, RoundedCornersTransformation.CornerType.ALL)).into(findViewById<ImageView>(R.id.iv_icon))
                for (i in 0..3) {
                    flipCard(i)
                }
                for (cardView in cardViews) {
                    pulseView(cardView)
                    cardView.postInvalidateDelayed(700L)
                }
            }
        })
    }

    /// 动画 ///
    private fun flipCard(position: Int) {
        // Here position is the card index 0 to 3, not the subject field of the same name. The
        // direction comes from the visible side: a visible back rotates to -180 degrees, a visible
        // front rotates to 0, and if neither is visible nothing turns; each turn lasts delay
        // milliseconds.
        val card = cardViews[position]
        val r = Rotatable.Builder(card)
                .sides(com.sdd.tutu.R.id.iv_back, com.sdd.tutu.R.id.iv_front)
                .direction(2)
                .rotationCount(1f)
                .build()
        r.setTouchEnable(false)
        if (ivBacks[position].visibility == View.VISIBLE) {
            r.rotate(2, -180f, delay)
        } else if (ivFronts[position].visibility == View.VISIBLE) {
            r.rotate(2, 0f, delay)
        }
    }

    private fun checkAnswer(position: Int) {
        // Compares the target with the tapped card using ==, that is, equals.
        val a = source[currentIndex]
        val b = cardSource[position]
        if (a == b) {
            correctCount++
            Glide.with(activityContext).load(R.drawable.shape_green_r10).into(ivStatus[position])
            ivTrues[position].visibility = View.VISIBLE
            ivStatus[position].visibility = View.VISIBLE
            // Plays a sound and then the word audio; mTrueListener acts only when this was the
            // second match.
            mMediaPlayer.playPlaylistWithListener(arrayOf(
                    "rawresource:///2131623962"
                    , source[currentIndex]!!.audio
            ),mTrueListener)
            // After the first match, taps are re-enabled; after the second they stay off and the
            // round continues from mTrueListener.
            if (correctCount < 2) {
                rxTimer.cancel()
                rxTimer.startTimer(delay.toLong(), object : RxTimer.RxAction {
                    override fun onTick(number: Long) {
                        answerEnabled = true
                    }
                })
            }
        } else { // 答错
            Glide.with(activityContext).load(R.drawable.shape_red_r10).into(ivStatus[position])
            ivStatus[position].visibility = View.VISIBLE
            rxTimer.cancel()
            // After 800 ms the wrong card turns back, its red mark is hidden, and every card
            // without a visible mark pulses again; matched cards keep their marks, so they stay
            // still.
            rxTimer.startTimer(800L, object : RxTimer.RxAction {
                override fun onTick(number: Long) {
                    flipCard(position)
                    ivStatus[position].visibility = View.GONE
                    if (correctCount < 2) {
                        answerEnabled = true
                    }
                    cardViews.forEachIndexed { index,item ->
                        if (ivStatus[index].visibility != View.VISIBLE) {
                            pulseView(item)
                            item.postInvalidateDelayed(700L)
                        }
                    }
                }
            })
        }
    }

    // Moves the two matching cards toward the centre and back, then plays the match sound
    private fun highlightMatches() {
        // Collects the slots that hold the target; nextCard deals it exactly twice and the other
        // items differ from it, so temp ends with two entries.
        val temp = ArrayList<Int>()
        for (i in cardSource.indices) {
            if (cardSource[i] == source[currentIndex]) {
                temp.add(i)
            }
        }
        // Raised elevation draws the moving pair above the other cards; revealCards sets it back
        // to 0.
        cardViews[temp[0]].elevation = 2f
        cardViews[temp[1]].elevation = 2f
        // The offset is half a card width plus 6 dp; for example, a 300 px card at density 2 gives
        // 150 + 12 = 162 px.
        var axisManager: Float = (cardViews[0].width / 2 + DisplayUtils.dpToPx(activityContext, 6f)).toFloat()
        // Left-column cards (0, 2) move right and right-column cards (1, 3) move left, while
        // top-row cards (0, 1) move down and bottom-row cards (2, 3) move up; each goes from 0 to
        // the offset and back to 0.
        val moveObjectAnimators = arrayOf(ObjectAnimator.ofFloat(cardViews[temp[0]], "TranslationX", 0.toFloat(),
                when(temp[0]){
                    0, 2 -> axisManager
                    1 , 3-> -axisManager
                    else -> 0.toFloat()
                },
                0.toFloat()
        ), ObjectAnimator.ofFloat(cardViews[temp[0]], "TranslationY", 0.toFloat(),
                when(temp[0]) {
                    0, 1 -> axisManager
                    2, 3 -> -axisManager
                    else -> 0.toFloat()
                }, 0.toFloat()), ObjectAnimator.ofFloat(cardViews[temp[1]], "TranslationX", 0.toFloat()
                , when(temp[1]){
            0, 2 -> axisManager
            1 , 3-> -axisManager
            else -> 0.toFloat()
        }, 0.toFloat()),ObjectAnimator.ofFloat(cardViews[temp[1]], "TranslationY", 0.toFloat(),
                when(temp[1]) {
                    0, 1 -> axisManager
                    2, 3 -> -axisManager
                    else -> 0.toFloat()
                }, 0.toFloat()))
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*moveObjectAnimators)
        // The whole out-and-back move takes 1600 ms.
        animatorSet.duration = 1600L
        animatorSet.start()
        rxTimer.cancel()

            // 500 ms into the move, the closing sound and the word audio start with
            // mCompleteListener, which later deals the next word, and the target icon fades in.
            rxTimer.startTimer(500L, object : RxTimer.RxAction {
            override fun onTick(number: Long) {
                mMediaPlayer.playPlaylistWithListener(arrayOf(
                        "rawresource:///2131623964", source[currentIndex]!!.audio),
                        mCompleteListener)
                fadeInView(findViewById<ImageView>(R.id.iv_icon))
            }
        })
    }

    /* Animator */
    private fun pulseView(view: View) {
        // Scales to 95% around the centre and back, one second each way, repeating until the
        // view's animation is set to null, as nextCard and the card tap handler do.
        val pulse = ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        pulse.repeatMode = Animation.REVERSE
        pulse.repeatCount = Animation.INFINITE
        pulse.duration = 1000
        view.startAnimation(pulse)
    }

    private fun fadeInView(view: View) {
        // hideView leaves alpha at 0, so this animates it back to 1; when the fade ends, both
        // target cards are flipped again.
        view.visibility = View.VISIBLE
        view.animate()
                .alpha(1f)
                .setDuration(400L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        for (i in cardSource.indices) {
                            if (cardSource[i] == source[currentIndex]) {
                                flipCard(i)
                            }
                        }
                    }
                })
                .start()
    }

    private fun hideView(view: View) {
        // Fades to transparent first and only then removes the view from the layout.
        view.animate()
                .alpha(0f)
                .setDuration(400L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
                .start()
    }

    /* Transformer */
    private fun setCameraDistances() {
        // A larger camera distance lessens perspective distortion while cards rotate; it scales
        // with density, so density 3 gives 10000 × 3 = 30000.
        val distance = 10000 * resources.displayMetrics.density
        for (cardView in cardViews) {
            cardView.cameraDistance = distance
        }
    }
}
