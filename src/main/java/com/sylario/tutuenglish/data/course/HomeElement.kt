/*
 * Groups a banner list with a list of titled card lists.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class HomeElement(
    val bannersList: List<Banners>,
    val cardsList: List<HomeElementCardList>
)
