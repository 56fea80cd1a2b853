package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

// 闯关实体类(包括课本信息、和关卡)
@Keep
data class BigCustomsResp(
    val level: ArrayList<BigCustoms>,
    val part: BigCustomsPart,
    val report: BigCustomsReport,
    val topScore: Int,
)
