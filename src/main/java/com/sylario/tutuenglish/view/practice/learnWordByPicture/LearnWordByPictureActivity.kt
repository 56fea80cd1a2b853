/*
 * Runs one picture-matching word question in a practice sequence. initView creates three players
 * and a two-column grid, then initData reads the current subject from PracticeUtils, records an
 * answer, shows the target word and picture, and fills the grid through LearnWordByPictureAdapter.
 * The adapter reports taps through OnHamsterClickListener: a correct tap sets the gold and moves
 * on after a sound, while wrong taps raise mWrongCount and rebuild the adapter until the third
 * miss skips ahead. The top-bar buttons, the back key and returning from background all lead to
 * PracticeUtils.navigateToNext or CloseActivity, whose result code decides whether to quit, skip
 * or resume playback.
 */
package com.sylario.tutuenglish.view.practice.learnWordByPicture

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.practice.LearnWordByPictureAdapter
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
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivityForResult

class LearnWordByPictureActivity : BaseActivity<IBaseView, LearnWordByPicturePresenter>(), IBaseView {

    /**
     * mEnableLoading starts true and is not reassigned in this class, so this returns true.
     */
    override fun isFullScreen(): Boolean = mEnableLoading

    override fun getPresenter(): LearnWordByPicturePresenter = mPresenter

    override fun getLayoutId(): Int = R.layout.activity_learn_word_by_picture

    /**
     * The correct choice is the first entry of the current subject's sourceVOS, and its audio is
     * replayed at start and after each counted wrong tap.
     */
    private lateinit var mRightSource: SourceVOS
    private var mWrongCount = 0//没有错误给10个金币，第一次错误的时候给6个金币，之后给0个金币
    /**
     * Taken from PracticeUtils and handed back unchanged to every navigateToNext call.
     */
    private lateinit var mAnswers: ArrayList<Answer>
    private lateinit var mSubjects: ArrayList<Subject>
    /**
     * Null until initData builds it, and still null if initData returns early for missing
     * material; after each wrong tap that does not end the question it is replaced by a new
     * instance.
     */
    private var mAdapter: LearnWordByPictureAdapter? = null
    private var mPosition: Int = 0
    /**
     * The record returned by insertAnswer; this class only sets its gold.
     */
    private lateinit var mAnswer: Answer
    /**
     * Plays prompts and feedback; the next two players are handed to the adapter. All three are
     * created in initView and released in onDestroy.
     */
    private lateinit var mMediaPlayer: MyExoPlayer
    private lateinit var mAdapterMediaPlayer: MyExoPlayer
    private lateinit var mPokeMoleMediaPlayer: MyExoPlayer
    /**
     * Set in onStop and cleared in onResume.
     */
    private var mNeedRefresh = false
    private var mPresenter: LearnWordByPicturePresenter = LearnWordByPicturePresenter()
    private lateinit var mPartId: String

    lateinit var mContext: Context

    private var mEnableLoading: Boolean = true
    /**
     * Shows the coin view and loads the 10-coin animation for no misses or the 6-coin one for one
     * miss; at two or more misses the view is shown without loading a new image.
     */
    fun updateGoldIcon() {

        val ivGold = findViewById<ImageView>(R.id.iv_gold)
        ivGold.visibility = View.VISIBLE
        when (mWrongCount) {
            0 -> MyUtils.loadGifIntoView(this, findViewById(R.id.iv_gold), R.drawable.gold_10)
            1 -> MyUtils.loadGifIntoView(this, findViewById(R.id.iv_gold), R.drawable.gold_6)
        }


    }

    /**
     * Uses mContext and the players, so it must run after initView.
     */
    override fun initData() {
        mPosition = intent.getIntExtra("position", 0)
        mAnswers = PracticeUtils.answers
        mSubjects = PracticeUtils.subjects
        mPartId = intent.getStringExtra("partId")

        val topLayout = findViewById<View>(R.id.top)
        val progressBar = topLayout.findViewById<ProgressBar>(R.id.pb_schedule)
        // Integer percentage of questions already passed: position 3 of 10 subjects gives 30.
        // mSubjects must be non-empty or this divides by zero.
        progressBar.progress = mPosition * 100 / mSubjects.size

        if (Config.isAgreed()) {
            val topGroup = findViewById<View>(R.id.top).findViewById<Group>(R.id.top_group)
            topGroup.visibility = View.VISIBLE
        }


        //1，向数据库内插入所有答题记录
        if (PracticeUtils.initAnswersIfEmpty(mPartId, mPosition)) {
            PracticeUtils.showMissingMaterialDialog(activityContext) {
                PracticeUtils.navigateToNext(
                    activityContext,
                    mPartId,
                    mSubjects,
                    mPosition,
                    mAnswers
                )
            }
            // Leaves mAnswer, mRightSource and the adapter unset, and plays no start sound.
            return
        }
        mAnswer = PracticeUtils.insertAnswer(
            mPartId,
            mSubjects[mPosition].customsPassId,
            mPosition.toLong(),
            mAnswers
        )

        //2，展示一条单词

        mRightSource = mSubjects[mPosition].sourceVOS[0]!!
        //如果是纯英文的一个单词，就要去掉notice
        if (CommonUtils.removeChineseChars(mSubjects[mPosition].sourceIds).equals(CommonUtils.removeChineseChars(mSubjects[mPosition].sourceVOS[0]!!.text), true)) {
            // The comparison ignores case and Chinese characters on both sides; on a match, text
            // takes sourceIds, and tv_word strips Chinese characters from it again below.
            mRightSource.text = mSubjects[mPosition].sourceIds
        }


        Glide.with(mContext)
            .load(mRightSource.icon)
            .error(R.drawable.ic_course_error)
            .into(findViewById<ImageView>(R.id.iv_frame))
        val tvWord = findViewById<TextView>(R.id.tv_word)
        tvWord.text = CommonUtils.removeChineseChars(mRightSource.text) //eg:a bike //单词下面去掉notice

        //如果是3个全黑图片，也要游戏，所以要撑成4个图片，答案可以重复，如果不放白色的图片，就会不知道停在哪里
        val imageUrls = mSubjects[mPosition].sourceVOS as ArrayList
        // The cast does not copy, so padding changes the subject's own list. Each pass appends the
        // current last item, e.g. [A, B, C] becomes [A, B, C, C]. Because the list stays padded,
        // the same loop in onWrongAnswer adds nothing.
        while (imageUrls.size < 4) {
            imageUrls.add(mSubjects[mPosition].sourceVOS[imageUrls.size - 1])
        }
        // mWrongCount is passed as an Int value, so the adapter only sees the count at
        // construction; onWrongAnswer builds a new adapter to pass an updated count.
        mAdapter =
            LearnWordByPictureAdapter(
                activityContext,
                mAdapterMediaPlayer,
                mPokeMoleMediaPlayer,
                imageUrls,
                mRightSource,
                mWrongCount
            )
        mAdapter?.setOnHamsterClickListener(object :
            LearnWordByPictureAdapter.OnHamsterClickListener {
            override fun onCorrectAnswer() {
                // Nothing in this branch re-enables the back button.
                findViewById<View>(R.id.top).findViewById<ImageView>(R.id.btn_left).isEnabled = false
                // Zero misses give 10, one gives 6, two give 0.
                mAnswer.gold = when (mWrongCount) {
                    0 -> 10

                    1 -> 6

                    else -> 0
                }
                // Navigation waits until right_answer finishes playing.
                mAdapter?.release()
                mMediaPlayer.playUrlWithCallback("rawresource:///${R.raw.right_answer}", object : MyExoPlayer.OnPlayCompleteListener {
                    override fun onComplete() {
                        PracticeUtils.navigateToNext(activityContext, mPartId, mSubjects, mPosition, mAnswers)
                    }
                })

            }

            override fun onWrongAnswer(countWrong: Boolean) {
                findViewById<View>(R.id.top).findViewById<ImageView>(R.id.btn_left).isEnabled = false
                // Trace: a counted miss takes 0 to 1, another takes 1 to 2. At 2 any miss, counted
                // or not, reaches 3 and ends the question.
                if (countWrong || mWrongCount == 2)
                    mWrongCount++

                if (mWrongCount == 3) {
                    mAdapter?.release()
                    PracticeUtils.navigateToNext(
                        activityContext,
                        mPartId,
                        mSubjects,
                        mPosition,
                        mAnswers
                    )
                } else {
                    // The back button is re-enabled only when the question continues.
                    findViewById<View>(R.id.top).findViewById<ImageView>(R.id.btn_left).isEnabled = true
                    //播放
                    mMediaPlayer.playUrl(mRightSource.audio)

                    val imageUrls = mSubjects[mPosition].sourceVOS as ArrayList
                    while (imageUrls.size < 4) {
                        imageUrls.add(mSubjects[mPosition].sourceVOS[imageUrls.size - 1])
                    }

                    // The same listener object is moved to the new adapter, so taps keep reporting
                    // to this handler.
                    val preOnClickListener = mAdapter!!.clickListener
                    mAdapter = LearnWordByPictureAdapter(
                        activityContext,
                        mAdapterMediaPlayer,
                        mPokeMoleMediaPlayer,
                        imageUrls,
                        mRightSource,
                        mWrongCount
                    )
                    // Unlike the first adapter, which waits for playRightAnswer, the rebuilt one
                    // accepts taps at once.
                    mAdapter!!.interactive = true
                    mAdapter!!.setOnHamsterClickListener(preOnClickListener)
                    findViewById<RecyclerView>(R.id.rv_hamster).adapter = mAdapter
                }

            }

        })
        findViewById<RecyclerView>(R.id.rv_hamster).adapter = mAdapter

        playStartSound()
    }

    /**
     * 进来时按引导状态先播放引导音，再播放正确答案
     */
    private fun playStartSound() {

        // Only guide states 1 and 4 play the guide audio first. mPartId must parse as an Int.
        val shouldPlay = PracticeUtils.getGuideState(
            mSubjects[mPosition].customsPassId,
            mPartId.toInt()
        ) in listOf(1, 4)

        if (shouldPlay) {
            mMediaPlayer.playUrlWithCallback("rawresource:///${R.raw.first_answer}", object : MyExoPlayer.OnPlayCompleteListener {
                override fun onComplete() {
                    playRightAnswer()
                }
            })
        } else {
            playRightAnswer()
        }

        // Runs right after playback starts, not on completion, so the guide is saved even if the
        // user leaves during it.
        PracticeUtils.saveGuide(
            mSubjects[mPosition].customsPassId,
            mPartId.toInt()
        )
    }

    /**
     * 播放正确答案
     */
    private fun playRightAnswer() {
        mMediaPlayer.playUrl(mRightSource.audio)

        // The first adapter becomes interactive only here, after the target audio starts;
        // notifyDataSetChanged rebinds every item.
        mAdapter!!.interactive = true
        mAdapter!!.notifyDataSetChanged()
    }


    /**
     * The Disposables returned by subscribe are dropped.
     */
    @SuppressLint("CheckResult")
    override fun initListeners() {
        // throttleFirst passes the first click and ignores further clicks for two seconds.
        RxView.clicks(findViewById<View>(R.id.top).findViewById<ImageView>(R.id.btn_left))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                gotoCloseActivity()
            }

        RxView.clicks(findViewById<View>(R.id.top).findViewById<Button>(R.id.btn_leapfrog))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Muting and releasing before navigation stops this screen's sounds.
                mMediaPlayer.setMuted(true)
                mAdapter?.release()
                PracticeUtils.navigateToNext(
                    activityContext,
                    mPartId,
                    mSubjects,
                    mPosition,
                    mAnswers
                )
            }

        RxView.clicks(findViewById<View>(R.id.top).findViewById<Button>(R.id.btn_previous))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                mMediaPlayer.setMuted(true)
                mAdapter?.release()
                // Passes mPosition - 2, where the skip button passes mPosition.
                PracticeUtils.navigateToNext(
                    activityContext,
                    mPartId,
                    mSubjects,
                    mPosition - 2,
                    mAnswers
                )
            }

    }

    private fun gotoCloseActivity() {
        // Only the main player is paused here, while result 3 resumes all three.
        mMediaPlayer.pause()
        // Request code 1024 is matched in onActivityResult.
        startActivityForResult<CloseActivity>(
            1024, "position" to mPosition
            ,
            "partId" to mPartId
        )
    }

    override fun initView() {
        mContext = this
        mMediaPlayer = MyExoPlayer()
        mAdapterMediaPlayer = MyExoPlayer()
        mPokeMoleMediaPlayer = MyExoPlayer()

        val layoutManager = GridLayoutManager(activityContext, 2)
        findViewById<RecyclerView>(R.id.rv_hamster).layoutManager = layoutManager


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 1 releases the adapter and finishes, 2 navigates with position -1, and 3 resumes
        // playback; any other code leaves the screen unchanged.
        if (requestCode == 1024) {
            when (resultCode) {
                1 //return
                -> {
                    mAdapter?.release()
                    finish()
                }

                2 //跳题
                -> {
                    PracticeUtils.navigateToNext(
                        activityContext,
                        mPartId,
                        mSubjects,
                        -1,
                        mAnswers
                    )
                }

                3 //continue
                -> {
                    mMediaPlayer.resume()
                    mAdapterMediaPlayer.resume()
                    mPokeMoleMediaPlayer.resume()
                }
            }

        }
    }

    /**
     * No super call, so the back key opens CloseActivity instead of finishing.
     */
    override fun onBackPressed() {
        gotoCloseActivity()
    }

    /**
     * The players are released before the base class tears down.
     */
    override fun onDestroy() {
        mMediaPlayer.release()
        mAdapterMediaPlayer.release()
        mPokeMoleMediaPlayer.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reopens CloseActivity after the activity was stopped, unless ActivityManager already
        // counts one. mNeedRefresh is false on the first resume, so launching the screen does not
        // trigger this.
        if (mNeedRefresh && (ActivityManager.countActivities(CloseActivity::class.java) == 0))
            gotoCloseActivity()
        mNeedRefresh = false
    }

    override fun onStop() {
        super.onStop()
        //回到前台时若没有打开CloseActivity，就在onResume里打开它
        mNeedRefresh = true
        // The coin view stays hidden until updateGoldIcon shows it again.
        findViewById<ImageView>(R.id.iv_gold).visibility = View.GONE

    }

}
