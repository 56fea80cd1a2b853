/*
 * Closes the player's bottom-sheet options dialog for the activity.
 */
package com.sylario.tutuenglish.view.music.play

import com.google.android.material.bottomsheet.BottomSheetDialog

internal fun MusicPlayerActivity.dismissMoreDialog(dialog: BottomSheetDialog) {
    dialog.dismiss()
}
