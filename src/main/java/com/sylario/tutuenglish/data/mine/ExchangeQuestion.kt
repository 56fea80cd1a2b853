/*
 * Birthday, learn year and level are var, so an instance can be edited after creation.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class ExchangeQuestion(
    var birthday: String,
    var learnYear: Int,
    var level: Int
)
