package com.sylario.tutuenglish.music

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicService
import com.sylario.tutuenglish.view.music.play.MusicPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

class MusicTest : AppTest() {

    private lateinit var service: ServiceController<MusicService>

    @Before
    fun bindMusicService() {
        MusicCache.setPlaying(false)
        service = Robolectric.buildService(MusicService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, MusicService::class.java), ComponentName(app, MusicService::class.java),
            service.get().onBind(Intent()))
    }

    @After
    fun stopMusicService() {
        service.destroy()
    }

    private fun run(ms: Long) = repeat((ms / 50).toInt()) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    @Test
    fun explore() {
        signIn()
        val main = open<MainActivity>()
        waitFor { views(main.window.decorView).any { it is TextView && it.text == "英文儿歌" } }
        val nav = views(main.window.decorView).first { it is TextView && it.text == "英文儿歌" }
        (nav.parent as View).performClick()
        settle(200)
        val intent = nextStarted()
        println("INTENT ${intent.component} ${intent.extras}")
        val player = Robolectric.buildActivity(MusicPlayerActivity::class.java, intent).setup().get()
        println("OPENED")
        waitFor { MusicCache.isPlaying() }
        println("SONG ${MusicCache.song} center=${player.findViewById<TextView>(R.id.center_tv).text}")
        repeat(40) {
            run(200)
            val s = service.get()
            println("T pos=${s.getCurrentPosition()} dur=${s.getDuration()} playing=${MusicCache.isPlaying()} song=${MusicCache.song?.name} time=${player.findViewById<TextView>(R.id.current_time).text}/${player.findViewById<TextView>(R.id.total_time).text} seek=${player.findViewById<SeekBar>(R.id.seekbar).progress}")
        }
    }
}
