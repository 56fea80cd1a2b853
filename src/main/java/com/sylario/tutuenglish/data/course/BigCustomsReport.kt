/*
 * Report with three fields that may each be null: a list of Int level-pass ids, a report id
 * string, and PracticeComplete info.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep
import com.sylario.tutuenglish.data.practice.PracticeComplete

@Keep
data class BigCustomsReport(
    val levelPassIds: List<Int>?,
    val reportId: String?,
    val info: PracticeComplete?
)
