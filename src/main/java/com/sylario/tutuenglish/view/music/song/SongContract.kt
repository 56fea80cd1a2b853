/*
 * Declares the callback that a song list screen gets; the list may be null.
 */
package com.sylario.tutuenglish.view.music.song

import com.sylario.tutuenglish.base.IBaseView

interface SongContract {
    interface View : IBaseView {
        fun showSongs(songs: List<Song>?)
    }
}
