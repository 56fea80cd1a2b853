/*
 * Plain data holder for one card's image, link and title strings.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class HomeElementCard(
    val img: String,
    val link: String,
    val title: String
)
