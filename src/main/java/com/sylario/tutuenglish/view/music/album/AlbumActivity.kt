/*
 * Shows albums in a three-column grid and lets the user start playing one. On resume it checks the
 * network and either asks AlbumPresenter for albums or shows the no-network view. Tapping an
 * album's centre control fetches its songs; showSongList then hands them to the bound MusicService
 * and broadcasts them over EventBus. Album events received through EventBus re-mark which album is
 * playing.
 */
package com.sylario.tutuenglish.view.music.album

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicService
import com.sylario.tutuenglish.view.music.song.Song
import com.sylario.tutuenglish.view.music.song.SongActivity
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_album.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class AlbumActivity : BaseActivity<AlbumContract.View, AlbumPresenter>(), AlbumContract.View {

    override fun getLayoutId() = R.layout.activity_album

    private var presenter = AlbumPresenter()
    override fun getPresenter() = presenter

    override fun isPlayerEnabled() = loaded

    private var loaded = false
    private lateinit var adapter: AlbumAdapter
    private lateinit var mService: MusicService

    override fun initData() {
        // mService is lateinit and is set only in onServiceConnected, so showSongList relies on
        // this bind having connected before songs arrive.
        bindService(Intent(this, MusicService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun initListeners() {
        val leftTv = tb.leftTv
        leftTv.onClick {
            finish()
        }

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Albums of type 1 never open the song screen; every other type passes the whole
                // Album as the "album" extra.
                if (this@AlbumActivity.adapter.data[i].type != 1)
                    startActivity<SongActivity>("album" to this@AlbumActivity.adapter.data[i])
            }
        })

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.center -> {
                        //若传入的数据未播放并且该列表歌曲数量不为0
                        if (!this@AlbumActivity.adapter.data[i].isPlay && this@AlbumActivity.adapter.data[i].count > 0)
                            // The song list is requested only when the album isn't already playing
                            // and has songs; the reply reaches showSongList.
                            presenter.getSongList(this@AlbumActivity.adapter.data[i])
                    }
                }
            }
        })
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
        adapter = AlbumAdapter(emptyList())
        // Three columns per row.
        rv.layoutManager = GridLayoutManager(activityContext, 3)
        adapter.setEmptyView(R.layout.layout_empty, rv.parent as ViewGroup)
        rv.adapter = adapter
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // After the error view is removed, loading restarts just as it does in onResume.
        showLoadingView()
        loadAlbums()
    }

    override fun showSongList(list: List<Song>?) {
        with(mService) {
            // This replaces the service playlist with the fetched list and starts its first song.
            playlist = list!!
            playSong(list.first())
        }
        // Posting the list lets other EventBus subscribers learn about the new playlist.
        EventBus.getDefault().post(list)
    }

    override fun showAlbumList(list: List<Album>?) {
        showLoadSuccess()
        // mark the album that is currently playing
        if (MusicCache.isPlaying() && list != null) {
            for (element in list) {
                // The id is compared with the album cached in MusicCache, and the loop stops at
                // the first match, so at most one album is marked.
                if (element.id == MusicCache.album?.id) {
                    element.isPlay = true
                    break
                }
            }
        }
        adapter.setNewData(list ?: emptyList())
    }

    private fun loadAlbums() {
        presenter.loadData()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder) {
            val binder = service as MusicService.MusicBinder
            mService = binder.getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onDestroy() {
        // This releases the binding made in initData before the activity itself is torn down.
        unbindService(connection)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen always reloads the album list.
        if (CommonUtils.isNetworkConnected(activityContext)) {
            showLoadingView()
            loadAlbums()
        } else {
            showNoNetworkFailed(fl)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(data: Album) {
        if (MusicCache.isPlaying())
            // For example, if data.id is 7, only the album with id 7 is flagged; all others are
            // cleared.
            adapter.data.forEach { it.isPlay = it.id == data.id }
        else adapter.data.forEach { it.isPlay = false }
        adapter.notifyDataSetChanged()
    }
}
