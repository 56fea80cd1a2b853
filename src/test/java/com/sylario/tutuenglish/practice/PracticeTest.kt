/*
 * Opens each practice screen the way a loaded part opens it, by calling
 * PracticeUtils.navigateToNext from a blank screen with the part's subjects from the backend. It
 * then answers through the screen's own views while stepping the main looper's clock. RxJava's
 * computation scheduler is tied to the main looper for each test, so timers advance with the same
 * idleFor calls that drive sounds and animations. Most tests answer wrong, then right, and check
 * the gold stored for that position in PracticeUtils.answers and the class and position of the
 * next screen started. Two nested classes let the recording screens run: a MediaCodec shadow that
 * hands out a persistent input surface and a provider that keeps media-store inserts.
 */
package com.sylario.tutuenglish.practice

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.Intent
import android.media.MediaCodec
import android.os.Looper
import android.provider.MediaStore
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.view.practice.judgePractice.JudgePracticeActivity
import com.sylario.tutuenglish.view.practice.makeSentenceByListenAndSelectPicture.MakeSentenceByListenAndSelectPictureActivity
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity
import com.sylario.tutuenglish.view.practice.interactionQuestionAndAnswer.InteractiveQuestionAndAnswerActivity
import com.sylario.tutuenglish.view.practice.makeSentenceBySortPicture.MakeSentenceBySortPictureActivity
import com.sylario.tutuenglish.view.practice.soundSelectPicture.SoundSelectPictureActivity
import com.sylario.tutuenglish.view.practice.soundSpell.SoundSpellActivity
import com.sylario.tutuenglish.view.practice.wordOverview.WordOverviewActivity
import com.sylario.tutuenglish.view.practice.soundStatementSelection.SoundStatementSelectionActivity
import com.sylario.tutuenglish.view.practice.sentenceFollowUp.SentenceFollowUpActivity
import com.sylario.tutuenglish.view.practice.sentenceFollowUp.SentenceFollowUpPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.sylario.tutuenglish.view.practice.lookPictureChooseSound.LookPictureChooseSoundActivity
import com.sylario.tutuenglish.view.practice.transition.TransitionActivity
import com.sylario.tutuenglish.view.practice.lookAnimation.LookAnimationActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each practice screen, opened as a loaded part opens it (PracticeUtils.navigateToNext), answered through its views. */
class PracticeTest : AppTest() {

    /** The screens' timers run on the main looper's clock, like their sounds and animations. */
    @Before
    fun timersOnTheClock() {
        // Set before each test, so any interval or delay a screen creates on the computation
        // scheduler runs on the main looper's clock.
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
    }

    @After
    fun resetTimers() {
        // Puts back RxJava's own schedulers so that the next test starts clean.
        RxJavaPlugins.reset()
    }

    /** Signs in the member, loads the part's subjects as the start screen does and opens the one with [subjectId]. */
    private fun startAt(partId: Int, subjectId: String): Activity {
        // Every test signs in as the same member before the part's subjects are loaded.
        signIn("13800000002")
        // The subjects come from the backend as the start screen gets them, so their positions
        // match what the app uses.
        val subjects = RetrofitHelper.getInstance().createService().getGameMessages("$partId").blockingFirst().data!!
        // The blank activity serves only as the context the navigation starts from.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val position = subjects.indexOfFirst { it.id == subjectId }
        // navigateToNext is given the position before the wanted subject and opens the subject at
        // position; a subject at index 1 is reached by passing 0.
        PracticeUtils.navigateToNext(from, "$partId", ArrayList(subjects), position - 1, arrayListOf())
        // The started intent is then opened as the screen under test.
        return openNext()
    }

    /** Lets sounds, animations, delays and timers run until [done] holds. */
    private fun playUntil(done: () -> Boolean) {
        // At most 1500 rounds of 100 ms, which is 150 s of clock and about 30 s of real sleep,
        // before the test fails.
        repeat(1500) {
            // done is checked before each step, so a condition that already holds costs no time.
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Real time for recorders, players and network threads that do not run on the looper.
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Gold stored for that subject's position; single throws if there is no answer for it or more
     * than one.
     */
    private fun gold(position: Int) = PracticeUtils.answers.single { it.position == position.toLong() }.gold

    /** The next screen once the current one moves on ([step] runs meanwhile); a microphone permission request is passed over. */
    private fun next(step: () -> Unit): Intent {
        var found: Intent? = null
        playUntil {
            // step runs once per round and can run many times, so callers pass a tap that is
            // harmless while the screen is not ready.
            step()
            while (found == null) {
                // Drains the queue of started intents; those without a component, such as a
                // permission request, are skipped, and the first explicit one ends the wait.
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.component != null) found = intent
            }
            found != null
        }
        return found!!
    }

    private fun assertNext(cls: Class<*>, position: Int?, step: () -> Unit = {}) {
        val intent = next(step)
        assertEquals(cls.name, intent.component!!.className)
        // A null position skips this check, which the tests use for the completion screen.
        if (position != null) assertEquals(position, intent.getIntExtra("position", -1))
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.item(match: (SourceVOS) -> Boolean): View {
        // The adapter's data is searched rather than the views, so a match is found even while
        // rows are being rebuilt.
        val data = (adapter as BaseQuickAdapter<SourceVOS, *>).data
        // After a change the list is laid out again on the next frame.
        while (isLayoutRequested || hasPendingAdapterUpdates()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Returns the row for the first match; it throws if nothing matches or that row is not
        // laid out.
        return findViewHolderForAdapterPosition(data.indexOfFirst(match))!!.itemView
    }

    /** Taps the word options in the order given. */
    private fun RecyclerView.place(vararg words: String) = words.forEach { w -> item { it.text == w }.performClick() }

    /** The list shows items, each laid out at a width of its own. */
    private fun RecyclerView.assertItemsShown() = assertTrue(childCount > 0 && (0 until childCount).all { getChildAt(it).width > 0 })

    /**
     * True only when the image shows a drawable created from res.
     */
    private fun ImageView.shows(res: Int) = drawable != null && shadowOf(drawable).createdFromResId == res

    @Test
    fun learnWordByPicture_wrongCardThenRightGives6() {
        // s101 opens in part 10111; its next screen is position 2, so this subject's answer sits
        // at position 1.
        val a = startAt(10111, "s101")
        val rv = a.findViewById<RecyclerView>(R.id.rv_hamster)
        // Finds a card for the right word, cat, or a wrong one, only among rows with a word
        // showing and an enabled card; null while none qualifies.
        fun card(right: Boolean): View? = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull {
            val word = it.findViewById<TextView>(R.id.tv_word).text.toString()
            word.isNotEmpty() && (word == "cat") == right && it.findViewById<View>(R.id.cl_hamster).isEnabled
        }?.findViewById(R.id.cl_hamster)
        playUntil { card(false) != null }
        card(false)!!.performClick()
        // Waits until a right and a wrong card both take taps again after the miss, so the right
        // tap is not dropped.
        playUntil { card(true) != null && card(false) != null }
        card(true)!!.performClick()
        assertNext(SoundSelectPictureActivity::class.java, 2)
        // A miss before the right card leaves 6, where a right answer at once gives 10 in the
        // tests below.
        assertEquals(6, gold(1))
    }

    @Test
    fun soundSelectPicture_wrongPictureThenRightGives6() {
        val a = startAt(10111, "s103")
        val rv = a.findViewById<RecyclerView>(R.id.rv_pic)
        // The pictures pulse once the word has been played and they take taps.
        playUntil { rv.getChildAt(0)?.findViewById<View>(R.id.civ)?.animation != null }
        // Any picture other than the bird is the wrong answer.
        rv.item { it.id != "w_bird" }.performClick()
        // The bird is tapped in each round until an answer with gold is recorded, so a tap made
        // before the screen takes taps again is simply repeated.
        playUntil { rv.item { it.id == "w_bird" }.performClick(); PracticeUtils.answers.last().gold > 0 }
        assertEquals(6, gold(2))
        assertNext(SentenceFollowUpActivity::class.java, 3)
    }

    @Test
    fun makeSentenceByListenAndSelectPicture_wrongOrderThenRightGives6() {
        val a = startAt(10121, "s104") as MakeSentenceByListenAndSelectPictureActivity
        val options = a.findViewById<RecyclerView>(R.id.rv_option)
        val submit = a.findViewById<Button>(R.id.btn_next)
        playUntil { options.childCount == 3 }
        // A wrong order of all three words already enables submit, as the next line checks.
        options.place("fish", "like", "I")
        assertEquals(true, submit.isEnabled)
        submit.performClick()
        // The right order is placed only once the screen takes clicks again.
        playUntil { a.isClickEnabled() }
        options.place("I", "like", "fish")
        // Submit becomes disabled once the answer is taken, which ends the loop.
        playUntil { submit.performClick(); !submit.isEnabled }
        assertEquals(6, gold(0))
        assertNext(MakeSentenceBySortPictureActivity::class.java, 1)
    }

    @Test
    fun judgePractice_wrongThenRightGives6AndEndsThePart() {
        val a = startAt(10212, "s114")
        val yes = a.findViewById<ImageView>(R.id.iv_true)
        val no = a.findViewById<ImageView>(R.id.iv_false)
        // Taps until the cross shows its red image, which means the wrong answer was taken; the
        // next loop taps the tick until it shows green.
        playUntil { no.performClick(); no.shows(R.mipmap.false_red) }
        playUntil { yes.performClick(); yes.shows(R.mipmap.true_green) }
        assertEquals(6, gold(2))
        assertNext(PracticeCompleteActivity::class.java, null)
    }

    @Test
    fun transition_playsTheSceneAndMovesOnByItself() {
        // The transition plays by itself, so nothing is tapped and it records gold 0.
        startAt(10122, "s117")
        assertNext(InteractiveQuestionAndAnswerActivity::class.java, 2)
        assertEquals(0, gold(1))
    }

    @Test
    fun soundSpell_wrongLetterThenRightGives6() {
        val a = startAt(10212, "s105") as SoundSpellActivity
        val options = a.findViewById<RecyclerView>(R.id.rv_option)
        playUntil { a.optionsEnabled }
        a.findViewById<RecyclerView>(R.id.rv_problem).assertItemsShown()
        options.item { it.text == "o" }.performClick()
        // The right letter is tried only when playStage is 1 after the wrong letter and the
        // options take taps again.
        playUntil { a.optionsEnabled && a.playStage == 1 }
        options.item { it.text == "a" }.performClick()
        assertNext(WordOverviewActivity::class.java, 1)
        assertEquals(6, gold(0))
    }

    @Test
    fun soundSpell_aSecondSpellingRightAtOnceGives10AndMovesOnAfterItsSounds() {
        val word = startAt(10113, "s105") as SoundSpellActivity
        // next runs while the word screen is open and spells a each time its options take taps;
        // the intent it returns opens the sentence screen of the same part, 10113.
        val sentence = Robolectric.buildActivity(SoundSpellActivity::class.java, next { if (word.optionsEnabled) spell(word, "a") }).setup().get()
        assertNext(JudgePracticeActivity::class.java, 4) { if (sentence.optionsEnabled) spell(sentence, "have") }
        // Both subjects were right on the first try, so each gets 10, not the 6 given after a
        // miss.
        assertEquals(listOf(10, 10), listOf(gold(2), gold(3)))
    }

    @Test
    fun soundSpell_submitTakesNoTryUntilEveryBlankIsFilled() {
        val a = startAt(10112, "s121") as SoundSpellActivity
        val submit = a.findViewById<Button>(R.id.btn_next)
        playUntil { a.optionsEnabled }
        // With no blank filled, a submit makes no try.
        submit.touch()
        spell(a, "u")
        submit.touch()
        // Neither submit with blanks left changed playStage, so no attempt was counted.
        assertEquals(0, a.playStage)
        // A word's letters sit on narrow cards; a card taken back makes the first empty blank blink.
        assertEquals(DisplayUtils.dpToPx(a, 60f), a.findViewById<RecyclerView>(R.id.rv_option).getChildAt(0).layoutParams.width)
        // Tapping u again takes that letter back and leaves a blank.
        spell(a, "u")
        assertNotNull(a.problemAdapter.blankViews.first { "_" in it.text }.animation)
        spell(a, "u")
        // With u and c placed, every blank is filled, so the next submit counts, and a first-try
        // right answer gives 10 at position 3.
        spell(a, "c")
        submit.touch()
        assertNext(PracticeCompleteActivity::class.java, null)
        assertEquals(10, gold(3))
    }

    private fun spell(a: SoundSpellActivity, option: String) = a.findViewById<RecyclerView>(R.id.rv_option).item { it.text == option }.performClick()

    @Test
    fun wordOverview_matchingEveryWordMovesOn() {
        val a = startAt(10212, "s109") as WordOverviewActivity
        // Four card slots, whose order fixes which card k picks.
        val cards = listOf(R.id.in_top_left, R.id.in_top_right, R.id.in_bottom_left, R.id.in_bottom_right).map { a.findViewById<View>(it) }
        var k = 0
        // Turns the cards one by one whenever the screen takes a tap, until all three words are matched.
        assertNext(JudgePracticeActivity::class.java, 2) { if (a.answerEnabled) cards[k++ % 4].performClick() }
        // The overview screen records gold 0.
        assertEquals(0, gold(1))
    }

    @Test
    fun statementOverview_playsEachLineShowsTranslationAndMovesOn() {
        val a = startAt(10112, "s110")
        val next = a.findViewById<View>(R.id.next)
        playUntil { next.visibility == View.VISIBLE }
        // The subject has two statement lines.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rv_statement).adapter!!.itemCount)
        a.findViewById<View>(R.id.switch_iv).performClick()
        val translations = a.findViewById<RecyclerView>(R.id.translate_rv)
        assertEquals(View.VISIBLE, translations.visibility)
        // The horn replays from the first line, and the translations start over with it.
        a.findViewById<View>(R.id.iv_horn).tap()
        // Replaying restarts the translations, so only the first line's translation is listed
        // right after the tap.
        assertEquals(1, translations.adapter!!.itemCount)
        next.performClick()
        assertNext(SoundStatementSelectionActivity::class.java, 1)
        assertEquals(0, gold(0))
    }

    @Test
    fun lookPictureChooseSound_wrongSoundThenRightGives6() {
        val a = startAt(10121, "s111")
        val options = a.findViewById<RecyclerView>(R.id.rv_option)
        val submit = a.findViewById<Button>(R.id.btn_next)
        fun choose(id: String) {
            // Taps the option until submit enables, then submits until it disables, so each choice
            // counts as one taken try.
            playUntil { options.item { it.id == id }.performClick(); submit.isEnabled }
            playUntil { submit.performClick(); !submit.isEnabled }
        }
        choose("o_cat")
        // o_cat is the wrong sound and o_dog the right one, which gives 6.
        choose("o_dog")
        assertEquals(6, gold(2))
        assertNext(PracticeCompleteActivity::class.java, null)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun soundStatementSelection_wrongReplyThenRightGives6() {
        val a = startAt(10112, "s112")
        val options = a.findViewById<RecyclerView>(R.id.rv_option)
        // Waits until every option is marked select before answering.
        playUntil { (options.adapter as BaseQuickAdapter<SourceVOS, *>).data.all { it.select } }
        options.item { it.id == "a_six" }.performClick()
        playUntil { options.item { it.id == "a_fine" }.performClick(); PracticeUtils.answers.last().gold > 0 }
        assertEquals(6, gold(1))
        assertNext(SentenceFollowUpActivity::class.java, 2)
    }

    @Test
    fun makeSentenceBySortPicture_wrongOrderThenRightGives6() {
        val a = startAt(10121, "s106") as MakeSentenceBySortPictureActivity
        val options = a.findViewById<RecyclerView>(R.id.rv_option)
        val submit = a.findViewById<Button>(R.id.btn_next)
        playUntil { options.childCount == 4 }
        options.place("bird", "The", "can", "fly")
        submit.performClick()
        playUntil { a.isInteractable() }
        options.place("The", "bird", "can", "fly")
        playUntil { submit.performClick(); !submit.isEnabled }
        assertEquals(6, gold(1))
        assertNext(LookPictureChooseSoundActivity::class.java, 2)
    }

    /**
     * Reads the backend's count of speaking attempts from the learning summary.
     */
    private fun speakTimes() = RetrofitHelper.getInstance().createService().getLearnRecordSummary().blockingFirst().data!!.totalSpeakTimes

    @Test
    fun sentenceFollowUp_shortTakeFailsLongTakeGives10() {
        val a = startAt(10111, "s107")
        val record = a.findViewById<View>(R.id.iv_sound_recording)
        val next = a.findViewById<View>(R.id.btn_next)
        fun take(ms: Long) {
            record.performClick()
            // The recorder is stopped after ms of clock, so take(0) stops it at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            record.performClick()
            settle(100)
        }
        take(0)
        assertTrue(ShadowDialog.getLatestDialog() != null)
        // The too-short take still stores one answer, scored 0 overall.
        assertEquals(0, PracticeUtils.answers.single().overall)
        // a tapped word shows its meaning from the dictionary; a word the dictionary doesn't hold has none
        a.findViewById<RecyclerView>(R.id.rv_text).assertItemsShown()
        a.findViewById<RecyclerView>(R.id.rv_text).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val meaning = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        waitFor { meaning.text.toString() == "n. 苹果；苹果树" }
        // For a word the dictionary lacks, fetchTranslation reports by toast instead of filling
        // the view.
        SentenceFollowUpPresenter().fetchTranslation("pear", meaning, false)
        waitFor { toast() == "暂无释义" }
        take(1000)
        assertTrue(next.isEnabled)
        next.performClick()
        // The longer take gives 10 gold at position 3.
        assertEquals(10, gold(3))
        assertNext(PracticeCompleteActivity::class.java, null)
        // The backend summary is polled until it counts 2 speaking attempts.
        playUntil { speakTimes() == 2 }
    }

    @Test
    fun manMachineDialogue_retriesAShortTakeAndScoresTheLine() {
        val a = startAt(10122, "s118")
        val record = a.findViewById<View>(R.id.record)
        val next = a.findViewById<View>(R.id.next)
        // The machine reads its line, then the child's line plays and recording starts by itself.
        playUntil { record.isSelected }
        record.performClick()
        playUntil { !record.isSelected }
        // The score dialog shows after the first, short take.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After the score the same line is recorded again; a tap ends it once the button takes taps again.
        playUntil { record.isSelected }
        // Real time and clock time pass before the second tap, so this take runs longer than the
        // first and the button takes taps again.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        record.performClick()
        playUntil { !record.isSelected && next.isEnabled }
        // "Next" brings the machine's last line, then ends the dialogue.
        assertNext(TransitionActivity::class.java, 1) { if (next.isEnabled) next.performClick() }
        // The dialogue stores 100 gold at position 0.
        assertEquals(100, gold(0))
        playUntil { speakTimes() == 2 }
    }

    @Test
    fun lookAnimation_togglesSubtitlesAndMovesOnAtTheEnd() {
        val a = startAt(10122, "s119")
        val chinese = a.findViewById<ImageView>(R.id.chinese)
        chinese.performClick()
        // The first tap leaves one of the two subtitle images; which one depends on the starting
        // state, so the second tap is checked as a flip of it.
        assertTrue(chinese.shows(R.mipmap.chinese_subtitle) || chinese.shows(R.mipmap.chinese_subtitle_select))
        val shown = chinese.shows(R.mipmap.chinese_subtitle_select)
        chinese.performClick()
        assertEquals(!shown, chinese.shows(R.mipmap.chinese_subtitle_select))
        assertNext(PracticeCompleteActivity::class.java, null)
        assertEquals(0, gold(3))
    }

    /** Robolectric's codec makes no persistent input surface; here the recorder gets a plain one, as a device's encoder hands over. */
    @Implements(MediaCodec::class)
    class PersistentInputSurface : ShadowMediaCodec() {
        /**
         * A static shadow method must be JVM-static inside the companion to replace
         * MediaCodec.createPersistentInputSurface.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun createPersistentInputSurface(): Surface =
                Class.forName("android.media.MediaCodec\$PersistentSurface").getDeclaredConstructor()
                    .apply { isAccessible = true }.newInstance() as Surface
        }
    }

    /** The device's media store, which takes the _data column the app sets (Robolectric's own refuses it, as newer Android does). */
    class MediaStoreRows : ContentProvider() {
        /**
         * Every inserted row, in order, for the test to read back.
         */
        val rows = mutableListOf<ContentValues>()
        /**
         * Stores the values and returns the URI with the new row count as its id, so the first
         * insert gets 1; null values fail.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, rows.size + 1L).also { rows += values!! }
        override fun onCreate() = true
        /**
         * Nothing is read back through the resolver, so query returns no cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    @Config(shadows = [PersistentInputSurface::class])
    fun interactiveQuestionAndAnswer_recordsEveryLineAndAFailedUploadIsSavedToTheAlbum() {
        // The camera permission is granted up front, so the screen opens its camera without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registered under the media-store authority, so the app's inserts land in this provider.
        val album = MediaStoreRows().also { ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, it) }
        val a = startAt(10122, "s120")
        val record = a.findViewById<View>(R.id.record)
        val index = a.findViewById<TextView>(R.id.index_txt)
        // Once the camera is open the first line shows; its sound plays first, then "next" takes taps.
        playUntil { record.isClickable && index.text == "1/2" }
        record.performClick()
        playUntil { record.isClickable && index.text == "2/2" }
        // A second of clock lets the second line's recording run before the last tap ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        record.performClick()
        // Not on Wi-Fi, the screen asks first; the upload fails here and the video goes to the album.
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.no).performClick()
        assertFalse(confirm.isShowing)
        assertNext(LookAnimationActivity::class.java, 3)
        assertEquals("上传失败，保存到相册", toast())
        // single fails unless exactly one video was inserted.
        val video = album.rows.single()
        // The file name is digits followed by .mp4 and nothing else.
        assertTrue(video.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches(Regex("\\d+\\.mp4")))
        // The store counts added and modified times in seconds.
        assertEquals(video.getAsLong(MediaStore.Video.Media.DATE_TAKEN) / 1000, video.getAsLong(MediaStore.Video.Media.DATE_ADDED))
    }
}
