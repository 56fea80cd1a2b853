/*
 * Applies a countdown choice from a sheet of timer rows. It clears the previously highlighted row,
 * logs the chosen label, and starts the service timer for that row. It then highlights the row and
 * closes the sheet. The image and text lists are parallel, one entry per row, and index must be
 * valid for both.
 */
package com.sylario.tutuenglish.view.music.play

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CountDownSelectAction(
    private val index: Int,
    private val imageViews: List<ImageView>,
    private val textViews: List<TextView>,
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        // Timer mode is 1-based; 0 means no timer is selected
        if (activity.getService().timerMode > 0) {
            // With timerMode 3, this hides the check image of row 2 and greys its text.
            imageViews[activity.getService().timerMode - 1].visibility = View.GONE
            textViews[activity.getService().timerMode - 1]
                .setTextColor(Color.parseColor("#333333"))
        }
        CommonUtils.recordEventWithData(
            activity.getActivityContext(),
            "Song_SongPlayPage_MorePopupTimingButton_Click",
            mapOf<String, String>("type" to textViews[index].text.toString())
        )
        // Rows are 0-based and timer modes are 1-based, so index 0 starts mode 1.
        activity.getService().startTimer(index + 1)
        // The new row is found from the timerMode read back from the service after startTimer, not
        // from index directly.
        imageViews[activity.getService().timerMode - 1].visibility = View.VISIBLE
        textViews[activity.getService().timerMode - 1]
            .setTextColor(
                ContextCompat.getColor(
                    activity.getActivityContext(),
                    R.color.colorPrimary
                )
            )
        dialog.dismiss()
    }
}
