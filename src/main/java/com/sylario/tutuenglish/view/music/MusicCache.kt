/*
 * Exposes the current album and song, read from and written to SPUtils on each access, plus an
 * in-memory playing flag that lives only as long as this process.
 */
package com.sylario.tutuenglish.view.music

import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.song.Song

object MusicCache {

  val album: Album?
    get() = SPUtils.getAlbum()

  val song: Song?
    get() = SPUtils.getSong()

  private var playing = false

  fun setAlbum(album: Album) {
    SPUtils.setAlbum(album)
  }

  fun setSong(song: Song) {
    SPUtils.setSong(song)
  }

  fun isPlaying(): Boolean = playing

  fun setPlaying(playing: Boolean) {
    this.playing = playing
  }
}
