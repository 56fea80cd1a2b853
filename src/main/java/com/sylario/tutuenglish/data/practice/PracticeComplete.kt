/*
 * Holds a part score and title, daily and total study counts, a sign count and day flag, and text
 * fields for names and icons.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep

@Keep
data class PracticeComplete(
    val maxScoreOfDay: Int,
    val nextPart: String,
    val partTitle: String,
    val scoreOfPart: Int,
    val signCount: Int,
    val signOfDay: Boolean,
    val studyTimesOfDay: Int,
    val studyTimesOfSum: Int,
    val textBookName: String,
    val unitText: String,
    val reportId:String,
    val icon:String,
    val bookIcon:String
)
