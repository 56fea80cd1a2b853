/*
 * Holds whether a test is allowed, a count, and the introduction and report URLs.
 */
package com.sylario.tutuenglish.data.practice

import androidx.annotation.Keep

@Keep
data class TestIntroduce(
    val canTest: Boolean,
    val testCount: Int,
    val testIntroduceUrl: String,
    val testReportUrl: String
)
