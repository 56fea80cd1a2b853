package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

/** Body of the SMS send request; type 1 log in, 2 and 4 password, 3 phone and account cancellation. */
@Keep
data class SmsSendReq(val mobile: String, val type: Int)
