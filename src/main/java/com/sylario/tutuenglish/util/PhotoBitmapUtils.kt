package com.sylario.tutuenglish.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sylario.tutuenglish.TuTuApplication
import java.io.ByteArrayOutputStream
import java.io.File

/** Bitmap conversions for photos and card images. */
object PhotoBitmapUtils {

    private const val MAX_UPLOAD_BYTES = 200 * 1024

    /** A left-right mirror image, so a picture on the far side of a flipped card reads the right way. */
    fun convertBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix().apply { postScale(-1f, 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Writes the photo as a JPEG of at most about 200 KB (lower quality as needed) to the cache folder. */
    fun compressImage(bitmap: Bitmap): File {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        val file = File(TuTuApplication.getContext().cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        file.writeBytes(out.toByteArray())
        return file
    }
}
