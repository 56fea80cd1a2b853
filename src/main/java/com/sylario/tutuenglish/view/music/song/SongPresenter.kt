/*
 * Fetches an album's songs by sending its type and id as strings to getAlbumMusic, then passes the
 * result to the view if one is attached.
 */
package com.sylario.tutuenglish.view.music.song

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.view.music.album.Album

class SongPresenter : BasePresenter<SongContract.View>(){
    fun loadSongs(album: Album) {
        val map = hashMapOf("type" to album.type.toString(), "albumId" to album.id.toString())

        httpRequest(service.getAlbumMusic(map), {
            view?.showSongs(it)
        })
    }
}
