package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

/** Alipay order: the signed order string handed to PayTask. */
@Keep
data class ZhiFuBaoOrderInfo(val payInfo: String)
