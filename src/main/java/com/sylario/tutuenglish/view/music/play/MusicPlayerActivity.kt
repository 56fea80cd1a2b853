/*
 * Runs the song player screen: it binds to MusicService, shows the current song held in
 * MusicCache, and sends the user's transport, favourite, timer and share actions to the service,
 * presenter or share helper. initData builds the rotating-cover animator and the checkTime polling
 * runnable, then binds. onServiceConnected keeps the service, registers nextListener and either
 * reuses the service playlist or asks the presenter for one; both paths end in showSongs.
 * showSongs settles songList and currentIndex, may start playback, starts the 300 ms polling loop
 * and wires the buttons. MusicCache.song is the shared "current song"; songList and currentIndex
 * mirror it locally by song id.
 */
package com.sylario.tutuenglish.view.music.play

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.util.BlurUtil
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.MusicService
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.album.AlbumActivity
import com.sylario.tutuenglish.view.music.song.Song
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import kotlin.random.Random

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Receives data through MusicPlayerContract.View callbacks (showSongs, onCollectChanged) and
 * through an EventBus subscription (refreshList).
 */
class MusicPlayerActivity : BaseActivity<MusicPlayerContract.View, MusicPlayerPresenter>(), MusicPlayerContract.View {
    /**
     * getPresenter hands this instance to the base class; its getSongList results come back
     * through showSongs.
     */
    private val presenter = MusicPlayerPresenter()
    private var songList = listOf<Song>()
    /**
     * Set only in onServiceConnected, so code that reads it has to run after binding; onDestroy
     * checks isInitialized before touching it.
     */
    private lateinit var mService : MusicService
    /**
     * Position of the current song in songList; the previous and next buttons wrap it around the
     * ends of the list.
     */
    private var currentIndex: Int = 0
    private lateinit var animator : ValueAnimator
    private lateinit var checkTime : Runnable
    /**
     * Latest track length in milliseconds from the service, used to convert between SeekBar values
     * (thousandths of the track) and times.
     */
    private var duration : Long = 0
    /**
     * Cleared while the user drags the SeekBar so that checkTime does not move the thumb under the
     * finger.
     */
    private var allowProgressUpdate = true
    private val handler = Handler(Looper.getMainLooper())
    private var loaded = false

    override fun getPresenter() = presenter

    override fun isPlayerEnabled() = loaded

    fun getService() = mService

    /**
     * Re-enables the favourite icon that the favourite click handler disabled, once the presenter
     * reports the request as finished.
     */
    override fun onCollectChanged(collect: Boolean) {
        findViewById<ImageView>(R.id.favourite).isEnabled = true
    }

    /**
     * Registered with the service on connection; when the service switches songs, it finds that
     * song in songList by id and refreshes the cover and favourite icon, unless the activity is
     * finishing.
     */
    private val nextListener :(Song)->Unit = {song ->
        try {
            currentIndex = songList.indexOfFirst { it.id == song.id }
        } catch (e : Exception){}
        if (!isFinishing)
            initView()

    }
    /**
     * The animator and checkTime are built before bindService because the connection path
     * (showSongs) starts the animator and posts checkTime.
     */
    override fun initData() {
        // One full turn every 20 seconds at constant speed, repeating forever; pause and resume
        // keep the current angle instead of snapping back to 0.
        animator = ObjectAnimator.ofFloat(findViewById(R.id.img),"rotation", 0f, 360f).apply {
            duration = 20000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
        }
        // Polling step: it reads position and duration from the service, e.g. position 30000 and
        // duration 120000 give progress 30000*1000/120000 = 250. While dragging, the label follows
        // the thumb instead: progress 500 of a 120000 ms track shows formatTime(60000) = "1:00".
        checkTime = Runnable {
            val s = mService
            findViewById<TextView>(R.id.center_tv).text = MusicCache.song!!.name
            val p = s.getCurrentPosition()
            duration = s.getDuration()
            if (allowProgressUpdate) {
                findViewById<TextView>(R.id.current_time).text = formatTime(p)
                findViewById<SeekBar>(R.id.seekbar).progress = (p.toFloat() * 1000 / duration).toInt()
            } else {
                findViewById<TextView>(R.id.current_time).text =
                        formatTime(((findViewById<SeekBar>(R.id.seekbar).progress).toFloat() / 1000 * duration).toLong())
            }

            findViewById<TextView>(R.id.total_time).text = formatTime(duration)
            // Polling the MusicCache playing flag keeps the cover rotation and play icon in step
            // with playback changes made outside this screen's buttons.
            if (!MusicCache.isPlaying()) {
                animator.pause()
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.music_play)
            } else {
                if (animator.isPaused) {
                    animator.resume()
                } else if (!animator.isStarted) {
                    animator.start()
                }
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.music_pause)
            }
            // Re-posts itself, so the loop runs until something calls
            // handler.removeCallbacks(checkTime) (onPause, onDestroy, previous or next).
            handler.postDelayed(checkTime, 300)
        }
        // BIND_AUTO_CREATE starts the service if it is not running; the rest of the setup
        // continues in onServiceConnected.
        bindService(Intent(this, MusicService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.album).onClick {
            startActivity<AlbumActivity>()
        }
        findViewById<ImageView>(R.id.left_tv).onClick {
            finish()
        }
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser)
                    // Only user drags update the label here; programmatic progress changes from
                    // checkTime already set it.
                    findViewById<TextView>(R.id.current_time).text = formatTime((progress.toFloat() / 1000 * duration).toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                allowProgressUpdate = false
            }

            // Passes the raw SeekBar value (0 to 1000 scale) to the service rather than a
            // millisecond position.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                allowProgressUpdate = true
                val s = mService
                s.seekTo(seekBar!!.progress)
            }
        })
    }

    private fun updateFavouriteIcon(song : Song){
        if (song.collect){
            findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.favourite_true)
        } else {
            findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.favourite_false)
        }
    }

    /**
     * Falls back to the music_error resource when the URL is null or empty.
     */
    private fun loadImg(e : String?){
        var glide :RequestBuilder<Bitmap>
        glide = if (e == null || e.isEmpty()) {
            Glide.with(activityContext).asBitmap().load(R.mipmap.music_error)
        } else {
            Glide.with(activityContext).asBitmap().load(e)
        }
        glide.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bmp: Bitmap, transition: Transition<in Bitmap>?) {
                // Applies the bitmap only if the requested URL is still the current song's, so a
                // slow load for a previous song cannot overwrite a newer cover. The background
                // gets a blurred copy with radius 25.
                if (e == MusicCache.song!!.imgUrl) {
                    findViewById<ImageView>(R.id.img).setImageBitmap(bmp)
                    val bp = BlurUtil.blurBitmap(activityContext, bmp, 25f)
                    findViewById<ImageView>(R.id.background).setImageBitmap(bp)
                }
            }
        })
    }

    /**
     * Truncates to whole seconds: 125400 ms gives 125 s, then 2 min and 5 s, formatted "2:05". Any
     * negative input gives "--:--".
     */
    fun formatTime(l: Long): String {
        val seconds = Math.floor(l / 1000.0).toInt()
        val min = seconds / 60
        val sec = (seconds - min * 60)
        return if (l < 0) "--:--" else String.format("%d:%02d", min, sec)
    }

    /**
     * With no current song, it builds an Album from the "albumId" and "albumType" intent extras
     * for the playlist request and keeps the SeekBar disabled until showSongs enables it.
     * Otherwise it refreshes the cover and favourite icon.
     */
    override fun initView() {
        CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_Page_View")
        if (MusicCache.song == null){
            MusicCache.setAlbum(Album(intent.getStringExtra("albumId")!!.toLong(), null, null,
                    intent.getStringExtra("albumType")!!.toInt(), 0, null, false))
            findViewById<SeekBar>(R.id.seekbar).isEnabled = false
        } else {
            loadImg(MusicCache.song!!.imgUrl)
            updateFavouriteIcon(MusicCache.song!!)
        }

    }

    private fun initPlayer(){
        // playMode 0 shows the list-play icon; any other value shows the single-song icon.
        if (mService.playMode == 0){
            findViewById<ImageView>(R.id.more).setBackgroundResource(R.mipmap.more_yellow)
        } else {
            findViewById<ImageView>(R.id.more).setBackgroundResource(R.mipmap.single)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            // Assumes the binder is MusicService's own MusicBinder, as for a local bound service.
            val binder = service as MusicService.MusicBinder
            mService = binder.getService()
            mService.setSongListener(nextListener)
            initPlayer()
            // Only sets the initial play icon; checkTime corrects it on later polls.
            if (MusicCache.isPlaying())
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.pause_yellow)
            else
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.music_play)
            // An empty service playlist means a fresh fetch for MusicCache.album, whose result
            // arrives in showSongs; otherwise the existing playlist is shown right away.
            if (mService.playlist.isEmpty())
                presenter.getSongList(MusicCache.album!!)
            else
                showSongs(mService.playlist)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun showSongs(list: List<Song>?) {
        // An empty result resets the album from the intent extras and requests the list again
        // instead of continuing.
        if (list!!.isEmpty()) {
            MusicCache.setAlbum(Album(intent.getStringExtra("albumId")!!.toLong(), null, null,
                    intent.getStringExtra("albumType")!!.toInt(), 0, null, false))
            presenter.getSongList(MusicCache.album!!)
            return
        } else {
            // If the current song is not in the new list, playback state moves to the first song.
            // Otherwise currentIndex points at the current song, or 0 when there is none.
            if ((MusicCache.song != null) && list.none { it.id == MusicCache.song!!.id }) {
                songList = list
                currentIndex = 0
                MusicCache.setSong(list[currentIndex])
            } else {
                songList = list
                currentIndex = list.indexOfFirst { it.id == MusicCache.song?.id}.coerceAtLeast(0)
            }
        }
        val s = mService
        // Seeds the service playlist only if it has none, so an existing queue is not replaced at
        // this step.
        if (s.playlist.isEmpty())
            s.playlist = songList
        findViewById<SeekBar>(R.id.seekbar).isEnabled = true
        // Auto-start happens only when nothing is playing. With no current song, a random index in
        // 0 until size is picked, e.g. 0 to 9 for ten songs, and played. With a current song, the
        // service resumes or restarts it.
        if (!MusicCache.isPlaying()) {//当前未播放音频才自动添加
            if (MusicCache.song == null){
                currentIndex = Random.nextInt(0,songList.size)
                MusicCache.setSong(songList[currentIndex])
                initView()
                mService.playlist = list
                mService.playSong(MusicCache.song!!)
            } else {
                mService.playlist = songList
                if (mService.isPlaying()){
                    mService.resumePlayback()
                } else {
                    mService.playSong(MusicCache.song!!)
                }
            }

            findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.pause_yellow)
            animator.start()
        }
        // Starts the polling loop. The button handlers below are assigned on every showSongs call,
        // and each assignment replaces the previous listener.
        handler.post(checkTime)
        findViewById<TextView>(R.id.center_tv).text = MusicCache.song!!.name
        findViewById<ImageView>(R.id.play).onClick {
            CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_PlayPause_Click")
            // MusicCache.isPlaying chooses pause or play. When playing, mService.isPlaying then
            // chooses between resuming and starting songList[currentIndex] from the beginning.
            if (MusicCache.isPlaying()) {//如果播放就暂停
                mService.stopPlayback()
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.music_play)
                if (animator.isStarted)
                    animator.pause()
            } else {//播放
                if (mService.isPlaying()){
                    mService.resumePlayback()
                } else {
                    mService.playSong(songList[currentIndex])//点击play 开始播放音频
                }
                findViewById<ImageView>(R.id.play).setImageResource(R.mipmap.pause_yellow)
                if (animator.isPaused)
                    animator.resume()
                else
                    animator.start()
            }
        }
        // Wraps backwards: index 0 in a five-song list becomes -1 and then 4. Removing and
        // re-posting checkTime leaves exactly one pending poll, which runs promptly for the new
        // song.
        findViewById<ImageView>(R.id.last).onClick {
            currentIndex--
            if (currentIndex < 0)
                currentIndex += songList.size
            CommonUtils.recordEventWithData(activityContext,"Song_SongPlayPage_LastSong_Click",
                    mapOf("id" to songList[currentIndex].id.toString()))
            handler.removeCallbacks(checkTime)
            mService.playSong(songList[currentIndex])
            handler.post(checkTime)
            initView()
        }
        // The event records the id of the song being left, since it is logged before the
        // increment. Index 4 of 5 becomes 5 % 5 = 0.
        findViewById<ImageView>(R.id.next).onClick {
            CommonUtils.recordEventWithData(activityContext,"Song_SongPlayPage_NextSong_Click",
                    mapOf("id" to songList[currentIndex].id.toString()))
            currentIndex++
            currentIndex %= songList.size
            handler.removeCallbacks(checkTime)
            mService.playSong(songList[currentIndex])
            handler.post(checkTime)
            initView()
        }
        findViewById<ImageView>(R.id.favourite).onClick {
            CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_Collection_Click")
            // Disabled until onCollectChanged re-enables it, so repeated taps cannot send
            // overlapping requests.
            findViewById<ImageView>(R.id.favourite).isEnabled = false
            val song = songList[currentIndex]
            // The local collect flag and the icon change before the presenter call returns. The
            // updated song is then written back to MusicCache so other readers see the new flag.
            if (song.collect) {
                song.collect = false
                presenter.unFavouriteMusic(song)
                findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.favourite_false)
                showToast("取消收藏成功")
            } else {
                song.collect = true
                presenter.favouriteMusic(song)
                findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.favourite_true)
                showShareDialog()
            }
            MusicCache.setSong(songList[currentIndex])
        }


        findViewById<ImageView>(R.id.more).onClick {
            CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_More_Click")
            showMoreDialog()
        }
    }

    /**
     * Stops polling, detaches the song listener only if binding ever completed, then unbinds.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(checkTime)
        if (::mService.isInitialized)
            mService.clearSongListener()
        unbindService(connection)
    }

    /**
     * Stops polling and rotation while the screen is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(checkTime)
        if (animator.isStarted)
            animator.pause()
    }

    override fun onResume() {
        super.onResume()
        showLoadSuccess()
        // Polling restarts only after songList has been loaded, because checkTime reads mService
        // and MusicCache.song.
        if (songList.isNotEmpty())
            handler.post(checkTime)
        if (MusicCache.isPlaying()) {
            if (animator.isPaused)
                animator.resume()
            else if (!animator.isStarted)
                animator.start()
        }
    }

    /**
     * EventBus delivers this on the main thread; it replaces the list and realigns currentIndex by
     * the current song's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshList(data : MutableList<Song>){
        songList = data
        currentIndex = songList.indexOfFirst { it.id == MusicCache.song?.id}
        initView()
    }

    override fun getLayoutId(): Int  = R.layout.activity_music_player


    /**
     * 共享
     */
    fun share(media: SHARE_MEDIA) {
        // The link is built from Config.actUrl and the song id, the title from the song name, and
        // the image from the cover URL or the music_error resource; all of it goes to
        // MyUtils.shareWebPage with the chosen SHARE_MEDIA target.
        val webUrl = Config.actUrl + "audio?id=${MusicCache.song!!.id}"
        val title = "图图英语儿歌-<${MusicCache.song!!.name}>"
        val image = if (MusicCache.song!!.imgUrl.isNullOrEmpty()){
            UMImage(this, R.mipmap.music_error)
        }else {
            UMImage(this,MusicCache.song!!.imgUrl)
        }
        val desc = "快来和我一起听儿歌故事，轻松做英语启蒙。"
        MyUtils.shareWebPage(this, webUrl,
                title, image, desc, media)
    }



    /**
     *选择定时播放
     */
    fun showCountDownDialog(){
        //选择定时播放
        val mCountDownDialog = BottomSheetDialog(activityContext)
        // A bottom sheet with four timer rows. Row i maps to service timerMode i + 1, and
        // timerMode 0 means no row is highlighted.
        val view = mCountDownDialog.layoutInflater
                .inflate(R.layout.music_player_choose_countdown_dialog, null)

        val tv = listOf(view.findViewById<TextView>(R.id.choose_tv_1)
                ,view.findViewById<TextView>(R.id.choose_tv_2)
                ,view.findViewById<TextView>(R.id.choose_tv_3)
                ,view.findViewById<TextView>(R.id.choose_tv_4))

        val iv = listOf(view.findViewById<ImageView>(R.id.choose_iv_1)
                ,view.findViewById<ImageView>(R.id.choose_iv_2)
                ,view.findViewById<ImageView>(R.id.choose_iv_3)
                ,view.findViewById<ImageView>(R.id.choose_iv_4))

        view.findViewById<View>(R.id.cancel).onClick {
            mCountDownDialog.dismiss()
        }
        // timerMode n highlights row n - 1, e.g. mode 2 marks the second row.
        if (mService.timerMode > 0){
            tv[mService.timerMode-1].textColor = ContextCompat.getColor(activityContext,R.color.colorPrimary)
            iv[mService.timerMode-1].visibility = View.VISIBLE
        }
        listOf(view.findViewById<RelativeLayout>(R.id.choose_one)
                ,view.findViewById<RelativeLayout>(R.id.choose_two)
                ,view.findViewById<RelativeLayout>(R.id.choose_three)
                ,view.findViewById<RelativeLayout>(R.id.choose_four)).forEachIndexed { index, relativeLayout ->
            relativeLayout.onClick {
                // Starts the chosen timer in the service, then moves the highlight to this row
                // before closing.
                mService.startTimer(index + 1)
                iv.forEach {it.visibility = View.GONE }
                iv[index].visibility = View.VISIBLE
                tv.forEach { it.textColor = ContextCompat.getColor(activityContext,R.color.text_content) }
                tv[index].textColor = ContextCompat.getColor(activityContext,R.color.colorPrimary)
                mCountDownDialog.dismiss()
            }
        }
        mCountDownDialog.setContentView(view)

        // design_bottom_sheet is the Material bottom-sheet container; making it transparent lets
        // the layout's own background show, and the sheet cannot be swiped away.
        val mBehavior = BottomSheetBehavior.from(mCountDownDialog.window!!.findViewById<View>(R.id.design_bottom_sheet))
        mCountDownDialog.window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)
        mBehavior.setHideable(false)
        // Any dismissal, including after picking a timer, reopens the more dialog.
        mCountDownDialog.setOnDismissListener {
            showMoreDialog()
        }
        mCountDownDialog.show()

    }

    /**
     * 底部分享 dialog
     */
    private fun showMoreDialog(){
        val mMoreDialog = BottomSheetDialog(activityContext)
        val view = mMoreDialog.layoutInflater
                .inflate(R.layout.music_player_bottom_dialog, null)
        val typeIv = view.findViewById<ImageView>(R.id.type_iv)
        val typeTv = view.findViewById<TextView>(R.id.type_tv)
        val countdownButton = view.findViewById<ImageView>(R.id.countdown_button)
        val countdownTv = view.findViewById<TextView>(R.id.countdown_tv)
        // Labels follow the same rule as initPlayer: playMode 0 is list play and anything else is
        // single-song loop.
        if (mService.playMode == 0){
            typeIv.setImageResource(R.mipmap.circle)
            typeTv.text = "列表播放"
        } else {
            typeIv.setImageResource(R.mipmap.single_circle)
            typeTv.text = "单曲循环"
        }
        // timerRemaining 0 means no timer; otherwise the remaining time is shown, e.g. 90000 ms as
        // "1:30", and the button is marked selected.
        if (mService.timerRemaining == 0L){
            countdownTv.text = ""
            if (countdownButton.isSelected){
                countdownButton.isSelected = false
            }
        } else {
            countdownTv.text = formatTime(mService.timerRemaining)
            if (!countdownButton.isSelected){
                countdownButton.isSelected = true
            }
        }

        // Keeps the countdown label live while the sheet is open; the listener is cleared on
        // dismiss so the service stops updating these views.
        mService.setTimerListener { total ->
            if (total <= 0){
                if (countdownButton.isSelected)
                    countdownButton.isSelected = false
                countdownTv.text = ""
            }else {
                countdownTv.text = formatTime(total)
                if (!countdownButton.isSelected)
                    countdownButton.isSelected = true
            }
        }

        //切换播放模式列表还是单曲
        view.findViewById<View>(R.id.change_play_type).onClick {
            // Toggles between the two modes 0 and 1, then closes the sheet.
            if (mService.playMode == 0){
                mService.playMode = 1 // 单曲
                typeIv.setImageResource(R.mipmap.single_circle)
                typeTv.text = "单曲循环"
            } else {
                mService.playMode = 0
                typeIv.setImageResource(R.mipmap.circle)
                typeTv.text = "列表播放"
            }
            mMoreDialog.dismiss()

        }
        view.findViewById<View>(R.id.countdown).onClick {
            showCountDownDialog()
            mMoreDialog.dismiss()
        }
        // When not selected, this opens the timer chooser; when selected, it cancels the running
        // timer and clears the label.
        countdownButton.onClick {
            if (!it!!.isSelected){
                showCountDownDialog()
                mMoreDialog.dismiss()
            }else {
                mService.cancelTimer()
                it.isSelected = false
                countdownTv.text = ""
            }
        }

        // Each share row sends the current song to one SHARE_MEDIA target and closes the sheet.
        view.findViewById<TextView>(R.id.tv_wx).onClick {
            share(SHARE_MEDIA.WEIXIN)
            mMoreDialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_circle).onClick {
            share(SHARE_MEDIA.WEIXIN_CIRCLE)
            mMoreDialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_qq).onClick {
            share(SHARE_MEDIA.QQ)
            mMoreDialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_z).onClick {
            share(SHARE_MEDIA.QZONE)
            mMoreDialog.dismiss()
        }

        view.findViewById<View>(R.id.cancel).onClick {
            mMoreDialog.dismiss()
        }
        mMoreDialog.setContentView(view)

        val mBehavior = BottomSheetBehavior.from(mMoreDialog.window!!.findViewById<View>(R.id.design_bottom_sheet))
        mMoreDialog.window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)
        mBehavior.setHideable(false)

        // Runs on every dismissal path, including the ones that open the countdown dialog.
        mMoreDialog.setOnDismissListener {
            mService.clearTimerListener()
        }

        mMoreDialog.show()
    }

    private fun showShareDialog(){
        CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_CollectionPopup_View")
        // Declared before the click handlers so they can dismiss the dialog that mBuilder.show()
        // returns later.
        var dialog : AlertDialog? = null
        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(activityContext, R.style.dialog)
        val mView = layoutInflater.inflate(R.layout.dialog_collect_success, null)
        // Both buttons only log their event and dismiss the dialog.
        mView.findViewById<LinearLayout>(R.id.collect1).onClick {
            CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_CollectionPopupPracticeNow_Click")
            dialog?.dismiss()
        }
        mView.findViewById<LinearLayout>(R.id.collect2).onClick {
            CommonUtils.recordEvent(activityContext,"Song_SongPlayPage_CollectionPopupClose_Click")
            dialog?.dismiss()
        }
        mBuilder.setView(mView)
        dialog = mBuilder.show()
    }
}
