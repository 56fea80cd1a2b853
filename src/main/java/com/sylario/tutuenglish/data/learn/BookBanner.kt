/*
 * Holds banner text and a jump URL, either of which may be null.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class BookBanner(
    val content: String?,
    val jumpUrl: String?
)
