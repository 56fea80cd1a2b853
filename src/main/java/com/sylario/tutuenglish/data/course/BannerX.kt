/*
 * Immutable banner item whose four fields, the id included, are all non-null strings.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class BannerX(
    val id: String,
    val itemMess: String,
    val itemType: String,
    val showPictureUrl: String
)
