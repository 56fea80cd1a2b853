/*
 * A frame layout that stacks the picture and two full-size border overlays, one green and one red,
 * each built by frame. The three setters switch the overlays so that at most one shows, and both
 * start hidden. Callers load the picture into iv directly.
 */
package com.sylario.tutuenglish.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R

/** A picture option ([iv]) that can be framed green (right) or red (wrong). */
class CustomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val iv = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val greenFrame = frame(R.color.colorAccentGreen)
    private val redFrame = frame(R.color.colorAccentRed)

    init {
        addView(iv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after iv, so the borders draw on top of the picture.
        addView(greenFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(redFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setAllGone()
    }

    fun setAllGone() {
        greenFrame.visibility = View.GONE
        redFrame.visibility = View.GONE
    }

    fun setGreenShow() {
        greenFrame.visibility = View.VISIBLE
        redFrame.visibility = View.GONE
    }

    fun setRedShow() {
        greenFrame.visibility = View.GONE
        redFrame.visibility = View.VISIBLE
    }

    /**
     * The drawable sets only a stroke, so its inside stays unfilled and the picture shows through.
     * The 4dp line has 8dp rounded corners.
     */
    private fun frame(colorId: Int) = View(context).apply {
        background = GradientDrawable().apply {
            setStroke(DisplayUtils.dpToPx(context, 4f), ContextCompat.getColor(context, colorId))
            cornerRadius = DisplayUtils.dpToPx(context, 8f).toFloat()
        }
    }
}
