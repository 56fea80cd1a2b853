/*
 * Keeps the state of one practice session in a singleton and moves the learner from one subject
 * screen to the next. A screen calls navigateToNext with the subject list, its position and the
 * answers so far. That call stores them in this object, keeps in memory only the answers before
 * the next position, writes the rest to the local answer table, and opens the activity picked by
 * the next subject's customsPassId, or a finish screen once the list runs out. Screens read
 * subjects and answers back from here, so navigateToNext must run before a screen that reads them,
 * and insertAnswer opens one answer record per position.
 */
package com.sylario.tutuenglish.util.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.data.course.BigCustoms
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.data.practice.Subject
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.database.entity.Guide
import com.sylario.tutuenglish.db.AnswerDao
import com.sylario.tutuenglish.db.GuideDao
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.view.practice.bigCustomsPassFinish.BigCustomsPassFinishActivity
import com.sylario.tutuenglish.view.practice.interactionQuestionAndAnswer.InteractiveQuestionAndAnswerActivity
import com.sylario.tutuenglish.view.practice.judgePractice.JudgePracticeActivity
import com.sylario.tutuenglish.view.practice.learnWordByPicture.LearnWordByPictureActivity
import com.sylario.tutuenglish.view.practice.lookAnimation.LookAnimationActivity
import com.sylario.tutuenglish.view.practice.lookPictureChooseSound.LookPictureChooseSoundActivity
import com.sylario.tutuenglish.view.practice.makeSentenceByListenAndSelectPicture.MakeSentenceByListenAndSelectPictureActivity
import com.sylario.tutuenglish.view.practice.makeSentenceBySortPicture.MakeSentenceBySortPictureActivity
import com.sylario.tutuenglish.view.practice.manMachineDialogue.ManMachineDialogueActivity
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.sylario.tutuenglish.view.practice.sentenceFollowUp.SentenceFollowUpActivity
import com.sylario.tutuenglish.view.practice.soundSelectPicture.SoundSelectPictureActivity
import com.sylario.tutuenglish.view.practice.soundSpell.SoundSpellActivity
import com.sylario.tutuenglish.view.practice.soundStatementSelection.SoundStatementSelectionActivity
import com.sylario.tutuenglish.view.practice.statementOverview.StatementOverviewActivity
import com.sylario.tutuenglish.view.practice.transition.TransitionActivity
import com.sylario.tutuenglish.view.practice.wordOverview.WordOverviewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

object PracticeUtils {
    /**
     * Only navigateToNext sets this, and only when it is given a non-null value; reset leaves it
     * alone. While it is non-null the session ends on BigCustomsPassFinishActivity and the
     * first-question status report is skipped.
     */
    var customs: BigCustoms? = null

    /**
     * navigateToNext replaces this with the caller's list cast to ArrayList, so that call throws
     * ClassCastException if the caller passes another List type.
     */
    var subjects: ArrayList<Subject> = arrayListOf()
        private set

    var answers: ArrayList<Answer> = arrayListOf()
        private set
    var maxSize: Int = 14

    var customPass: Boolean = false

    /**
     * A subject whose sourceVOS is empty or holds a null entry counts as missing material; an
     * answer record is opened for that position and true is returned so the caller can react, for
     * example with showMissingMaterialDialog. A position outside subjects throws
     * IndexOutOfBoundsException.
     */
    fun initAnswersIfEmpty(partId: String, position: Int): Boolean {
        val isOperate = subjects[position].sourceVOS.isEmpty() || subjects[position].sourceVOS.contains<SourceVOS?>(null)
        if (isOperate) {
            LogUtils.d("初始化答案----")
            insertAnswer(partId, subjects[position].customsPassId, position.toLong(), answers)
        }
        return isOperate
    }

    /**
     * Only the two lists are replaced with new empty ones; customs and customPass keep their
     * values.
     */
    fun reset() {
        answers = arrayListOf()
        subjects = arrayListOf()
    }

    /**
     * When Config.isAgreed() is false the callback runs at once with no dialog; otherwise the
     * dialog cannot be dismissed except through its skip button, which runs the callback.
     */
    fun showMissingMaterialDialog(context: Context, callback: () -> Unit) {
        if (Config.isAgreed()) {
            val dialog = context.alert("该题素材缺失\n是否跳过") {
                isCancelable = false
                positiveButton("跳过") {
                    callback()
                }
            }.build() as AlertDialog
            dialog.show()
            // The window is resized after show(): width is 300 dp converted to pixels and height
            // wraps its content, and the changed attributes are assigned back to the window.
            dialog.window?.let { window ->
                val layoutParams = window.attributes?.apply {
                    width = DisplayUtils.dpToPx(dialog.context, 300f)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                dialog.window?.attributes = layoutParams
            }
        } else {
            callback()
        }
    }


    /**
     * The rows passed in are deleted, then the object's answers field, not the parameter, is
     * inserted or replaced. In navigateToNext, with answers at positions 0 to 3 and curPosition 2,
     * rows 2 and 3 are deleted and rows 0 and 1 are written.
     */
    private fun saveAnswers(answers: List<Answer>) {
        LogUtils.d("存储答案 ${GsonUtils.toJson(answers)}")
        DBHelper.getInstance().daoSession.answerDao.deleteInTx(answers)
        DBHelper.getInstance().daoSession.answerDao.insertOrReplaceInTx(PracticeUtils.answers)
    }

    /**
     * Removes every stored answer whose PracticeId equals partId, as found by queryAnswers.
     */
    fun deleteAnswers(partId: String) {
        val answers = queryAnswers(partId)
        DBHelper.getInstance().daoSession.answerDao.deleteInTx(answers)
    }


    /**
     * Callers pass a partId as practiceId; rows come back in ascending Position order.
     */
    fun queryAnswers(practiceId: String): List<Answer> {
        val queryBuilder = DBHelper.getInstance().daoSession.answerDao.queryBuilder()
        queryBuilder.where(AnswerDao.Properties.PracticeId.eq(practiceId))
        queryBuilder.orderAsc(AnswerDao.Properties.Position)
        return queryBuilder.build().list()
    }

    /**
     * Counts guide rows for this customsPassId across all parts and returns a code: none gives 1;
     * more than three gives 3; exactly three gives 2 if one matches partId, else 3; one or two
     * give 2 on a match, else 4. For example, rows for parts 5 and 6 queried with partId 7 return
     * 4.
     */
    fun getGuideState(customsPassId: Int, partId: Int): Int {
        val queryDaoBuilder = DBHelper.getInstance().daoSession.guideDao.queryBuilder()
        queryDaoBuilder.where(GuideDao.Properties.CustomsPassId.eq(customsPassId))
        val guides = queryDaoBuilder.build().list()
        return when {
            guides.size > 3 -> {
                3
            }
            guides.size == 3 && guides.any { it.partId == partId } -> {
                2
            }
            guides.size == 3 && guides.none { it.partId == partId } -> {
                3
            }
            guides.isEmpty() -> {
                1
            }
            guides.any { it.partId == partId } -> {
                2
            }
            else -> {
                4
            }
        }
    }

    fun navigateToNext(
        context: Context,
        partId: String,
        subjects: List<Subject>,
        position: Int,
        answers: ArrayList<Answer>,
        customs: BigCustoms? = null
    ) {
        // A null customs keeps any value stored by an earlier call, so the finish-screen choice
        // can come from a previous session.
        if (customs != null) {
            PracticeUtils.customs = customs
        }
        PracticeUtils.subjects = subjects as ArrayList<Subject>
        PracticeUtils.answers = answers
        // Without customs the calling screen is closed before the next one opens, and context must
        // then be an Activity or the cast throws.
        if (customs == null) {
            (context as Activity).finish()
        }
        // -2 starts at the first subject
        val curPosition = if (position == -2) 0 else position + 1
        // Past the last subject, the final answer (position curPosition - 1) gets its endTime
        // before the finish screen opens.
        if (curPosition >= subjects.size) {
            val curAnswer = answers.firstOrNull { it.position == (curPosition - 1).toLong() }
            curAnswer?.let { it.endTime = System.currentTimeMillis() }
            if (PracticeUtils.customs != null) {
                context.startActivity<BigCustomsPassFinishActivity>("partId" to partId)
            } else {
                context.startActivity<PracticeCompleteActivity>("partId" to partId)
            }
        } else {
            // Warms the image cache for the subject after the one about to open.
            if (curPosition + 1 < subjects.size) {
                PracticeUtils.preloadImages(context, PracticeUtils.subjects[curPosition + 1])
            }
            // Reports the session's start to the server only on the first subject outside customs
            // mode.
            if (curPosition == 0 && PracticeUtils.customs == null) {
                recordCurrentQuestion(PracticeUtils.subjects, curPosition, PracticeUtils.answers, partId)
            }
            LogUtils.d("传递的答案： ${GsonUtils.toJson(answers)}")
            LogUtils.d("当前postion $curPosition")
            // Only answers before curPosition stay in memory, so a screen opened for an earlier
            // position starts without later answers.
            PracticeUtils.answers = arrayListOf<Answer>().apply {
                answers.filter { it.position < curPosition }.forEach { add(it) }
            }
            LogUtils.d("当前 答案 ${GsonUtils.toJson(PracticeUtils.answers)}")
            saveAnswers(answers.filter { it.position >= curPosition }.toMutableList())
            // The event data joins partId and the subject's customsPassId.
            CommonUtils.recordEventWithData(
                context,
                "ClassStudy_CheckPoint_CheckPointEntry_View",
                mapOf("data" to "$partId——${PracticeUtils.subjects[curPosition].customsPassId}")
            )
            // Ids 5 and 13 share SoundSpellActivity, and 7 and 8 share SentenceFollowUpActivity,
            // told apart by the type extra. Id 2 and any id not listed recurse with curPosition,
            // which skips that subject and tries the following one.
            when (PracticeUtils.subjects[curPosition].customsPassId) {
                1 -> context.startActivity<LearnWordByPictureActivity>(
                    "position" to curPosition,
                    "partId" to partId
                )
                2 -> navigateToNext(context, partId, subjects, curPosition, answers, customs)
                3 -> context.startActivity<SoundSelectPictureActivity>("position" to curPosition, "partId" to partId)
                4 -> context.startActivity<MakeSentenceByListenAndSelectPictureActivity>(
                    "position" to curPosition,
                    "partId" to partId
                )
                5 -> context.startActivity<SoundSpellActivity>("position" to curPosition, "partId" to partId)
                6 -> context.startActivity<MakeSentenceBySortPictureActivity>(
                    "position" to curPosition,
                    "partId" to partId
                )
                7 -> context.startActivity<SentenceFollowUpActivity>(
                    "position" to curPosition,
                    "partId" to partId,
                    "type" to 1
                )
                8 -> context.startActivity<SentenceFollowUpActivity>(
                    "position" to curPosition,
                    "partId" to partId,
                    "type" to 2
                )
                9 -> context.startActivity<WordOverviewActivity>("position" to curPosition, "partId" to partId)
                10 -> context.startActivity<StatementOverviewActivity>("position" to curPosition, "partId" to partId)
                11 -> context.startActivity<LookPictureChooseSoundActivity>("position" to curPosition, "partId" to partId)
                12 -> context.startActivity<SoundStatementSelectionActivity>("position" to curPosition, "partId" to partId)
                13 -> context.startActivity<SoundSpellActivity>("position" to curPosition, "partId" to partId)
                14 -> context.startActivity<JudgePracticeActivity>("position" to curPosition, "partId" to partId)
                17 -> context.startActivity<TransitionActivity>("position" to curPosition, "partId" to partId)
                18 -> context.startActivity<ManMachineDialogueActivity>("position" to curPosition, "partId" to partId)
                19 -> context.startActivity<LookAnimationActivity>("position" to curPosition, "partId" to partId)
                20 -> context.startActivity<InteractiveQuestionAndAnswerActivity>("position" to curPosition, "partId" to partId)
                else -> navigateToNext(
                    context,
                    partId,
                    subjects,
                    curPosition,
                    answers,
                    customs
                )
            }
        }

    }

    /**
     * For position 1 or higher, the answer already held for the previous position gets its
     * endTime, closing that question's timing. The new answer starts with zeros and a beginTime,
     * is inserted into the database (the log shows the id returned by insert), appended to the
     * given list and returned.
     */
    fun insertAnswer(partId: String, customsPassId: Int, position: Long, answers: ArrayList<Answer>): Answer {
        if ((position - 1) >= 0) {
            val findAnswer = answers.firstOrNull { it.position == (position - 1) }
            findAnswer?.let { it.endTime = System.currentTimeMillis() }
        }

        return Answer(partId, customsPassId, position, 0, 0, 0, 0).apply {
            beginTime = System.currentTimeMillis()
            LogUtils.d("插入答案   ${DBHelper.getInstance().daoSession.answerDao.insert(this)}  ${GsonUtils.toJson(this)}")
            answers.add(this)
        }
    }

    /**
     * The scene graph is loaded through the given context, and component icons through the
     * application context; null components are skipped.
     */
    fun preloadImages(context: Context, subject: Subject) {
        if (!subject.sceneGraph.isNullOrEmpty()) {
            Glide.with(context)
                .load(subject.sceneGraph)
                .preload()
        }
        for (components in subject.sourceVOS) {
            components?.run {
                Glide.with(context.applicationContext)
                    .load(this.icon)
                    .preload()
            }
        }
    }

    /**
     * tempScore is the sum of gold over the answers given, so it is 0 for an empty list. The
     * request always sends state "1" and topScore "0"; both success and error are ignored, and the
     * returned Disposable lets the caller cancel it. curPosition must index into subject.
     */
    fun recordCurrentQuestion(
        subject: List<Subject>,
        curPosition: Int,
        answers: List<Answer>,
        partId: String
    ): Disposable {
        val tempScore = answers.sumBy { it.gold }
        val map = mutableMapOf<String, String>().apply {
            put("partId", partId)
            put("tempScore", tempScore.toString())
            put("latestSubjectId", subject[curPosition].id)
            put("state", "1")
            put("topScore", "0")
        }
        return RetrofitHelper.getInstance()
            .createService().savePartStatus(map)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
            })
    }

    /**
     * A row is inserted only when none exists for this customsPassId and partId pair, so repeated
     * calls add no duplicates to the counts used by getGuideState.
     */
    fun saveGuide(customsPassId: Int, partId: Int) {
        val queryDaoBuilder = DBHelper.getInstance().daoSession.guideDao.queryBuilder()
        queryDaoBuilder.where(
            GuideDao.Properties.CustomsPassId.eq(customsPassId),
            GuideDao.Properties.PartId.eq(partId)
        )

        if (queryDaoBuilder.build().list().isEmpty()) {
            DBHelper.getInstance().daoSession.guideDao.insert(Guide(customsPassId, partId))
        }
    }
}
