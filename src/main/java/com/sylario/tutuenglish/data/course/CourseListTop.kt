/*
 * Pairs a nullable id and version name with a nullable TextBook list.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class CourseListTop(
    val id: String?,
    val textBooks: List<TextBook>?,
    val versionName: String?
)
