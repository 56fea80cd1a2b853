/*
 * Immutable order details with amount, product text, signature and app id, which @Keep holds
 * through code shrinking.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class VivoOrderInfo(
    val cpOrderNumber: String,
    val notifyUrl: String,
    val orderAmount: Int,
    val productName: String,
    val productDesc: String,
    val sign: String,
    val appId: String
)
