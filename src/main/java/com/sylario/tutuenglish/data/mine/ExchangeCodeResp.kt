/*
 * Immutable result whose type, code, status and isNew must be present, while the four lists and
 * icon may be null.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class ExchangeCodeResp(
    val type: Int,
    val levels: List<UserLevel>?,
    val beginBooks: List<BeginBook>?,
    val bindingBooks: List<ExchangeCourse>?,
    val bindingTags: List<ExchangeTag>?,
    val icon: String?,
    val code: String,
    val status: Int,
    val isNew: Boolean
)
