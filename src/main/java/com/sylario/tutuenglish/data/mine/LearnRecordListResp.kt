/*
 * Immutable learning record whose four string ids and icons are required, while the remaining
 * fields fall back to defaults.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization works here because every field is a String, Long or Int.
 */
@Keep
data class LearnRecordListResp(
    val id: String,
    val partsId: String,
    val icon: String,
    val bookIcon: String,
    val partTitle: String = "",
    val unitName: String = "",
    val textbookName: String = "",
    val createdAt: Long = 0L,
    val score: Int = 0
):Serializable
