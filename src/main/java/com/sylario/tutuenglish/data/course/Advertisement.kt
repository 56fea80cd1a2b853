/*
 * Holds one advertisement entry, and @Keep preserves it through code shrinking.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class Advertisement(
    val extendMess: String,
    val id: String,
    val positionType: String,
    val linkItem: String,
    val showPictureUrl: String,
    val state: Int
)
