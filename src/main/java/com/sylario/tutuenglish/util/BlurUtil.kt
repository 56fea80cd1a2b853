/*
 * Produces a blurred copy of a bitmap by running RenderScript's blur intrinsic from an input
 * allocation into an output allocation, then copying the result back.
 */
package com.sylario.tutuenglish.util

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurUtil {
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        val renderScript = RenderScript.create(context)
        val input = Allocation.createFromBitmap(renderScript, bitmap)
        val output = Allocation.createTyped(renderScript, input.type)
        val blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        blur.setInput(input)
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25; any other value throws.
        blur.setRadius(radius)
        blur.forEach(output)

        // Copy the blurred pixels into a mutable copy of the source bitmap
        val blurredBitmap = bitmap.copy(bitmap.config, true)
        output.copyTo(blurredBitmap)
        renderScript.destroy()
        return blurredBitmap
    }

}
