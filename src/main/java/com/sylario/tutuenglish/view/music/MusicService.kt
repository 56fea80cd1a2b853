/*
 * Bound and started service that plays songs with ExoPlayer and keeps a foreground notification
 * showing cover art. It pauses on audio focus loss, when the sleep timer runs out, or on a
 * MusicServiceEvent. Clients bind through MusicBinder, assign playlist before calling playSong,
 * and may register song and timer callbacks. The current song and album are stored in MusicCache,
 * whose playing flag is kept in step with player.playWhenReady, and each state change posts the
 * current song and album on EventBus so screens can refresh. When a track ends, the player
 * listener picks the next index by playMode and calls playSong again, which rebuilds the media
 * source and the notification.
 */
package com.sylario.tutuenglish.view.music

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.media_player.ExoMediaPlayerFactory
import com.sylario.tutuenglish.view.music.play.MusicPlayerActivity
import com.sylario.tutuenglish.view.music.song.Song
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.audioManager
import org.jetbrains.anko.startService

class MusicService : Service() {

  private val binder = MusicBinder()
  /**
   * Created in onCreate and released in onDestroy, so no public method may be called outside that
   * span.
   */
  private lateinit var player: ExoPlayer
  private lateinit var playerListener: Player.EventListener
  private lateinit var notificationManager: NotificationManagerCompat
  /**
   * Set by showNotification after startForeground and cleared wherever stopForeground is called,
   * so the next showNotification re-enters the foreground instead of only updating notification 1.
   */
  private var isForeground = false
  private var timerDisposable: Disposable? = null

  private var songListener: ((Song) -> Unit)? = null
  private var timerListener: ((Long) -> Unit)? = null
  /**
   * Milliseconds left on the sleep timer, lowered by 1000 on each tick.
   */
  var timerRemaining: Long = 0L
  var timerMode = 0 // 0: 未选择, 1: 15分钟, 2: 30分钟, 3: 60分钟, 4: 90分钟
  var playMode = 0 // 0：循环播放，1：单曲循环
  /**
   * Found by song id in playSong and resumePlayback; indexOfFirst gives -1 when the id is not in
   * playlist.
   */
  private var currentIndex = 0 // 当前播放
  /**
   * playSong and the end-of-track listener index into this list, so it must already hold the song
   * being played.
   */
  var playlist: List<Song> = emptyList()

  private var hasAudioFocus = false
  /**
   * Gaining focus resumes playback. A transient loss pauses but keeps the listener registered so a
   * later gain can resume. A permanent loss pauses and gives up focus.
   */
  private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
    when (focusChange) {
      //重新获得焦点
      AudioManager.AUDIOFOCUS_GAIN -> {
        resumePlayback()
      }
      //短暂性丢失焦点
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
        stopPlayback(false)
      }
      //短暂性丢失焦点并作降音处理
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
        stopPlayback(false)
      }
      //永久丟失焦点
      AudioManager.AUDIOFOCUS_LOSS -> {
        stopPlayback()
      }
    }
  }

  /**
   * The request goes to the system only while hasAudioFocus is false.
   */
  private fun requestAudioFocus() {
    if (!hasAudioFocus) {
      audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }
  }

  private fun abandonAudioFocus() {
    // Clearing the flag first lets the next requestAudioFocus call reach the system again.
    hasAudioFocus = false
    audioManager.abandonAudioFocus(audioFocusListener)
  }

  inner class MusicBinder : Binder() {
    fun getService(): MusicService = this@MusicService
  }

  override fun onBind(intent: Intent): IBinder {
    return binder
  }

  override fun onCreate() {
    super.onCreate()
    EventBus.getDefault().register(this)
    player = ExoMediaPlayerFactory.getInstance().createPlayer(this)
    playerListener = (object : Player.EventListener {
      override fun onPlayerStateChanged(
        playWhenReady: Boolean,
        playbackState: Int
      ) {
        if (playbackState == Player.STATE_ENDED) { //自动下一首
          when (playMode) {
            0 -> {
              // Loop mode wraps around, for example index 2 in a three-song playlist becomes (2 +
              // 1) % 3 = 0.
              currentIndex = (currentIndex + 1) % playlist.size
              playSong(playlist[currentIndex])
            }
            1 -> {
              // Single-repeat mode replays the same index from the start.
              playSong(playlist[currentIndex])
            }
          }
          // Runs after playSong, so the callback receives the song that has just started.
          songListener?.let { it(playlist[currentIndex]) }
        }
      }
    })
    player.addListener(playerListener)

    notificationManager = NotificationManagerCompat.from(this)
  }

  /**
   * Delivered on the main thread; the event's type is not checked, and playback is paused only if
   * MusicCache says it is playing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun interrupt(data: MusicServiceEvent) {
    if (MusicCache.isPlaying()) {
      stopPlayback()
    }
  }

  /**
   * 播放音乐
   */
  fun playSong(song: Song) {
    CommonUtils.recordEventWithData(
      this@MusicService, "Song_SongPlayPage_PlayCount_Count", mapOf(
        "id" to song.id.toString()
      )
    )
    requestAudioFocus()
    MusicCache.setPlaying(true)
    // Must run before the listener or notification code reads playlist[currentIndex].
    currentIndex = playlist.indexOfFirst { it.id == song.id }
    // stop(true) resets the player and drops the previous source, so prepare starts the new track
    // from the beginning.
    player.stop(true)
    // Streams through the application's audio cache factory; the URL path is encoded before
    // parsing.
    player.prepare(
      ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory)
        .createMediaSource(Uri.parse(CommonUtils.encodeUrlPath(song.musicUrl)))
    )
    player.playWhenReady = true
    MusicCache.setSong(song)
    // Removes the old notification so a stale title is not left showing while a cover image loads.
    notificationManager.cancel(1)
    // Without an image URL, a bundled bitmap is used at once. Otherwise Glide loads the cover
    // asynchronously, and the notification only appears once loading succeeds.
    if (song.imgUrl.isNullOrEmpty()) {
      val bitmap = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(this, R.mipmap.music_error)) //自己创建的bitmap
      showNotification(bitmap, song.name)
    } else {
      Glide.with(this).asBitmap().load(song.imgUrl)
        .into(object : SimpleTarget<Bitmap?>() {
          override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap?>?
          ) {
            showNotification(resource, song.name)
          }
        })
    }

    // Posted right away, before any Glide load completes.
    EventBus.getDefault().post(song)
    EventBus.getDefault().post(MusicCache.album)
  }

  /**
   * 重新播放
   */
  fun resumePlayback() {
    // Requires a non-null MusicCache.song; it resumes from the cached song rather than the
    // previous index.
    currentIndex = playlist.indexOfFirst { it.id == MusicCache.song!!.id }
    requestAudioFocus()
    // Only flips playWhenReady, so the prepared source continues from its current position.
    player.playWhenReady = true
    MusicCache.setPlaying(true)
    // 后台播放通知栏显示
    if (playlist[currentIndex].imgUrl.isNullOrEmpty()) {
      val bitmap = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(this, R.mipmap.music_error)) //自己创建的bitmap
      showNotification(bitmap, playlist[currentIndex].name)
    } else {
      Glide.with(this).asBitmap().load(playlist[currentIndex].imgUrl)
        .into(object : SimpleTarget<Bitmap?>() {
          override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap?>?
          ) {
            showNotification(resource, playlist[currentIndex].name)
          }
        })
    }

    EventBus.getDefault().post(playlist[currentIndex])
    EventBus.getDefault().post(MusicCache.album)
  }

  /**
   * 暂停播放
   */
  fun stopPlayback(shouldAbandon: Boolean = true) {
    // Focus-loss callbacks pass false so they keep the listener for a later AUDIOFOCUS_GAIN.
    if (shouldAbandon) {
      abandonAudioFocus()
    }
    player.playWhenReady = false
    MusicCache.setPlaying(false)
    // Passing true also removes the notification.
    stopForeground(true)
    isForeground = false
    EventBus.getDefault().post(playlist[currentIndex])
    EventBus.getDefault().post(MusicCache.album)
  }

  /**
   * 开始定时器
   */
  fun startTimer(
    mode: Int // 1: 15分钟, 2: 30分钟, 3: 60分钟, 其他: 90分钟
  ) {
    // Only one countdown runs at a time; starting again replaces it.
    timerDisposable?.dispose()
    timerMode = mode
    // For example, mode 2 gives 30 * 60 * 1000 = 1,800,000 ms, which reaches zero after 1,800
    // ticks.
    timerRemaining = when (mode) {
      1 -> 15 * 60 * 1000L
      2 -> 30 * 60 * 1000L
      3 -> 60 * 60 * 1000L
      else -> 90 * 60 * 1000L
    }
    // Emits once per second and handles each tick on the main thread, where the player and
    // listeners are used.
    timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer {
        timerRemaining -= 1000
        timerListener?.let { it(timerRemaining) }
        // All start values are multiples of 1000, so the count hits exactly 0.
        if (timerRemaining == 0L) {
          if (MusicCache.isPlaying()) {
            // Pauses directly instead of calling stopPlayback, so audio focus is kept and the
            // notification can show the timer message.
            player.playWhenReady = false
            MusicCache.setPlaying(false)
            if (playlist[currentIndex].imgUrl.isNullOrEmpty()) {
              val bitmap = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(this@MusicService, R.mipmap.music_error)) //自己创建的bitmap
              notificationManager.notify(
                1,
                createNotification(bitmap, playlist[currentIndex].name, "定时到啦~ 这次收听就这样啦~")
              )
            } else {
              Glide.with(this@MusicService).asBitmap().load(playlist[currentIndex].imgUrl)
                .into(object : SimpleTarget<Bitmap?>() {
                  override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                  ) {
                    notificationManager.notify(
                      1,
                      createNotification(resource, playlist[currentIndex].name, "定时到啦~ 这次收听就这样啦~")
                    )
                  }
                })
            }

            // false keeps the notification visible with the timer-finished text while leaving the
            // foreground.
            stopForeground(false)
            isForeground = false

            EventBus.getDefault().post(playlist[currentIndex])
            EventBus.getDefault().post(MusicCache.album)

            CommonUtils.recordEventWithData(
              this@MusicService,
              "Song_BackstagePlay_Taskbar_View",
              mapOf("type" to "播放完成")
            )
          }
          // timerRemaining is left at 0, and the subscription disposes itself.
          timerMode = 0
          timerDisposable?.dispose()
        }
      })
  }

  /**
   * Clears every piece of timer state so the UI sees no mode and no time left.
   */
  fun cancelTimer() {
    timerDisposable?.dispose()
    timerDisposable = null
    timerRemaining = 0
    timerMode = 0
  }

  /**
   * 播放进度
   */
  fun getCurrentPosition(): Long {
    return player.currentPosition
  }

  fun getDuration(): Long {
    return player.duration
  }

  fun isPlaying(): Boolean = !player.isLoading

  /**
   * 快进
   */
  fun seekTo(progress: Int) {
    // progress is in thousandths of the duration, for example 250 on a 200,000 ms track seeks to
    // 50,000 ms.
    player.seekTo((player.duration * progress.toFloat() / 1000).toLong())
  }

  /**
   * 通知栏播放控制
   */
  private fun createNotification(
    icon: Bitmap?,
    title: String?,
    state: String?
  ): Notification {
    // On Android O and later, the channel is created once and later checks find it already
    // present.
    if (needsNotificationChannel()) {
      createNotificationChannel()
    }

    // This channel id must match the one created in createNotificationChannel.
    val builder = NotificationCompat.Builder(this, packageName + ".music")
    // Tapping the notification opens MusicPlayerActivity.
    builder.setContentIntent(
      PendingIntent.getActivity(
        this, 0, Intent(
          this,
          MusicPlayerActivity::class.java
        ), PendingIntent.FLAG_UPDATE_CURRENT
      )
    )
    builder.setSmallIcon(R.mipmap.ic_launcher)

    // A custom layout shows the cover, the song name and the state text.
    val rv = RemoteViews(packageName, R.layout.music_remote)
    rv.setImageViewBitmap(com.sdd.tutu.R.id.img, icon)
    rv.setTextViewText(com.sdd.tutu.R.id.name, title)
    rv.setTextViewText(com.sdd.tutu.R.id.state, state)
    builder.setCustomContentView(rv)
    builder.priority = NotificationCompat.PRIORITY_HIGH

    return builder.build()
  }

  /**
   * 创建通知通道
   */
  private fun createNotificationChannel() {
    // IMPORTANCE_MIN keeps the channel from making sound or popping up.
    val channel = NotificationChannel(packageName + ".music", "music", NotificationManager.IMPORTANCE_MIN)
    val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(channel)
  }

  private fun needsNotificationChannel(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasNotificationChannel()
  }

  @TargetApi(26)
  private fun hasNotificationChannel(): Boolean {
    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    return notificationManager.getNotificationChannel(packageName + ".music") != null
  }

  private fun showNotification(
    icon: Bitmap?,
    title: String?
  ) {
    // Already in the foreground, so only notification 1 is replaced.
    if (isForeground) {
      notificationManager.notify(1, createNotification(icon, title, "正在播放"))
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Starting the service as well as binding it keeps it alive after clients unbind. On O and
        // later this requires startForeground soon after, which the next step provides.
        startForegroundService(Intent(this, MusicService::class.java))
      } else {
        startService<MusicService>()
      }
      startForeground(1, createNotification(icon, title, "正在播放"))
      isForeground = true
      CommonUtils.recordEventWithData(
        this@MusicService,
        "Song_BackstagePlay_Taskbar_View",
        mapOf("type" to "正在播放")
      )
    }
  }

  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int
  ): Int {
    // Asks the system to recreate the service after it is killed.
    return Service.START_STICKY
  }

  /**
   * The timer is stopped and the listeners are detached before the player is released last.
   */
  override fun onDestroy() {
    timerDisposable?.dispose()
    // 隐藏通知栏
    stopForeground(true)
    EventBus.getDefault().unregister(this)
    // 释放音频焦点
    abandonAudioFocus()
    player.removeListener(playerListener)
    player.release()
    super.onDestroy()
  }

  /**
   * Only one listener is held; a second call replaces the first.
   */
  fun setSongListener(listener: (Song) -> Unit) {
    songListener = listener
  }

  fun setTimerListener(listener: (Long) -> Unit) {
    timerListener = listener
  }

  fun clearSongListener() {
    songListener = null
  }

  fun clearTimerListener() {
    timerListener = null
  }
}
