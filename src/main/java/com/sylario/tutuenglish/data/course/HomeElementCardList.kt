/*
 * Describes one titled group of cards, with its id, type and show-more text.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class HomeElementCardList(
    val id: Int,
    val name: String,
    val subItemsList: List<HomeElementCard>,
    val title: String,
    val type: Int,
    val showMore: String
)
