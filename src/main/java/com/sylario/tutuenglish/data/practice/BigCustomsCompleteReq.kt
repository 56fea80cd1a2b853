/*
 * Holds a nullable id, Int part and level ids, coin, speak, listen and duration counts, and a list
 * of RepeatScore records.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep
import com.sylario.tutuenglish.database.entity.RepeatScore

@Keep
data class BigCustomsCompleteReq(
    val id: Int?,
    val partId: Int,
    val levelId: Int,
    val coins: Int,
    val speakTimes: Int,
    val listenTimes: Int,
    val studyDuration: Int,
    val repeatRecs: List<RepeatScore>
)
