/*
 * Textbook and unit ids are Long values; unitId is the only var, so it alone can be reassigned
 * after construction.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class BigCustomsPart(
    val icon: String,
    val id: Long,
    val name: String,
    val textbookName: String,
    val textbookId: Long,
    var unitId:Long
)
