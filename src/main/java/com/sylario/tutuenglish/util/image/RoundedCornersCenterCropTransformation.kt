/*
 * Glide bitmap transformation: transform center-crops the source to the requested size. It then
 * paints the crop through a clamped shader into a rounded rectangle on a pooled ARGB_8888 bitmap,
 * leaving the margin and the cut corners transparent. The disk cache key, equals and hashCode all
 * depend only on radius and margin, so instances with the same pair share cached results.
 */
package com.sylario.tutuenglish.util.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops the image to fill the view, then rounds its corners by [radius] px, inset by [margin] px. */
class RoundedCornersCenterCropTransformation(private val radius: Int, private val margin: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(cropped.width, cropped.height, Bitmap.Config.ARGB_8888)
        // Without alpha, the area outside the rounded rectangle would not stay transparent.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // A 200×200 crop with margin 10 gives the rectangle (10,10)–(190,190), so the outer 10 px
        // stay empty.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (cropped.width - margin).toFloat(), (cropped.height - margin).toFloat())
        Canvas(result).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedCornersCenterCropTransformation($radius,$margin)".toByteArray())
    }

    override fun equals(other: Any?) =
        other is RoundedCornersCenterCropTransformation && other.radius == radius && other.margin == margin

    override fun hashCode() = 31 * (31 * radius + margin) + javaClass.name.hashCode()
}
