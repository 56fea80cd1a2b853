package com.sylario.common_library.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View

/** Turns a view into a picture and saves pictures to the gallery. */
object BitmapUtils {

    /** Draws the view as it is laid out now. */
    @JvmStatic
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Saves the picture as a JPEG in the gallery's Pictures folder; false when it could not be written. */
    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap): Boolean {
        val name = "tutu_${System.currentTimeMillis()}.jpg"
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, name, null) != null
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return false
                context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } ?: false
            }
        } catch (e: Exception) {
            false
        }
    }
}
