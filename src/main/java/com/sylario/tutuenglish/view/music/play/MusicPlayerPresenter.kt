/*
 * Sends the player screen's network requests to load an album's songs and to add or remove a song
 * from the collection. Success results go back to the attached view. If no view is attached, the
 * callback is skipped.
 */
package com.sylario.tutuenglish.view.music.play

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.song.Song

class MusicPlayerPresenter : BasePresenter<MusicPlayerContract.View>(){
    // 添加收藏
    fun favouriteMusic(song: Song) {
        // 只有在收藏或取消收藏成功后才更新UI状态
        httpRequest(service.addMusicCollection(mutableMapOf("musicId" to song.id.toString())), {
            // The song object is flagged before the view is told, so later reads of collect match
            // the icon.
            song.collect = true
            view?.onCollectChanged(true)
        })
    }

    fun getSongList(album: Album) {
        httpRequest(service.getAlbumMusic(mutableMapOf("type" to album.type.toString(), "albumId" to album.id.toString())), {
            view?.showSongs(it)
        })
    }

    // 取消收藏
    fun unFavouriteMusic(song: Song) {
        httpRequest(service.removeMusicCollection(mutableMapOf("musicId" to song.id.toString())), {
            song.collect = false
            view?.onCollectChanged(false)
        })
    }

}
