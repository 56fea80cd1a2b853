/*
 * Holds a unit's parts; inside this package, Unit shadows kotlin.Unit.
 */
package com.sylario.tutuenglish.data.learn

import androidx.annotation.Keep

@Keep
data class Unit(
    val icon: String,
    val partList: List<Part>,
    val sort: Int,
    val text: String,
    val unitId: Int)
