/*
 * Immutable holder of one part's daily and total study counts, best daily score, sign-in state,
 * and textbook and unit labels.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class PartShareData(
    val maxScoreOfDay: Int,
    val partTitle: String,
    val signCount: Int,
    val signOfDay: Boolean,
    val studyTimesOfDay: Int,
    val studyTimesOfSum: Int,
    val textBookName: String,
    val unitText: String
)
