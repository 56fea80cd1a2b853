/*
 * Shows the songs of one album passed in the intent and lets the user start, stop or open playback
 * through a bound MusicService. Album and adapter are lateinit and are set only in initView, so
 * initData, initListeners and showSongs depend on initView having run first. initListeners asks
 * the presenter for songs, or shows a no-network view, and binds the service; the presenter
 * answers through showSongs. Each play action sets MusicCache's album, gives the adapter's list to
 * the service as its playlist, plays one song and posts that list on EventBus. refres keeps the
 * rows' isPlay flags in line with incoming Song events.
 */
package com.sylario.tutuenglish.view.music.song

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.util.BlurUtil
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicService
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.album.AlbumActivity
import com.sylario.tutuenglish.view.music.play.MusicPlayerActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class SongActivity : BaseActivity<SongContract.View, SongPresenter>(),SongContract.View {
    private val songPresenter = SongPresenter()

    override fun getPresenter() = songPresenter

    override fun isPlayerEnabled() = loaded

    private lateinit var adapter: SongAdapter

    private lateinit var album: Album

    private var loaded = false

    /**
     * Assigned only in onServiceConnected, so the play handlers assume the binding has already
     * completed.
     */
    private lateinit var service: MusicService

    private val connection = object : ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            // The cast requires MusicService's binder to be a MusicBinder.
            service = (binder as MusicService.MusicBinder).getService()
        }
    }

    override fun initListeners() {
        // Songs are fetched only when online; removeNetworkErrorView retries the same load later.
        if (CommonUtils.isNetworkConnected(mContext)){
            showLoadingView()
            getPresenter().loadSongs(album)
        }else{
            val root = findViewById<FrameLayout>(R.id.root)
            showNoNetworkFailed(root)
        }

        // Binds whether or not the load ran; onDestroy undoes this with unbindService.
        bindService(Intent(this,MusicService::class.java),connection, Context.BIND_AUTO_CREATE)
    }

    override fun initData() {
        //返回按钮监听
        findViewById<ImageView>(R.id.left_tv).onClick {
            finish()
        }

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Only the play child view toggles playback; other child clicks are ignored.
                if (view.id == com.sdd.tutu.R.id.play) {
                    for ((index, item) in this@SongActivity.adapter.data.withIndex()) {
                        // The tapped row flips and every other row becomes false. Example: row 1
                        // playing, tap row 1, so all rows go false and the index == position
                        // branch stops playback; tap row 2 instead, so only row 2 is true and the
                        // service plays it.
                        item.isPlay = index == position && !item.isPlay
                        if (item.isPlay){
                            MusicCache.setAlbum(album)
                            service.playlist =  this@SongActivity.adapter.data
                            service.playSong(this@SongActivity.adapter.data[position])
                            // The whole list is posted, not just the tapped song, so subscribers
                            // receive the current flags.
                            EventBus.getDefault().post(this@SongActivity.adapter.data)
                        }else if (index == position){
                            service.stopPlayback()
                        }
                    }
                    // Several rows can change at once, so the whole list is redrawn.
                    this@SongActivity.adapter.notifyDataSetChanged()
                }
            }
        })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                for ((index, item) in this@SongActivity.adapter.data.withIndex()) {
                    // Same toggle rule as the play button, but with no stop branch. Tapping the
                    // row that is already playing clears its flag without stopping the service,
                    // and the player screen still opens.
                    item.isPlay = index == position && !item.isPlay
                    if (item.isPlay){
                        MusicCache.setAlbum(album)
                        service.playlist = this@SongActivity.adapter.data
                        service.playSong(this@SongActivity.adapter.data[position])
                        EventBus.getDefault().post(this@SongActivity.adapter.data)
                    }
                }
                startActivity<MusicPlayerActivity>()
                // Closes the album screen and this one through ActivityManager after the player
                // screen is started.
                ActivityManager.finishActivity(AlbumActivity::class.java)

                ActivityManager.finishActivity(SongActivity::class.java)
            }
        })

        findViewById<LinearLayout>(R.id.play_all).onClick {
            // An empty list makes the button do nothing.
            if (adapter.data.isNotEmpty()){
                MusicCache.setAlbum(album)
                for ((index, item) in adapter.data.withIndex()) {
                    // Play-all always starts from the first song and clears the flag on every
                    // other row.
                    if(index == 0){
                        item.isPlay = true
                        service.playlist = this@SongActivity.adapter.data
                        service.playSong(adapter.data[0])
                        EventBus.getDefault().post(this@SongActivity.adapter.data)
                    }else{
                        item.isPlay = false
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        // The intent must carry an "album" extra; the !! throws when it is absent.
        album = intent.getParcelableExtra<Album>("album")!!
        // Starts empty; showSongs fills it once the presenter answers.
        adapter = SongAdapter(mutableListOf(),album.id)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.bindToRecyclerView(findViewById(R.id.rv))
        //展示张歌单封面
        val builder = Glide.with(mContext).asBitmap()
        // Album types 2 and 1 use bundled images, and every other type loads album.imgUrl.
        val requestBuilder = when(album.type){
            2 ->{
                builder.load(R.mipmap.heart)
            }
            1 -> {
                builder.load(R.mipmap.sirendiantai)
            }
            else -> {
                builder.load(album.imgUrl)
            }
        }
        requestBuilder.apply(RequestOptions().error(R.mipmap.music_error)).into(findViewById<ImageView>(R.id.img))

        // The same request feeds a second target, whose bitmap becomes the blurred background.
        requestBuilder.into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val blurBitmap = BlurUtil.blurBitmap(mContext, resource, 25f)
                findViewById<ImageView>(R.id.background).setImageBitmap(blurBitmap)
            }
        })

        findViewById<TextView>(R.id.name).text = album.name
        findViewById<TextView>(R.id.recommend).text = album.recommend
        // These counts come from album.count, not from the loaded list, so they can differ from
        // the number of rows.
        findViewById<TextView>(R.id.count).text = "共${album.count}首音频"
        findViewById<TextView>(R.id.play_all_tv).text = "播放全部(${album.count})"

    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // A retry shows the loading view again and repeats the fetch.
        showLoadingView()
        getPresenter().loadSongs(album)
    }

    override fun getLayoutId() = R.layout.activity_song

    override fun showSongs(list: List<Song>?) {
        showLoadSuccess()
        findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
        if (MusicCache.isPlaying() && list != null) {
            // A song is marked only when both its id and the cached album's id match. The same
            // song id playing from another album stays unmarked.
            val song = list.find { item -> item.id == MusicCache.song?.id && MusicCache.album?.id == album.id }
            song?.isPlay = true
        }
        // A null result shows an empty list instead of failing.
        adapter.setNewData(list ?: emptyList())
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
    }

    /**
     * Runs on the main thread, so it can touch the adapter directly. While something is playing,
     * only the row whose id equals data.id is marked, otherwise every row is cleared. Example:
     * rows with ids 5 and 7 and an event for 7 leave only the second row marked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refres(data: Song) {
        if (MusicCache.isPlaying()) {
            for (item in adapter.data) {
                if (item.id == data.id) {
                    item.isPlay = true
                } else {
                    item.isPlay = false
                }
            }
        }else{
            for (item in adapter.data){
                item.isPlay = false
            }
        }
        adapter.notifyDataSetChanged()
    }
}
