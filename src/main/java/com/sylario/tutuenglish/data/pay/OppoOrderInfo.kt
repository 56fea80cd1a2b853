/*
 * Immutable pair of order number and notify URL, kept through code shrinking.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class OppoOrderInfo(
    val orderNo: String,
    val notifyUrl: String
)
