package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

/** Body of the set- and change-password requests. */
@Keep
data class PasswordReq(val password: String)
