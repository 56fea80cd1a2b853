/*
 * Pause menu shown during practice, offering quit, restart or continue. It reads partId, position
 * and quitConfirm from the intent, and the subject list from PracticeUtils. Each choice sets a
 * result code and finishes through ActivityManager. Quit goes through a confirm dialog when
 * PracticeUtils.customs is set or quitConfirm is true; otherwise it logs an event and quits at
 * once. A sound player is created in initData, plays when the dialog opens and is released in
 * onDestroy.
 */
package com.sylario.tutuenglish.view.practice.close

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.jakewharton.rxbinding2.view.RxView

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.util.HashMap
import java.util.concurrent.TimeUnit

class CloseActivity : BaseActivity<IBaseView, ClosePresenter>(), IBaseView {
    /**
     * Comes from PracticeUtils.subjects and is indexed by position for the quit events, so
     * position must fall within the list.
     */
    private lateinit var subjectList: List<Subject>

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_close
    }

    /**
     * When true, quit asks for confirmation even outside big-customs mode.
     */
    private var quitConfirm = false

    //当前题目序号
    private var position = 0

    //当前的partid
    private lateinit var partId: String

    private lateinit var mediaPlayer: MyExoPlayer
    private var confirmDialog: AlertDialog? = null
    /**
     * Result codes the caller receives: 1 means quit, 2 restart and 3 continue.
     */
    private val RESULT_QUIT = 1
    private val RESULT_RESTART = 2
    private val RESULT_CONTINUE = 3

    //关闭dialog
    private fun showConfirmDialog() {
        mediaPlayer.playUrl("rawresource:///${R.raw.swip_back_2}")
        val builder = AlertDialog.Builder(getActivityContext(), R.style.dialog)
        val view = layoutInflater.inflate(R.layout.dialog_learn_quit_confirm, null)
        val txt = view.findViewById<TextView>(com.sdd.tutu.R.id.txt)
        //退出后需要重新开始
        txt.text = if (PracticeUtils.customs == null) "退出后\n此关卡需要重新开始哦~" else "退出后\n需要重新开始哦~"
        val btnYes = view.findViewById<View>(R.id.yes)
        btnYes.onClick {
            // Logs only in big-customs mode, with isBig "true"; a confirmed quit when customs is
            // null logs nothing.
            if (PracticeUtils.customs != null) {
                CommonUtils.recordEventWithData(getActivityContext(), "ClassStudy_StudyPage_JumpOut_Count", mapOf(
                        Pair("partId", partId),
                        Pair("position", "$position"),
                        Pair("isBig", "true"),
                        Pair("type", "${subjectList[position].customsPassId}")
                ))
            }
            // Muting stops the dialog sound before the screen closes.
            mediaPlayer.setMuted(true)
            confirmDialog?.dismiss()
            setResult(RESULT_QUIT)
            ActivityManager.finishActivity(CloseActivity::class.java)
        }
        val btnNo = view.findViewById<View>(R.id.no)
        btnNo.onClick {
            mediaPlayer.setMuted(true)
            confirmDialog?.dismiss()
            setResult(RESULT_CONTINUE)
            ActivityManager.finishActivity(CloseActivity::class.java)
        }
        builder.setView(view)
        // Not cancelable, so the dialog closes only through yes or no, and each of those sets a
        // result.
        builder.setCancelable(false)
        confirmDialog = builder.show()
    }

    override fun initData() {
        quitConfirm = intent.getBooleanExtra("quitConfirm", false)
        position = intent.getIntExtra("position", 0)
        PracticeUtils.answers.run {
            subjectList = PracticeUtils.subjects
        }
        // Throws if the caller did not pass partId.
        partId = intent.getStringExtra("partId")!!
        findViewCached(R.id.textView7).run {
            (this as TextView).text = if (PracticeUtils.customs == null) {
                "Save & Quit"
            } else {
                "Quit"
            }
        }
        // Created here because showConfirmDialog and onDestroy use this lateinit player.
        mediaPlayer = MyExoPlayer()
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        findViewCached(R.id.btn_quit).run {
            this as ImageView
            // throttleFirst drops taps that come within one second of the first, so a double tap
            // can't set the result or finish twice.
            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                if (PracticeUtils.customs != null || quitConfirm) {
                    showConfirmDialog()
                } else {
                    CommonUtils.recordEventWithData(getActivityContext(), "ClassStudy_StudyPage_JumpOut_Count", mapOf(
                            Pair("partId", partId),
                            Pair("position", "$position"),
                            Pair("isBig", "false"),
                            Pair("type", "${subjectList[position].customsPassId}")
                    ))
                    setResult(RESULT_QUIT)
                    ActivityManager.finishActivity(CloseActivity::class.java)
                }
            }
        }
        findViewCached(R.id.btn_restart).run {
            this as ImageView
            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // Saved answers for this part are deleted before the caller is told to restart.
                PracticeUtils.deleteAnswers(partId)
                setResult(RESULT_RESTART)
                ActivityManager.finishActivity(CloseActivity::class.java)
            }
        }
        findViewCached(R.id.btn_continue).run {
            this as ImageView
            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                setResult(RESULT_CONTINUE)
                ActivityManager.finishActivity(CloseActivity::class.java)
            }
        }
    }

    /**
     * Back acts like continue instead of calling the default handler.
     */
    override fun onBackPressed() {
        setResult(RESULT_CONTINUE)
        ActivityManager.finishActivity(CloseActivity::class.java)
    }

    override fun onDestroy() {
        // The player is released before the base class tears down.
        mediaPlayer.release()
        super.onDestroy()
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Caches lookups by id; an id that isn't found stores null and is looked up again on the next
     * call.
     */
    fun findViewCached(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![i]
        if (v == null) {
            v = findViewById(i)
            viewCache!![i] = v
        }
        return v
    }

    private val presenter = ClosePresenter()
    override fun getPresenter() = presenter
    private var swipeBackEnabled: Boolean = true
    /**
     * swipeBackEnabled is never changed in this class, so this always reports true.
     */
    override fun isFullScreen() = swipeBackEnabled
}
