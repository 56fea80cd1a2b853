/*
 * Drives the music feature through its screens under Robolectric. A real MusicService is created
 * before each test and registered as the answer to any bind, so every screen a test launches talks
 * to that one service and to the shared MusicCache state. Tests launch screens from the intents
 * the app itself starts. They then step the main looper's clock with advance, settle or waitFor,
 * so the player's background threads, polls and song ends can happen. Sleep-timer tests swap
 * RxJava's computation scheduler for a TestScheduler before a duration is chosen. Teardown resets
 * RxJava, destroys the screens newest first and then destroys the service.
 */
package com.sylario.tutuenglish.music

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.mine.aboutUs.AboutUsActivity
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicService
import com.sylario.tutuenglish.view.music.album.AlbumActivity
import com.sylario.tutuenglish.view.music.play.MusicPlayerActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** E1–E4: albums, songs and the player, favourites, sleep timer and play mode, sharing. */
class MusicTest : AppTest() {

    /**
     * Created per test in createMusicService and destroyed in closeScreens; tests read playlist,
     * playMode and timerMode straight from this instance.
     */
    private lateinit var service: ServiceController<MusicService>
    /**
     * Holds every controller that launch builds, so teardown can close screens the test left open.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * Moves only when a test calls advanceTimeBy, and affects only timers created after a test
     * installs it as the computation scheduler.
     */
    private val timer = TestScheduler()

    /** The host's part: Android creates the music service when a screen binds it. */
    @Before
    fun createMusicService() {
        // MusicCache outlives a single test, so the playing flag is cleared first; otherwise
        // waitFor { MusicCache.isPlaying() } could pass on a previous test's state.
        MusicCache.setPlaying(false)
        service = Robolectric.buildService(MusicService::class.java).create()
        // Robolectric's AudioTrack takes a stand-in song at once, so songs end within a few clock steps: with mode 2
        // (neither next nor repeat on an end) the song a test started stays, unless the test sets a mode
        service.get().playMode = 2
        // Any bindService for this intent now gets the created service's binder, so screens bind
        // to the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, MusicService::class.java),
            ComponentName(app, MusicService::class.java), service.get().onBind(Intent()))
    }

    @After
    fun closeScreens() {
        // Drops the TestScheduler or any other hook a test installed, so the next test gets
        // RxJava's own schedulers.
        RxJavaPlugins.reset()
        // Screens close newest first, the reverse of launch order; runCatching stops one screen
        // that fails to pause, stop or destroy from leaving the rest open.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Playback stops before the service is destroyed; a failure here is ignored so that
        // destroy still runs.
        runCatching { service.get().stopPlayback() }
        service.destroy()
    }

    /**
     * Builds the screen class named by the intent's explicit component, so the intent must have a
     * component set, as the intents from nextStarted do.
     */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the screen through create, start and resume with the intent, its
        // controller is kept for teardown, and settle(300) follows before the screen is returned.
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get().also { settle(300) }
    }

    /** The link of the home tab's "英文儿歌" entry, as CommonUtils.navigateToUrl writes it. */
    private fun playerFromLink(): MusicPlayerActivity {
        // albumId 1 with albumType 1 is the pair the home entry's link carries, as the first test
        // asserts.
        val player = launch(Intent(app, MusicPlayerActivity::class.java).putExtra("albumId", "1")
            .putExtra("albumType", "1")) as MusicPlayerActivity
        // The player starts the album by itself, so the helper returns only once something is
        // playing.
        waitFor { MusicCache.isPlaying() }
        return player
    }

    /** Moves Robolectric's clock on, letting the player's threads work. */
    private fun advance(ms: Long, until: () -> Boolean = { false }) {
        // One step per 20 ms of clock, so advance(600) takes at most 30 steps; a remainder below
        // 20 ms is dropped.
        for (i in 0 until ms / 20) {
            // A short real pause lets the player's own threads run before the looper handles what
            // they posted.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // until is checked after each step and can end the wait early; with the default it
            // never does, and the full time passes.
            if (until()) return
        }
    }

    /**
     * Depth-first list of a view and everything under it, each group before its children.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /**
     * Matches the whole text exactly; null when no view shows it yet.
     */
    private fun textView(root: View, text: String) = views(root).firstOrNull { it is TextView && it.text == text }

    /** The list row that shows [text]. */
    private fun row(a: Activity, text: String): View {
        // Throws if no view shows the text, so callers first waitFor it.
        var v = textView(a.window.decorView, text)!!
        // Climbs to the direct child of the RecyclerView, which is the row; a view outside any
        // list fails the cast once the climb passes the window's root.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun click(root: View, id: Int) = root.findViewById<View>(id).tap()

    /**
     * Takes the most recent dialog, so it is the sheet only while a tap on more or countdown was
     * the last thing to open one.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Position of the current song in the service's playlist, matched by id, or -1 if it is
     * absent; MusicCache.song must be set.
     */
    private fun index() = service.get().playlist.indexOfFirst { it.id == MusicCache.song!!.id }


    /**
     * Asks the backend for album type 2 with id 2, which these tests treat as the favourites
     * album, and returns its song ids in order.
     */
    private fun favourites() = RetrofitHelper.getInstance().createService()
        .getAlbumMusic(mutableMapOf("type" to "2", "albumId" to "2")).blockingFirst().data!!.map { it.id }

    @Test
    fun homeLinkPlaysTheAlbumInTheForegroundWithNextPreviousAndSeek() {
        signIn()
        val main = launch(Intent(app, MainActivity::class.java))
        // The home tab fills its entries asynchronously, so the entry is awaited before its
        // parent, the clickable item, is tapped.
        waitFor { textView(main.window.decorView, "英文儿歌") != null }
        (textView(main.window.decorView, "英文儿歌")!!.parent as View).performClick()
        // The entry starts the player through an intent, so the test reads that intent and
        // launches it itself.
        val link = nextStarted()
        assertEquals(MusicPlayerActivity::class.java.name, link.component!!.className)
        assertEquals("1" to "1", link.getStringExtra("albumId") to link.getStringExtra("albumType"))
        val player = launch(link)
        waitFor { MusicCache.isPlaying() }
        // The linked album holds six songs, so next and previous wrap modulo 6.
        assertEquals(6, service.get().playlist.size)
        // A tap moves to the next song at once.
        val first = index()
        player.findViewById<View>(R.id.next).performClick()
        // From the last song, index 5, next wraps to 0, which is (5 + 1) % 6.
        assertEquals((first + 1) % 6, index())
        // The screen's 300 ms poll shows the playing song (a short one may already have ended meanwhile).
        advance(600) { text(player.window.decorView, R.id.center_tv) == MusicCache.song!!.name }
        assertEquals(MusicCache.song!!.name, text(player.window.decorView, R.id.center_tv))
        val before = index()
        player.findViewById<View>(R.id.last).performClick()
        player.findViewById<View>(R.id.last).performClick()
        // Two taps on last go back two songs; adding 4 modulo 6 equals going back 2 without a
        // negative index, so from index 1 the result is 5.
        assertEquals((before + 4) % 6, index())
        // Playing puts the service in the foreground with a notification, and the wait lets it be
        // posted.
        waitFor { shadowOf(service.get()).lastForegroundNotification != null }

        // A seek needs a known duration, so the clock runs until the service reports one.
        advance(3000) { service.get().getDuration() > 0 }
        val seekBar = player.findViewById<SeekBar>(R.id.seekbar)
        // The test expects progress 500 to seek to 1000 ms.
        seekBar.progress = 500
        // Setting progress alone does not seek; the listener is called as a finished drag would
        // call it.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(1000L, service.get().getCurrentPosition())

        // While music plays every screen shows the spinning player button, which opens the player.
        val about = launch(Intent(app, AboutUsActivity::class.java))
        // The player button is the last child of the content frame, so it is taken from there
        // rather than by id.
        val button = about.findViewById<FrameLayout>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(MusicPlayerActivity::class.java.name, nextStarted().component!!.className)
        // Starting a practice stops the music (checked as it starts: a short stand-in song's end already queued would play the next).
        Robolectric.buildActivity(StartPracticeActivity::class.java, Intent(app, StartPracticeActivity::class.java)
            .putExtra("practiceId", "10111")).also { screens += it }.create()
        assertFalse(MusicCache.isPlaying())
    }

    @Test
    fun aFavouriteIsListedInTheFavouritesAlbumUntilRemoved() {
        signIn()
        val player = playerFromLink()
        val song = MusicCache.song!!
        val heart = player.findViewById<View>(R.id.favourite)
        // Waiting for the heart to be enabled again is how the test knows the request has
        // finished.
        heart.performClick()
        waitFor { heart.isEnabled }
        assertEquals(listOf(song.id), favourites())
        // A dialog confirms the favourite.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        click(player.window.decorView, R.id.album)
        val albums = launch(nextStarted())
        // The albums list counts the one favourite in its favourites row.
        waitFor { textView(albums.window.decorView, "我的收藏(1)") != null }
        row(albums, "我的收藏(1)").performClick()
        val favourites = launch(nextStarted())
        waitFor { textView(favourites.window.decorView, song.name) != null }

        // The same heart, on the player still open underneath, removes the favourite.
        heart.performClick()
        waitFor { heart.isEnabled }
        assertEquals("取消收藏成功", toast())
        assertEquals(emptyList<Long>(), favourites())
    }

    @Test
    fun theSleepTimerStopsPlaybackWhenItRunsOutAndPlayModeSwitches() {
        signIn()
        val player = playerFromLink()
        // Starts from list mode, so one tap of change_play_type gives 1.
        service.get().playMode = 0
        click(player.window.decorView, R.id.more)
        click(sheet(), R.id.change_play_type)
        assertEquals(1, service.get().playMode)
        click(player.window.decorView, R.id.more)
        // The reopened sheet shows mode 1's label.
        assertEquals("单曲循环", text(sheet(), R.id.type_tv))

        click(sheet(), R.id.countdown)
        // Installed after countdown opens the chooser and before a duration is chosen, so the
        // countdown is created on the TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        click(sheet(), R.id.choose_one)
        assertEquals(1, service.get().timerMode)
        val more = sheet()
        // The first choice is 15 minutes, which is 900 s.
        assertEquals("15:00", text(more, R.id.countdown_tv))
        // 899 s leaves one second, shown as 0:01, while music still plays.
        timer.advanceTimeBy(899, TimeUnit.SECONDS)
        // Idling the main looper lets the UI updates the timer posted reach the views.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0:01", text(more, R.id.countdown_tv))
        assertTrue(MusicCache.isPlaying())
        // The last second ends the timer: playback stops, the label clears and timerMode goes back
        // to 0.
        timer.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MusicCache.isPlaying())
        assertEquals("", text(more, R.id.countdown_tv))
        assertEquals(0, service.get().timerMode)
    }

    @Test
    fun aCancelledTimerLeavesTheMusicOnAndANewChoiceReplacesTheOld() {
        val player = playerFromLink()
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        click(player.window.decorView, R.id.more)
        click(sheet(), R.id.countdown)
        click(sheet(), R.id.choose_one)
        // The countdown button cancels the running timer and clears its label.
        click(sheet(), R.id.countdown_button)
        assertEquals("", text(sheet(), R.id.countdown_tv))
        // Music still plays past the 15 minutes, so the cancelled timer had no effect.
        timer.advanceTimeBy(15, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MusicCache.isPlaying())

        click(sheet(), R.id.countdown)
        click(sheet(), R.id.choose_one)
        click(sheet(), R.id.countdown)
        // choose_one then choose_four: the later choice replaces the first.
        click(sheet(), R.id.choose_four)
        timer.advanceTimeBy(15, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idle()
        // Music still plays after 15 minutes, the point at which the first choice would have
        // stopped it.
        assertTrue(MusicCache.isPlaying())
        assertEquals("75:00", text(sheet(), R.id.countdown_tv))
        timer.advanceTimeBy(75, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idle()
        // After 75 more minutes the later choice has run out and stops playback.
        assertFalse(MusicCache.isPlaying())
    }

    @Test
    fun singleRepeatReplaysTheSongAndListModeMovesOnWrappingToTheFirst() {
        val albums = launch(Intent(app, AlbumActivity::class.java))
        waitFor { textView(albums.window.decorView, "英文儿歌(3)") != null }
        row(albums, "英文儿歌(3)").performClick()
        val songs = launch(nextStarted())
        waitFor { textView(songs.window.decorView, "Colour Song") != null }
        // The play button on Colour Song's row starts the album from that song.
        click(row(songs, "Colour Song"), R.id.play)
        // The album's three songs are in order, and Colour Song is the last.
        assertEquals(listOf(1101L, 1102L, 1103L), service.get().playlist.map { it.id })
        assertEquals(2, index())

        service.get().playMode = 1
        // In mode 1 the same song is still playing after 1500 ms of clock.
        advance(1500)
        assertEquals(2, index())
        assertTrue(MusicCache.isPlaying())
        service.get().playMode = 0
        // Mode 0 moves on, and from the last index, 2, it wraps to 0.
        advance(3000) { index() != 2 }
        assertEquals(0, index())
    }

    @Test
    fun sharingASongShowsTheShareError() {
        val player = playerFromLink()
        click(player.window.decorView, R.id.more)
        click(sheet(), R.id.tv_wx)
        // Sharing fails in this setup and shows the failure toast.
        assertEquals("分享失败", toast())
    }
}
