/*
 * Pairs an experience-course flag with a non-null list of LearnLeftBook entries.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class StudyCenterCourse(
    val hasExperienceCourse: Boolean,
    val studyCourseVOS: List<LearnLeftBook>
)
