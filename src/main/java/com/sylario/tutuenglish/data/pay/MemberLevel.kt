/*
 * Immutable level record with name, icon, money amounts and days, built on BaseMemberPay with 2.
 */
package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

@Keep
data class MemberLevel(
    val userLevel: Long,
    val levelName: String,
    val exprieDays: Int,
    val needMoney: Int,
    val explainInfo: String,
    val icon: String,
    val orgMoney: Int
) : BaseMemberPay(2)
