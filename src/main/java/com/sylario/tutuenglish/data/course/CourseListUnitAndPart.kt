/*
 * Holds one unit's icon, text and sort value with its HomePositionElement parts.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class CourseListUnitAndPart(
    val icon: String,
    val partList: List<HomePositionElement>,
    val sort: Int,
    val text: String,
    val  unitId: Int
)
