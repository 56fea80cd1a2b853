/*
 * Immutable pairing of an integer id with a tag name.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class ExchangeTag(
    val id: Int,
    val tagName: String
)
