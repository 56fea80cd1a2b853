/*
 * Holds one practice item: its text, an optional translation, picture and audio, the judging
 * fields and the choice lists. Two mutable fields, defaulting to empty and zero, hold the
 * recording audio and its fraction.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming the class and its fields.
 */
@Keep
data class Subject(
    val customsPassId: Int,
    val string: String,
    val id: String,
    val translate: String?,
    val sceneGraph: String?,
    val sentenceAudio: String?,
    var soundRecordingSentenceAudio: String = "",
    var soundRecordingFraction: Int = 0,
    val showIndex: List<Int>,
    val sort: Int,
    val sourceIds: String,
    val sourceVOS: List<SourceVOS>,
    val answerOfCorrect: Boolean,
    val typeOfJudge: String,
    val wordOrSentence: String,
    val startAudio: String,
    val endAudio: String,
    val wordGroup: List<String>,
    val showChooseItem: List<String>,
    val disPlay: Boolean? = false
) :Serializable
