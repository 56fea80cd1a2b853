package com.sylario.tutuenglish

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import com.sylario.tutuenglish.view.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.BackendServer
import java.io.File

/**
 * The start command (README): runs the backend stand-in, starts the app's launcher under
 * Robolectric as a phone would, follows the screens it opens, and saves what each one shows to
 * target/screens/<n>-<Screen>.png. Not a test: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = BackendServer(Uri.parse(app.getString(R.string.api_base_url)).port).apply { start() }
        try {
            var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            var n = 1
            while (n <= 10) {
                settle()
                save(activity, n++)
                var next = shadowOf(app).nextStartedActivity ?: break
                // A screen opened several times at once (one logout per refused request) is shown once.
                while (true) {
                    val again = shadowOf(app).peekNextStartedActivity() ?: break
                    if (again.component != next.component) break
                    next = shadowOf(app).nextStartedActivity
                }
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, next).setup().get()
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the requests to the stand-in come back and the main thread handle them. */
    private fun settle() {
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun save(activity: Activity, n: Int) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
