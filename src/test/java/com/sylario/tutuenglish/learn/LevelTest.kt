/*
 * Drives the lesson screens under Robolectric against the stub backend. A signed-in user starts a
 * part, then pauses, restarts or quits it. The user also plays the levels of a part in order and
 * builds and refreshes the learning report. Each test chains screens: it takes the intent the
 * current activity started and builds the next activity from it, so the order of clicks and of
 * settle or waitFor calls matters. Level endings are driven through PracticeUtils, whose subjects
 * and customs are shared by the level list, the helper endLevel and the finish screen. Server
 * state is checked through the same Retrofit service the app uses.
 */
package com.sylario.tutuenglish.learn

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.practice.BigCustomsCompleteReq
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.learn.LearnTest.Companion.AMY
import com.sylario.tutuenglish.learn.LearnTest.Companion.row
import com.sylario.tutuenglish.learn.LearnTest.Companion.texts
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.bigCustomsPassFinish.BigCustomsPassFinishActivity
import com.sylario.tutuenglish.view.practice.close.CloseActivity
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Pausing a lesson, and the level test with its finish screen and report. */
class LevelTest : AppTest() {

    /**
     * A getter, so every use asks RetrofitHelper for a service at that moment, after signIn has
     * run, instead of keeping one made when the test object was built.
     */
    private val api get() = RetrofitHelper.getInstance().createService()

    @Test
    fun thePauseScreenContinuesRestartsOrQuitsALesson() {
        signIn(AMY)
        val start = open<StartPracticeActivity>(Intent(app, StartPracticeActivity::class.java)
            .putExtra("practiceId", "10211").putExtra("rateScale", "14"))
        // Wait until the start screen finishes before taking the activity it started.
        waitFor { start.isFinishing }
        val practice = openNext()
        // Opening the practice screen already leaves one stored answer for part 10211; Restart
        // below must clear it and Quit must keep it.
        assertEquals(1, PracticeUtils.queryAnswers("10211").size)

        val (cont, closeIntent) = pause(practice)
        // The pause screen is told the position of the current item, 0 for the first.
        assertEquals(0, closeIntent.getIntExtra("position", -1))
        // Continue answers with result code 3 and closes the pause screen.
        assertEquals(3 to true, cont.clicked(R.id.btn_continue))

        // Back opens the same pause screen as the close button in the top bar.
        val restart = pause(practice, byBack = true).first
        assertEquals(2 to true, restart.clicked(R.id.btn_restart))
        assertTrue(PracticeUtils.queryAnswers("10211").isEmpty())
        // Handing result code 2 back to the practice screen, as Restart does, makes it start its
        // own class again from position 0.
        shadowOf(practice).receiveResult(closeIntent, 2, null)
        val again = nextStarted()
        assertEquals(practice.javaClass.name, again.component!!.className)
        assertEquals(0, again.getIntExtra("position", -1))

        // Built from the restart intent, so the replayed screen is a new instance of the same
        // practice class.
        val replayed = Robolectric.buildActivity(practice.javaClass, again).setup().get()
        val (quit, quitIntent) = pause(replayed)
        assertEquals("Save & Quit", quit.findViewById<TextView>(R.id.textView7).text.toString())
        // Quit answers 1; passing that to the practice screen finishes it, and the one stored
        // answer is kept.
        assertEquals(1 to true, quit.clicked(R.id.btn_quit))
        shadowOf(replayed).receiveResult(quitIntent, 1, null)
        assertTrue(replayed.isFinishing)
        assertEquals(1, PracticeUtils.queryAnswers("10211").size)
    }

    @Test
    fun levelsUnlockInOrderAndAFinishedLevelIsCommittedWithItsStars() {
        signIn(AMY)
        val levels = openLevels("10113")
        val cards = levels.findViewById<RecyclerView>(R.id.rv_big_customs)
        // Three levels and then the report card, in that order.
        assertEquals(listOf("词汇闯关", "拼写闯关", "判断闯关", "Report"), cards.texts(R.id.name))
        cards.row(1).performClick()
        // A later level tapped before the earlier ones are done only shows this toast.
        assertEquals("先完成前面环节才能解锁", ShadowToast.getTextOfLatestToast())

        cards.row(0).performClick()
        settle()
        assertEquals(0, nextStarted().getIntExtra("position", -1))
        // PracticeUtils.customs holds the level being played; its levelId counts from 1, while
        // card rows count from 0.
        assertEquals(1, PracticeUtils.customs!!.levelId)
        // With 7 gold on every answer, the finish screen shows two of three stars and the server
        // records score 70 for level 1, which unlocks level 2.
        val finish = endLevel(gold = 7)

        assertEquals("下一关", finish.findViewById<TextView>(R.id.tv).text.toString())
        assertEquals(listOf(R.drawable.star_selected_2, R.drawable.star_selected_2, R.drawable.star_unselected),
            listOf(R.id.star1, R.id.star2, R.id.star3).map { shadowOf(finish.findViewById<ImageView>(it).drawable).createdFromResId })
        val level = api.getBigCustoms("10113").blockingFirst().data!!.level
        assertEquals(70, level[0].score)
        assertTrue(level[1].unlocked)

        // Next on the finish screen starts the practice screen of level 2 and closes the finish
        // screen.
        finish.findViewById<View>(R.id.next).performClick()
        settle()
        val next = nextStarted()
        assertEquals("com.sylario.tutuenglish.view.practice.soundSpell.SoundSpellActivity", next.component!!.className)
        assertEquals(2, PracticeUtils.customs!!.levelId)
        assertTrue(finish.isFinishing)
    }

    @Test
    fun theLastLevelBuildsTheReportThatTheReportCardThenOpens() {
        signIn(AMY)
        // Levels 1 and 2 of part 10113 are committed straight to the server, so level 3 can be
        // opened from its card.
        api.commitBigCustoms(BigCustomsCompleteReq(null, 10113, 1, 20, 0, 0, 1, listOf())).blockingFirst()
        api.commitBigCustoms(BigCustomsCompleteReq(null, 10113, 2, 10, 0, 0, 1, listOf())).blockingFirst()
        val levels = openLevels("10113")
        val cards = levels.findViewById<RecyclerView>(R.id.rv_big_customs)
        cards.row(2).performClick()
        settle()
        nextStarted()
        val finish = endLevel(gold = 10)

        // After the last level, the finish button offers to build the report instead of naming a
        // next level.
        assertEquals("生成学习报告", finish.findViewById<TextView>(R.id.tv).text.toString())
        finish.findViewById<View>(R.id.next).performClick()
        settle()
        val report = nextStarted()
        assertEquals(PracticeCompleteActivity::class.java.name, report.component!!.className)
        val record = api.getLearnRecordList(0, 10).blockingFirst().data!!.data!!.first()
        assertEquals("10113", record.partsId)
        assertEquals(83, record.score)
        // The report intent carries the record the server just created for part 10113.
        assertEquals(record.id, (report.getSerializableExtra("data") as LearnRecordListResp).id)

        // Let pending work finish before the report card is tapped.
        settle()
        cards.row(3).performClick()
        assertEquals(record.id, (nextStarted().getSerializableExtra("data") as LearnRecordListResp).id)

        // Replaying level 1 gives results newer than the report, so the report card now asks
        // before rebuilding it.
        cards.row(0).performClick()
        settle()
        nextStarted()
        endLevel(gold = 10)
        cards.row(3).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("已检测到新的学习成果\n是否现在更新学习报告？", shadowOf(ask).message.toString())
        // a report that could not be built leaves the card to be tapped again
        server.stop()
        // Counted now, so the wait below ends at the toast for the failed request.
        val toasts = ShadowToast.shownToastCount()
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        server.start()
        // With the server back, the card must ask again with a new dialog rather than being left
        // stuck.
        cards.row(3).performClick()
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        val renewed = nextStarted().getSerializableExtra("data") as LearnRecordListResp
        assertEquals(api.getLearnRecordList(0, 10).blockingFirst().data!!.data!!.first().id, renewed.id)
        // The rebuilt report is a new record, and it is now first in the list.
        assertNotEquals(record.id, renewed.id)
    }

    private fun openLevels(partId: String): Activity = open<BigCustomsPassActivity>(
        Intent(app, BigCustomsPassActivity::class.java).putExtra("practiceId", partId).putExtra("rateScale", "14"))

    /** Ends the started level the way its last practice screen does, then opens the finish screen it starts. */
    private fun endLevel(gold: Int): Activity {
        // Uses the subjects the started level loaded into PracticeUtils, so a level must have been
        // started first.
        val subjects = PracticeUtils.subjects
        val answers = ArrayList<Answer>()
        // One answer per subject, keyed by its index, each given the same gold so that score and
        // stars are known in advance.
        subjects.forEachIndexed { k, s -> PracticeUtils.insertAnswer("10113", s.customsPassId, k.toLong(), answers).gold = gold }
        // navigateToNext needs an activity to start from; only the intent it starts is used, so an
        // empty activity is enough.
        val last = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Passing the last index makes navigateToNext treat the level as done and start the finish
        // screen.
        PracticeUtils.navigateToNext(last, "10113", subjects, subjects.size - 1, answers)
        val intent = nextStarted()
        assertEquals(BigCustomsPassFinishActivity::class.java.name, intent.component!!.className)
        // settle lets the finish screen's own work complete before its views are read.
        return Robolectric.buildActivity(BigCustomsPassFinishActivity::class.java, intent).setup().get().also { settle() }
    }

    /** Taps the practice screen's close button (or Back) and opens the pause screen it starts. */
    private fun pause(practice: Activity, byBack: Boolean = false): Pair<Activity, Intent> {
        // The close button sits inside the top bar view, hence the nested lookup.
        if (byBack) practice.onBackPressed() else practice.findViewById<View>(R.id.top).findViewById<View>(R.id.btn_left).performClick()
        val intent = nextStarted()
        assertEquals(CloseActivity::class.java.name, intent.component!!.className)
        // The intent is returned too, so the caller can hand the pause result back to the practice
        // screen.
        return Robolectric.buildActivity(CloseActivity::class.java, intent).setup().get() to intent
    }

    /** The result code and whether the screen closed after tapping [id]. */
    private fun Activity.clicked(id: Int): Pair<Int, Boolean> {
        findViewById<View>(id).performClick()
        // The result code is read through the shadow, and isFinishing tells whether the tap also
        // closed the screen.
        return shadowOf(this).resultCode to isFinishing
    }
}
