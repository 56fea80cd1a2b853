/*
 * Immutable bag record; @Keep marks it to be kept during code shrinking.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class Bag(
    val name: String,
    val icon: String,
    val id: String,
    val sort: Int,
    val status: Int,
    val link: String
)
