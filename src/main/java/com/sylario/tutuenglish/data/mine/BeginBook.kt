/*
 * Immutable pairing of a list of ExchangeCourse entries with a starting book id.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class BeginBook(
    val bookSets: List<ExchangeCourse>,
    val startBookId: Long
)
