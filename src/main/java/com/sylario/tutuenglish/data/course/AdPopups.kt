/*
 * Holds one popup ad record, and @Keep stops code shrinking from removing or renaming its members.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class AdPopups(
    val createTime: Long,
    val id: Int,
    val img: String,
    val link: String,
    val rule: Int,
    val sort: Int,
    val state: Int,
    val times: Int,
    val type: Int,
    val updateTime: Long
)
