/*
 * Static helpers for the app's channel meta-data, logging, and toasts. showToast cancels the last
 * toast it showed before showing a new one. It keeps that toast only through a weak reference.
 */
package com.sylario.tutuenglish.base

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import com.sylario.tutuenglish.TuTuApplication
import java.lang.ref.WeakReference

object MyUtils {

    /**
     * A weak reference lets a finished toast, and the Context it holds, be garbage-collected.
     */
    private var toastRef: WeakReference<Toast>? = null

    /**
     * Reads the UMENG_CHANNEL meta-data value, falling back to "service".
     */
    fun getChannel(): String {
        val channel = TuTuApplication.getInstance().packageManager.getApplicationInfo(
            TuTuApplication.getInstance().packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString("UMENG_CHANNEL")
        return channel ?: "service"
    }

    fun getClassName(obj: Any): String {
        return obj.javaClass.simpleName
    }

    fun logError(msg: String, vararg tags: String) {
        // Only the first tag is used, and with no tags the tag defaults to "log-e".
        Log.e(if (tags.isNotEmpty()) tags[0] else "log-e", msg)
    }

    fun showToast(context: Context, s: CharSequence) {
        try {
            // Cancelling the previous toast keeps quick repeated calls from queueing up behind
            // each other.
            toastRef?.get()?.cancel()
        } catch (e: Exception) {
            // a failed cancel must not keep the new toast from showing
        } finally {
            // Runs in finally, so the new toast still shows even if the cancel throws.
            val toast = Toast.makeText(context, s, Toast.LENGTH_SHORT)
            toast.show()
            toastRef = WeakReference(toast)
        }
    }

    fun showToastAgain(context: Context, s: CharSequence) {
        showToast(context, s)
    }
}
