/*
 * Holds a title and summary pair, with no @Keep annotation.
 */
package com.sylario.tutuenglish.data.course

data class AdvertisementTitle(
    val summary: String,
    val title: String
)
