package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

/**
 * 假期课program信息
 */
@Keep
data class VacationCoursePart(
    val beginDate: Long,
    val canLock: Int,
    val grade: String,
    val icon: String,
    val id: String,
    val sort: Int,
    val textBookName: String,
    val useCondition: Int,
    val score: Int,
    val hasLevel: Boolean,
    val rateScale: Int
)
