/*
 * One subtitle line: an English sentence and its Chinese translation, spanning begin to end.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class Subtitle(
    /**开始时间*/
    val begin: Long,
    /**结束时间*/
    val end: Long,
    /**英文句子*/
    val english: String,
    /**中文翻译*/
    val chinese: String
)
