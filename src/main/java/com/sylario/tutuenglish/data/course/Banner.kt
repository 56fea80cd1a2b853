/*
 * Groups a list of BannerX items and a list of HomeEntry items; either list may be null.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class Banner(
    val bannerList: List<BannerX>?,
    val entryList: List<HomeEntry>?
)
