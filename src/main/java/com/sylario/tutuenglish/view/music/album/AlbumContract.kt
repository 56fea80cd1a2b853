/*
 * Declares the two callbacks the album presenter uses to deliver fetched albums and fetched songs
 * to the screen.
 */
package com.sylario.tutuenglish.view.music.album

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.view.music.song.Song

interface AlbumContract {
    interface View: IBaseView {
        fun showAlbumList(list: List<Album>?)

        fun showSongList(list: List<Song>?)
    }
}
