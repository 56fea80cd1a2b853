/*
 * Immutable summary holding three Int totals: sign days, speak times and study duration.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class LearnRecordSummaryResp(
    val signDays: Int,
    val totalSpeakTimes: Int,
    val totalStudyDuration: Int
)
