/*
 * Immutable event carrying one Int index; @Keep stops code shrinking from removing it.
 */
package com.sylario.tutuenglish.data.event

import androidx.annotation.Keep

@Keep
data class BottomTabEvent(val index:Int)
