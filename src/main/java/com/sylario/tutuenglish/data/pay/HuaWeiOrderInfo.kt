/*
 * Carries one payment request: request id, notify URL, amount, product name and description, cpId
 * and devPubKey.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class HuaWeiOrderInfo(
    val requestId: String,
    val notifyUrl: String,
    val amount: Int,
    val productName: String,
    val productDesc: String,
    val cpId: String,
    val devPubKey: String
)
