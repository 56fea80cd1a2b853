/*
 * Bundles banner URL and rule text with a non-null course list.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class VacationGiftResp(
    val bannerPicUrl: String,
    val rule: String,
    val courseList: List<VacationCourse>
)
