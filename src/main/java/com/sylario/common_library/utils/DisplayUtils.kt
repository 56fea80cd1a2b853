package com.sylario.common_library.utils

import android.content.Context
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Screen sizes and dp to pixel conversion. */
object DisplayUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /** The long side of the screen over the short side, e.g. 2.0 for 2160x1080. */
    @JvmStatic
    fun getScreenAspectRatio(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return max(metrics.widthPixels, metrics.heightPixels).toFloat() / min(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
