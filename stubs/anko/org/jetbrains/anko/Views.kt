// Replacement for Anko commons' view properties (textColor, backgroundColor, backgroundResource,
// imageResource, imageBitmap) and Context.audioManager, written for this project from their callers
// (Anko is not served by any registry). A stand-in, not the library. Where the platform has no getter
// for a property, reading it throws.
package org.jetbrains.anko

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var ImageView.imageBitmap: Bitmap?
    get() = noGetter()
    set(value) = setImageBitmap(value)

val Context.audioManager: AudioManager
    get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager
