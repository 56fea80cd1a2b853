/*
 * Holds a user's level number and name, an optional title, expiry and local time.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class UserLevel(
    val expireTime: Int,
    val levelName: String,
    val title: String?,
    val userLevel: Int,
    val localTime: String
)
