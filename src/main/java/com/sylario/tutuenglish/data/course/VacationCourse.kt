/*
 * One vacation course with optional parts, lock and gift data; canLock and boxIsOpen stay mutable,
 * unlike the other fields.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep

@Keep
data class VacationCourse(
    val partList: List<VacationCoursePart>?,
    val id: String,
    val itemId: String,
    var canLock: Int,
    val lockPicUrl: String,
    val lockLink: String?,
    val giftLink: String,
    var boxIsOpen: Int,
    val gift: String,
    val title: String,
    val rule: String?,
    val textbookIds:String
)
