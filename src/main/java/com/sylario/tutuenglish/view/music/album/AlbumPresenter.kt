/*
 * Fetches data for the album screen through BasePresenter's httpRequest and passes the results to
 * the attached view. The view may be null at that point, and then the result is dropped.
 */
package com.sylario.tutuenglish.view.music.album

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.view.music.MusicCache

class AlbumPresenter : BasePresenter<AlbumContract.View>() {
    fun getSongList(album: Album) {
        // Queries songs by album type and id as strings; only on success is the album cached in
        // MusicCache before the view gets the songs.
        httpRequest(service.getAlbumMusic(mutableMapOf("type" to album.type.toString(), "albumId" to album.id.toString())), onSuccess = { songs ->
            MusicCache.setAlbum(album)
            view?.showSongList(songs)
        })
    }

    fun loadData() {
        httpRequest(service.getAlbumList(), { albums ->
            view?.showAlbumList(albums)
        })
    }
}
