/*
 * Invoking the action just dismisses the bottom sheet dialog it was built with.
 */
package com.sylario.tutuenglish.view.music.play

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CountDownDismissAction(
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        dialog.dismiss()
    }
}
