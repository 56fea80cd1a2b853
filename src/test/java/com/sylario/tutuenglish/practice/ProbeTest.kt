package com.sylario.tutuenglish.practice

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

class ProbeTest : AppTest() {
    private fun startAt(partId: Int, subjectId: String): Activity {
        signIn("13800000002")
        val subjects = RetrofitHelper.getInstance().createService().getGameMessages(partId.toString()).blockingFirst().data!!
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PracticeUtils.navigateToNext(from, partId.toString(), ArrayList(subjects), subjects.indexOfFirst { it.id == subjectId } - 1, arrayListOf())
        return openNext()
    }

    @Test
    fun probe() {
        var done1 = false; var done2 = false
        val p1 = MyExoPlayer(); p1.playUrlWithCallback("rawresource:///${R.raw.right_answer}") { done1 = true }
        val p2 = MyExoPlayer(); p2.playUrlWithCallback("http://127.0.0.1:18080/media/snd/cat.wav") { done2 = true }
        for (i in 0 until 20) {
            settle(250)
            println("PROBE real t=" + i + " " + done1 + " " + done2)
        }
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
            println("PROBE fake t=" + i + " " + done1 + " " + done2)
        }
        val a = startAt(10111, "s103")
        println("PROBE started " + a.javaClass.simpleName)
        val rv = a.findViewById<RecyclerView>(R.id.rv_pic)
        settle(2000)
        rv.getChildAt(0).performClick()
        for (i in 0 until 10) {
            settle(250)
            println("PROBE t=" + i + " children=" + rv.childCount + " answers=" + PracticeUtils.answers.map { it.position to it.gold } + " next=" + shadowOf(app).peekNextStartedActivity())
        }
    }
}
