/*
 * Switches the service's play mode between 0 and 1 when invoked from the menu sheet, then
 * dismisses the sheet. It updates the sheet's icon and label, the activity's more button
 * background, and shows a toast for the new mode.
 */
package com.sylario.tutuenglish.view.music.play

import android.widget.ImageView
import android.widget.TextView
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class PlayTypeToggleAction(
    private val imageView: ImageView,
    private val typeTv: TextView,
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        // The click is logged before the mode is read or changed.
        CommonUtils.recordEvent(
            activity.getActivityContext(),
            "Song_SongPlayPage_MorePopupPlayTypeButton_View"
        )
        val service = activity.getService()
        // Any mode other than 0 falls into the else branch and is set to 0, so repeated taps cycle
        // between only these two values.
        if (service.playMode == 0) {
            service.playMode = 1
            imageView.setImageResource(R.mipmap.single_circle)
            typeTv.text = "单曲循环"
            // The button is looked up on the activity on each toggle rather than held as a field.
            activity.findViewById<ImageView>(R.id.more)
                .setBackgroundResource(R.mipmap.single)
            activity.showToast("已切换到单曲循环模式")
            dialog.dismiss()
        } else {
            service.playMode = 0
            imageView.setImageResource(R.mipmap.circle)
            typeTv.text = "列表播放"
            activity.findViewById<ImageView>(R.id.more)
                .setBackgroundResource(R.mipmap.more_yellow)
            activity.showToast("已切换到列表播放模式")
            dialog.dismiss()
        }
    }
}
