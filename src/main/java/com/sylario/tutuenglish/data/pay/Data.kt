/*
 * Describes one payment order: its number, item, amount, status and pay-type codes with their text
 * descriptions, and creation and pay times.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class Data(
    val createdAt: Long,
    val id: Int,
    val itemName: String,
    val orderAmount: Int = 0,
    val orderNo: String,
    val orderStatus: Int,
    val payTime: Long,
    val payType: Int,
    val payTypeDesc: String,
    val statusDesc: String
)
