/*
 * Tracks a textbook's optional units with mutable latestUnit and latestPart; Unit is this
 * package's class.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class LearnUnitPart(
    val textBookId: Long,
    var latestUnit: Long,
    var latestPart: Long,
    val textBookName: String,
    val unitList: List<Unit>?
)
