/*
 * Drives the learning flow end to end: owning and choosing textbooks, starting a lesson, resuming
 * or finishing it, committing the result and reading learn records. Setup often calls the API
 * service directly (commits, uploads), so the screens then load server state that the test knows.
 * Results are checked on screens, in the local answers read through PracticeUtils, and again
 * through API calls. List rows are reached with row and texts, which lay a RecyclerView out at a
 * large fixed size so every row has a bound holder. finishLesson repeats a lesson's last step and
 * builds the completion screen separately, so a caller can stop the server before its commit runs.
 */
package com.sylario.tutuenglish.learn

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.PracticeCompleteReq
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.DBHelper
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.learn.LearnFragment
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.learnRecord.LearnRecordActivity
import com.sylario.tutuenglish.view.primarySchool.ChooseBookActivity
import com.sylario.tutuenglish.view.primarySchool.PrimarySchoolFragment
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** My courses, textbooks, starting a lesson, completing it, and the learn records. */
class LearnTest : AppTest() {

    /**
     * A getter, so each call asks RetrofitHelper for a service at that moment.
     */
    private val api get() = RetrofitHelper.getInstance().createService()

    @Test
    fun myCoursesListsOwnedBooksWithScoresAndALockedPartShowsTheUnlockDialog() {
        signIn(AMY)
        // Committing part 10211 before the app opens gives that part the score the parts list
        // later shows as 70.
        api.commitPractice(PracticeCompleteReq(21, "10211", 2, listOf(), 0, 0, 1)).blockingFirst()
        val main = open<MainActivity>()
        // This switches to the learn tab, and settle lets its fragment load.
        main.findViewById<BottomNavigationBar>(R.id.bnb).selectTab(1)
        settle()

        val learn = main.tab<LearnFragment>()
        learn.findViewById<View>(R.id.ll).performClick()
        val books = main.findViewById<RecyclerView>(R.id.rv_book)
        assertEquals(listOf("PEP 人教版·三年级上", "PEP 人教版·三年级下"), books.texts(R.id.tv_course_left_name))
        books.row(1).performClick()
        settle()
        // The name is rendered with a trailing space.
        assertEquals("PEP 人教版·三年级下 ", learn.findViewById<TextView>(R.id.tv_course_name).text.toString())
        val parts = learn.findViewById<RecyclerView>(R.id.rv_learn_course)
        assertEquals(listOf("Part A Let's talk", "Part A Let's spell", "Part B Let's learn"), parts.texts(R.id.tv_part_name))
        assertEquals("70", parts.row(0).findViewById<TextView>(R.id.tv_fraction).text.toString())
        // The third part shows its lock overlay.
        assertEquals(View.VISIBLE, parts.row(2).findViewById<View>(R.id.rl_canLock).visibility)

        // Every intent started so far is drained, so the null check after the locked tap sees only
        // what that tap started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        parts.row(2).performClick()
        assertEquals("每天0点解锁一节新课\n先复习其他课程吧",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        // An open part starts StartPracticeActivity with the part id as practiceId and the
        // rateScale passed on as a string.
        parts.row(1).performClick()
        val start = nextStarted()
        assertEquals(StartPracticeActivity::class.java.name, start.component!!.className)
        assertEquals("10212", start.getStringExtra("practiceId"))
        assertEquals("14", start.getStringExtra("rateScale"))
    }

    @Test
    fun aTextbookIsChosenByVersionAndBookAndBoundOnTheServer() {
        signIn(TOM)
        val main = open<MainActivity>()
        main.findViewById<BottomNavigationBar>(R.id.bnb).selectTab(2)
        settle()
        main.tab<PrimarySchoolFragment>().findViewById<View>(R.id.addBook).performClick()
        val choose = openNext()

        val versions = choose.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("PEP 人教版", "外研版"), versions.texts(R.id.bookName))
        // Choosing the second version adds a fragment listing its books, which is read as the
        // picker's last fragment.
        versions.row(1).performClick()
        settle()
        val books = choose.supportFragments().last().requireView().findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("外研版·一年级上"), books.texts(R.id.bookName))
        books.row(0).performClick()
        // Picking a book binds it on the server, and the picker closes once the binding succeeds.
        waitFor { choose.isFinishing }

        // The binding is checked on the server, where the id is a string, and in SPUtils, where it
        // is an int.
        assertEquals("201", api.getBindingStatus().blockingFirst().data!!["learningBookId"])
        assertEquals(201, SPUtils.getBookBindId())
        // settle lets the textbook tab reload for the new binding before its name and units are
        // read.
        settle()
        val textbooks = main.tab<PrimarySchoolFragment>()
        assertEquals("外研版·一年级上", textbooks.findViewById<TextView>(R.id.tv_course_name).text.toString())
        val parts = textbooks.findViewById<RecyclerView>(R.id.rv_learn_course)
        assertEquals(listOf("Unit 1 Hello", "Unit 2 Talk"), parts.texts(R.id.tv_course_name))
        parts.row(0).performClick()
        assertEquals("20111", nextStarted().getStringExtra("practiceId"))
    }

    @Test
    fun aBindingTheServerDidNotTakeKeepsThePickerOpen() {
        signIn(TOM)
        val choose = open<ChooseBookActivity>()
        choose.findViewById<RecyclerView>(R.id.rv).row(0).performClick()
        settle()
        val books = choose.supportFragments().last().requireView().findViewById<RecyclerView>(R.id.rv)
        // The server is stopped between the version tap and the book tap, so only the binding
        // request fails.
        server.stop()
        books.row(0).performClick()
        settle()
        // After a failed binding the picker stays open.
        assertFalse(choose.isFinishing)
        server.start()
        // After the restart, the server still reports the value "0" for the bound book.
        assertEquals("0", api.getBindingStatus().blockingFirst().data!!["learningBookId"])
    }

    @Test
    fun aLessonLoadsItsSubjectsStoresThePartAndOpensTheFirstPracticeScreen() {
        signIn(AMY)
        val start = open<StartPracticeActivity>(lesson("10211"))
        // StartPracticeActivity loads the lesson, starts its first practice screen and then
        // finishes.
        waitFor { start.isFinishing }

        val first = nextStarted()
        assertEquals("com.sylario.tutuenglish.view.practice.learnWordByPicture.LearnWordByPictureActivity",
            first.component!!.className)
        assertEquals(0, first.getIntExtra("position", -1))
        assertEquals("10211", first.getStringExtra("partId"))
        // The lesson's three subjects are kept in PracticeUtils for the practice screens.
        assertEquals(3, PracticeUtils.subjects.size)
        val stored = DBHelper.getInstance().daoSession.partInfoDao.loadAll().single()
        // The part is stored locally as a single PartInfo row holding its textbook, unit and part
        // ids.
        assertEquals(listOf(102L, 1021L, 10211L), listOf(stored.textbookId, stored.unitId, stored.partId))
        // The part's state on the server must reach 1 after the start; partState reads it.
        waitFor { partState("10211") == 1 }
    }

    @Test
    fun anUnfinishedLessonResumesWhereItWasLeft() {
        signIn(AMY)
        // Answers are stored for positions 0, 1 and 2. The resume goes to position 2 and keeps
        // only the answers for positions 0 and 1.
        listOf(1, 4, 12).forEachIndexed { k, type ->
            DBHelper.getInstance().daoSession.answerDao.insert(Answer("10211", type, k.toLong(), 10, 0, 0, 0))
        }
        val start = open<StartPracticeActivity>(lesson("10211"))
        waitFor { start.isFinishing }

        val next = nextStarted()
        assertEquals("com.sylario.tutuenglish.view.practice.soundStatementSelection.SoundStatementSelectionActivity",
            next.component!!.className)
        assertEquals(2, next.getIntExtra("position", -1))
        assertEquals(listOf(0L, 1L), PracticeUtils.answers.map { it.position })
        // The resume is announced by a toast with a custom view, which is found by its layout id.
        assertTrue(ShadowToast.getLatestToast().view!!.findViewById<View>(R.id.layout) != null)
    }

    @Test
    fun aFinishedLessonIsCommittedAndItsReportOpens() {
        signIn(AMY)
        // Every answer gets gold 7.
        val report = finishLesson("10211", gold = 7)
        waitFor { shadowOf(report.web()).lastLoadedUrl != null }

        val record = api.getLearnRecordList(0, 10).blockingFirst().data!!.data!!.first()
        assertEquals("10211", record.partsId)
        assertEquals(70, record.score)
        assertTrue(shadowOf(report.web()).lastLoadedUrl.contains("studyReport?reportId=${record.id}&"))
        // A successful commit deletes the part's local answers.
        assertTrue(PracticeUtils.queryAnswers("10211").isEmpty())

        report.findViewById<View>(R.id.tv_save).performClick()
        settle(100)
        assertEquals("保存成功", toast())
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The saved link ends with type=2, while the report opened from the records list loads
        // with type=1.
        assertTrue(clip.endsWith("&type=2") && clip.contains("reportId=${record.id}"))
    }

    @Test
    fun aFailedCommitKeepsTheAnswersAndOffersARetry() {
        signIn(AMY)
        // The server stops after the completion intent exists but before the screen is built, so
        // the commit itself fails.
        val report = finishLesson("10211", gold = 7) { server.stop() }
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm) != null }
        // No report loads, and all three local answers stay for a retry.
        assertNull(shadowOf(report.web()).lastLoadedUrl)
        assertEquals(3, PracticeUtils.queryAnswers("10211").size)

        server.start()
        // Confirming the retry sends the commit again, which succeeds, clears the answers and
        // leaves exactly one record.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitFor { shadowOf(report.web()).lastLoadedUrl != null }
        assertTrue(PracticeUtils.queryAnswers("10211").isEmpty())
        assertEquals(1, api.getLearnRecordList(0, 10).blockingFirst().data!!.totalCount)
    }

    @Test
    fun learnRecordsShowTotalsAndAPagedListNewestFirstRefreshedByAPullEachOpeningItsReport() {
        signIn(AMY)
        // Seven speaking times and eleven commits give the header totals the screen must show.
        api.uploadSpeakingRecords(mutableMapOf("times" to 7)).blockingFirst()
        repeat(10) { api.commitPractice(PracticeCompleteReq(30, "10211", 2, listOf(), 0, 0, 1)).blockingFirst() }
        api.commitPractice(PracticeCompleteReq(30, "10212", 3, listOf(), 0, 0, 1)).blockingFirst()

        val records = open<LearnRecordActivity>()
        assertEquals("7", records.findViewById<TextView>(R.id.tv1).text.toString())
        assertEquals("23", records.findViewById<TextView>(R.id.tv2).text.toString())
        assertEquals("分钟", records.findViewById<TextView>(R.id.tv5).text.toString())
        assertEquals("1", records.findViewById<TextView>(R.id.tv3).text.toString())
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Part A Let's spell", list.row(0).findViewById<TextView>(R.id.part).text.toString())
        // Laying out through row 9 reaches the end of the first page of ten, which loads the next
        // page, so the list then holds all 11.
        list.row(9)
        settle()
        assertEquals(11, list.adapter!!.itemCount)

        // a record made meanwhile shows at the top once the list is pulled down
        val newest = api.commitPractice(PracticeCompleteReq(30, "10113", 3, listOf(), 0, 0, 1)).blockingFirst().data!!
        // The record committed while the list is open appears at the top only after the pull
        // refresh.
        records.findViewById<View>(R.id.swipe_refresh).pull()
        waitFor { list.row(0).findViewById<TextView>(R.id.part).text.toString() == "Part B Let's play" }

        list.row(0).performClick()
        val open = nextStarted()
        assertEquals(PracticeCompleteActivity::class.java.name, open.component!!.className)
        // A report opened from the records list arrives with shouldPlay set to false.
        assertFalse(open.getBooleanExtra("shouldPlay", true))
        val report = Robolectric.buildActivity(PracticeCompleteActivity::class.java, open).setup().get()
        // The URL carries the reportId returned by the commit, the user's tutu number and type=1.
        assertEquals("${app.getString(R.string.api_base_url)}h5/studyReport?reportId=${newest.reportId}" +
            "&userId=${SPUtils.getUserInfo().tutuNumber}&type=1", shadowOf(report.web()).lastLoadedUrl)
    }

    /** Pulls [this] refresh layout down by a finger from its top and lets go. */
    private fun View.pull() {
        // All events share one down time and the center x, and the finger drags from y 5 to 400
        // before it lifts.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(time, time, action, width / 2f, y, 0)) }
    }

    /** Ends a lesson the way its last practice screen does, then opens the completion screen it starts. */
    private fun finishLesson(partId: String, gold: Int, beforeCommit: () -> Unit = {}): Activity {
        // The part's subjects are fetched from the server, so each answer carries a real
        // customsPassId.
        val subjects = ArrayList(api.getGameMessages(partId).blockingFirst().data!!)
        val answers = ArrayList<Answer>()
        // insertAnswer adds one answer per subject with its index as the position; gold is then
        // set on each answer, and all are written back in one transaction.
        subjects.forEachIndexed { k, s -> PracticeUtils.insertAnswer(partId, s.customsPassId, k.toLong(), answers).gold = gold }
        DBHelper.getInstance().daoSession.answerDao.updateInTx(answers)
        // A plain activity is enough to call navigateToNext from.
        val last = Robolectric.buildActivity(Activity::class.java).setup().get()
        PracticeUtils.customs = null
        // Passing the last index makes navigateToNext start the completion screen, which the next
        // lines check.
        PracticeUtils.navigateToNext(last, partId, subjects, subjects.size - 1, answers)
        val intent = nextStarted()
        assertEquals(PracticeCompleteActivity::class.java.name, intent.component!!.className)
        // The hook runs after the completion intent exists but before the screen is built and
        // sends its commit.
        beforeCommit()
        // settle lets the commit and the report load start before the caller checks them.
        return Robolectric.buildActivity(PracticeCompleteActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * Reads the state of one part from textbook 102's unit list on the server; first throws if the
     * part is missing.
     */
    private fun partState(partId: String): Int =
        api.getStudyUnits(102).blockingFirst().data!!.unitList!!.flatMap { it.partList }.first { it.partId == partId }.state

    private fun lesson(partId: String) = Intent(app, StartPracticeActivity::class.java)
        .putExtra("practiceId", partId).putExtra("rateScale", "14")

    /**
     * The first attached fragment of type F must already have a view, or requireView throws.
     */
    private inline fun <reified F : Fragment> MainActivity.tab(): View =
        supportFragmentManager.fragments.first { it is F }.requireView()

    private fun Activity.web() = findViewById<android.webkit.WebView>(R.id.web_view)

    private fun Activity.supportFragments() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments

    companion object {
        /**
         * The phone numbers passed to signIn to choose one of the two test accounts.
         */
        const val TOM = "13800000001"
        const val AMY = "13800000002"

        /** The row at [i], after laying the list out so that every row is bound. */
        fun RecyclerView.row(i: Int): View {
            // An exact 1080 by 20000 size lays out every row of these short lists; an unbound row
            // would make findViewHolderForAdapterPosition return null and the !! throw.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 20000)
            return findViewHolderForAdapterPosition(i)!!.itemView
        }

        /**
         * Returns one text per row in adapter order, laying the list out again for each row.
         */
        fun RecyclerView.texts(id: Int): List<String> =
            (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }
    }
}
