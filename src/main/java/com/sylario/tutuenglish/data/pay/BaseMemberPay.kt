package com.sylario.tutuenglish.data.pay

import androidx.annotation.Keep

/** An item of the membership list: itemType 1 is an activity (MemberAct), 2 a level (MemberLevel). */
@Keep
open class BaseMemberPay(var itemType: Int)
