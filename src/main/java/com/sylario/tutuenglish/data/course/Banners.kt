/*
 * Immutable banner with an Int id, where name is the only field that may be null.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class Banners(
    val id: Int,
    val img: String,
    val link: String,
    val name: String?
)
