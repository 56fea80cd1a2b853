package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

/** Body of the order-record page request; page is 0-based. */
@Keep
data class RechargeRecordReq(val pageSize: Int, val page: Int)
