/*
 * Holds one practice item's text, audio, translation and recording data as a Serializable value,
 * with defaults for every field so an instance can be built with no arguments.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class, so its field names stay as
 * written.
 */
@Keep
data class SourceVOS(
    var avatar: String = "",
    var roleId: String = "",
    var audio: String = "",
    var explainsArray: String = "",
    var icon: String = "",
    var id: String = "",
    var phonetic: String = "",
    var text: String = "",
    var translation: String = "",
    var translate: String = "",
    /**
     * 录音缓存
     */
    var soundRecordingAudio: String = "",

    var soundRecordingFraction: Int = 0,

    var select: Boolean = false,
    val captions: String? = null,
    val disPlay: Boolean? = false,
) : Serializable
