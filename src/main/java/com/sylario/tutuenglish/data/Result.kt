/*
 * Server response envelope: code 0 means success, and message, data, user and partInfo travel with
 * it.
 */
package com.sylario.tutuenglish.data

import androidx.annotation.Keep
import com.sylario.tutuenglish.database.entity.PartInfo

@Keep
data class Result<T>(
    var code: Int,
    var message: String,
    var data: T? = null,
    var user: String?,
    var partInfo: PartInfo?
)
