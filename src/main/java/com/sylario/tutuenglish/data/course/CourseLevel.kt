package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

/**
 * 课程级别
 */
@Keep
data class CourseLevel(
        val beginLevel: Int,
        val bookName : String ,
        val buyPageId : Int ,
        val copyWriter : String ,
        val id : Int ,
)
