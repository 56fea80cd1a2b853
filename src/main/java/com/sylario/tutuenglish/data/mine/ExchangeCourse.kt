/*
 * Immutable course entry with name, icon, Long id and Long begin and end values.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class ExchangeCourse(
    val name: String,
    val icon: String,
    val id: Long,
    val beginDate: Long,
    val endDate: Long
)
