/*
 * Generic page of items with page counts; data may be null, not just empty.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class PageHelper<T>(
    val currentPage: Int,
    val data: List<T>?,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int
)
