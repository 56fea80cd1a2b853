/*
 * Defines the callbacks the presenter uses to give the player screen a song list and report
 * collection-state changes.
 */
package com.sylario.tutuenglish.view.music.play

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.view.music.song.Song

interface MusicPlayerContract {
    interface View : IBaseView {
        fun showSongs(songs: List<Song>?)
        fun onCollectChanged(collect: Boolean)
    }
}
