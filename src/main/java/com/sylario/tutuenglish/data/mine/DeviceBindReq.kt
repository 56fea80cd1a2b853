/*
 * Immutable holder for two strings: a device number and a promoter id.
 */
package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

@Keep
data class DeviceBindReq(
    val deviceNum: String,
    val promoterId: String
)
