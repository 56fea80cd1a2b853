/*
 * Immutable textbook record whose link may be omitted when constructing it.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class TextBook(
    val id: Int,
    val name : String,
    val icon:String,
    val link: String="",
    val sort:Int
)
