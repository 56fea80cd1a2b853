package com.sylario.tutuenglish.data.mine

import androidx.annotation.Keep

/** Body of `user/login`: log in with mobile and password. */
@Keep
data class LoginByPwdReq(val phone: String, val pwd: String)
