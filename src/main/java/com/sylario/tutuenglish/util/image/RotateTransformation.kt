package com.sylario.tutuenglish.util.image

import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.sylario.tutuenglish.util.PhotoBitmapUtils

import java.security.MessageDigest

class RotateTransformation : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("com.sylario.tutuenglish.util.image.RotateTransformation".toByteArray(Charsets.UTF_8))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The pool, outWidth and outHeight are ignored, so the result is whatever
        // PhotoBitmapUtils.convertBitmap returns for the input bitmap.
        return PhotoBitmapUtils.convertBitmap(toTransform)
    }
}
