/*
 * Holds a coin amount, a Long study time, repeat scores, speak and listen counts, a type code and
 * the part id as a String.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep
import com.sylario.tutuenglish.database.entity.RepeatScore

@Keep
data class PracticeCompleteReq(
    val coinAmount: Int,
    val partId: String,
    val studyTimes: Long,
    val repeatScores: List<RepeatScore>,
    val speakCount: Int,
    val listenCount: Int,
    val type: Int
)
