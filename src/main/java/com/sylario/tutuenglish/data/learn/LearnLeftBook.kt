/*
 * Describes one textbook with a non-null start, nullable endAt, Int schedule and main-course flag.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class LearnLeftBook(
    val beginAt: String,
    val endAt: String?,
    val schedule: Int,
    val mainCourse: Boolean,
    val textBookIcon: String,
    val textBookId: Int,
    val textBookName: String
)
