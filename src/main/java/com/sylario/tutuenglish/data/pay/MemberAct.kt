/*
 * Immutable record of money amounts, day counts, begin, end and creation times and status, built
 * on BaseMemberPay with the value 1.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
 data class MemberAct (
    val activeExpireDays: Int,
    val expireDays: Int,
    val activeMoney: Int,
    val beginAt: Long,
    val content: String,
    val createdAt: Long,
    val endAt: Long,
    val id: Long,
    val itemId: Long,
    val orgAmount: Long,
    val status: Int,
    val title: String
): BaseMemberPay(1)
