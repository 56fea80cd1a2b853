/*
 * Holds a user's promotion, show and teaching flags, school area id and promotion type.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class UserMarkResp(
    val isPromotion: Boolean,
    val isIshow: Boolean,
    val isTeaching: Boolean,
    val schoolAreaId: Int,
    val promotionType: String,
)
