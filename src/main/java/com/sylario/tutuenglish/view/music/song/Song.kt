/*
 * Carries one track; isPlay and collect stay mutable for in-place updates.
 */
package com.sylario.tutuenglish.view.music.song

import androidx.annotation.Keep

@Keep
data class Song(
    val id: Long,
    val imgUrl: String?,
    val musicUrl: String = "",
    val name: String, var isPlay: Boolean,
    var collect: Boolean
) {

}
