/*
 * Models a course detail that Gson fills from JSON by field name, with nested Course pages and
 * CourseLevel entries alongside ids, links, flags and prices.
 */
package com.sylario.tutuenglish.data.course

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming the fields Gson maps, and coursePages also accepts the
 * courseSaleVOS key.
 */
@Keep
data class CourseDetail(
        @SerializedName(value = "coursePages", alternate = ["courseSaleVOS"])
        val  coursePages: List<Course> ,
        val pageLevels : List<CourseLevel> ,
        val guideLink: String,
        val h5Page: String ,
        val id: Int,
        val isForPackage: Boolean,
        val type: Int,
        val name: String,
        val finalPrice: Float,
        val finalTotalParts: Int,
        val oriPrice: Int,
        val salePrice: Int,
        val sysCourseUser: Int,
        val buttonType: Int,

        )
