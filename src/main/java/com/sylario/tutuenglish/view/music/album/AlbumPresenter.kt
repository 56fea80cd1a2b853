package com.sylario.tutuenglish.view.music.album

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.view.music.MusicCache

class AlbumPresenter : BasePresenter<AlbumContract.View>() {
    fun getSongList(album: Album) {
        // MusicCache.album is set inside the success callback and before the view is called. This
        // way showSongList already sees the new album.
        httpRequestGetResult(service.getSongs(mapOf("type" to album.type.toString(), "albumId" to album.id.toString())), onSuccess = { songs ->
            MusicCache.album = album
            view?.showSongList(songs)
        })
    }

    override fun loadData() {
        httpRequestGetResult(service.getAlbums(), { albums ->
            view?.showAlbumList(albums)
        })
    }
}
