/*
 * Mirrors the remaining countdown time, as formatted by the activity, onto a label and a
 * selectable timer icon.
 */
package com.sylario.tutuenglish.view.music.play

import android.widget.ImageView
import android.widget.TextView

internal class CountdownUpdater(
    private val countdownTv: TextView,
    private val countdownButton: ImageView,
    private val activity: MusicPlayerActivity
) {
    fun updateCountdown(l: Long) {
        // Zero and negative values both count as no timer, so the label is blanked and the icon
        // deselected.
        if (l <= 0) {
            countdownTv.text = ""
            if (countdownButton.isSelected) {
                countdownButton.isSelected = false
            }
        } else {
            countdownTv.text = activity.formatTime(l)
            // Selection is written only when it actually changes.
            if (!countdownButton.isSelected) {
                countdownButton.isSelected = true
            }
        }
    }
}
