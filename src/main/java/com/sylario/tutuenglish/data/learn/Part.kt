/*
 * Holds fifteen non-null fields without defaults, so constructing a Part needs every value;
 * equality compares all fifteen.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class Part(
    val beginDate: Long,
    val canLock: Int,
    val maxAmount: Int,
    val icon: String,
    val passAmount: Int,
    val topScore: Int,
    val state: Int,
    val isPass: Boolean,
    val partId: String,
    val sort: Int,
    val tips: String,
    val title: String,
    val type: String,
    val hasLevel: Boolean,
    val rateScale: Int
)
