/*
 * Toggles the countdown from the menu. With no time left, it opens the countdown chooser and
 * closes this sheet. Otherwise it cancels the running timer and clears the label and icon
 * selection.
 */
package com.sylario.tutuenglish.view.music.play

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CountdownToggleAction(
    private val textView: TextView,
    private val imageView: ImageView,
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        if (activity.getService().timerRemaining == 0L) {
            activity.showCountDownDialog()
            dialog.dismiss()
        } else {
            activity.getService().cancelTimer()
            textView.text = ""
            imageView.isSelected = false
        }
    }
}
