/*
 * Posted to MusicService, which pauses playback if it is playing, regardless of type.
 */
package com.sylario.tutuenglish.view.music

import androidx.annotation.Keep

@Keep
data class MusicServiceEvent(val type: Int) {
  companion object {
    // 停止播放
    const val STOP = 1
  }
}
