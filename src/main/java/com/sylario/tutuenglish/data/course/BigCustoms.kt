package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Description: 课程闯关
 */

@Keep
data class BigCustoms(
    val bgColor: String = "#ffffff",
    val levelId: Int = 0,
    val levelPassId: Int = 0,
    val img: String = "",
    val name:String = "",
    val passed: Boolean = false,
    val score: Int? = null,
    val unlocked: Boolean = false
) : Serializable
