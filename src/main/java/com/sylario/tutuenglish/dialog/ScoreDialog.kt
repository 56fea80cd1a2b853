/*
 * Shows a score popup whose number color and image depend on the score's band (0..59, 60..79, or
 * anything else), then closes it by itself after 1.5 seconds and calls onHide. The window is made
 * fullscreen and sized to a 270dp square once it is shown. The shared currentDialog field makes a
 * call return early while an earlier popup is still showing. A delayed callback on the activity's
 * main looper clears that field and dismisses the dialog.
 */
package com.sylario.tutuenglish.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

object ScoreDialog {

    /**
     * Set by each show() call that gets past the early returns, and cleared by the delayed
     * callback only if it still holds that call's dialog.
     */
    private var currentDialog: AlertDialog? = null

    fun show(activity: Activity?, score: Int, onHide: () -> Unit) {
        // A call rejected here, or one with a null activity, never schedules the dismiss, so its
        // onHide is never called.
        if (currentDialog?.isShowing == true) return

        if (activity == null) return
        val builder = AlertDialog.Builder(activity, R.style.dialog)

        val layoutId = R.layout.dialog_score

        val view = activity.layoutInflater.inflate(layoutId, null, false)
        view.findViewById<TextView>(R.id.score).let {
            it.text = score.toString()
            // For example, score 75 falls in 60..79; negative scores and anything above 79 both
            // reach the else branch.
            it.textColor = when {
                score in 0..59 -> Color.parseColor("#426470")
                score in 60..79 -> Color.parseColor("#A84B00")
                else -> Color.parseColor("#A87C00")
            }
        }
        view.findViewById<ImageView>(com.sdd.tutu.R.id.image).let {
            it.imageResource = when {
                score in 0..59 -> R.mipmap.try_again_dialog
                score in 60..79 -> R.mipmap.good_dialog
                else -> R.mipmap.excellent_dialog
            }
        }
        builder.setView(view)

        currentDialog = builder.create().apply {
            // Window flags and size are applied in the show listener, when the dialog's window is
            // in use.
            setOnShowListener {
                currentDialog?.window?.apply {
                    setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

                }?.attributes?.apply {
                    // Both sides become 270dp converted to pixels, replacing the MATCH_PARENT
                    // layout set just above.
                    width = DisplayUtils.dpToPx(activity, 270f)
                    height = DisplayUtils.dpToPx(activity, 270f)
                }.also {
                    currentDialog!!.window?.attributes = it
                }
            }
        }

        // If the activity is finishing, nothing is shown, but the delayed dismiss and onHide still
        // run 1.5 seconds later, unless the activity has been destroyed by then.
        if (activity.isFinishing.not()) {
            currentDialog!!.show()
        }

        // Close automatically after 1.5 seconds
        val dialog = currentDialog
        // The Handler uses the activity's main looper, so dismiss and onHide run on the UI thread.
        Handler(activity.mainLooper).postDelayed({
            // Only this call's dialog is closed, and currentDialog is cleared if it still holds it,
            // so the next show() call is not blocked.
            if (currentDialog === dialog) currentDialog = null
            if (activity.isDestroyed) return@postDelayed
            dialog?.dismiss()
            onHide()
        }, 1500)
    }
}
