/*
 * Per-row dialogue state: a fixed id plus a mutable open flag, score and path.
 */
package com.sylario.tutuenglish.view.practice.manMachineDialogue

import androidx.annotation.Keep

@Keep
data class ManMachineDialogueItemData(val id : String, var open : Boolean, var score : Int, var path : String)
