/*
 * Opens the countdown chooser on the activity, then dismisses the current bottom sheet, in that
 * order.
 */
package com.sylario.tutuenglish.view.music.play

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ShowCountDownAction(
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        activity.showCountDownDialog()
        dialog.dismiss()
    }
}
