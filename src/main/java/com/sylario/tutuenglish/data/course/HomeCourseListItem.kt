/*
 * Describes a home list entry by type, jump URL, picture URL and nullable sysCourseUser.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class HomeCourseListItem(
    val type: Int,
    val jumpUrl: String,
    val showPictureUrl: String,
    val sysCourseUser: Int?
)
