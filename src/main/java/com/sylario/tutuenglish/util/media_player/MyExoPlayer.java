/*
 * Plays one audio URL or a list of URLs on a fresh ExoPlayer per request, and reports the end of
 * playback to a completion callback or a forwarded event listener. Every play method keeps the
 * same order: end the previous request by firing its stored listener with STATE_ENDED, stop and
 * release the old player, check the URL or URLs, build progressive sources over
 * TuTuApplication.audioCacheFactory, then create and prepare a new player and, when a callback or
 * listener is given, attach a wrapper. The player and eventListener fields are the shared state,
 * and eventListener holds the wrapper for the current request only. Playback errors are reported
 * as endings.
 */
package com.sylario.tutuenglish.util.media_player;

import android.net.Uri;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sylario.tutuenglish.TuTuApplication;
import com.sylario.tutuenglish.util.app.CommonUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * ExoPlayer 播放器帮助类
 * 提供播放一个和多个音频文件的统一处理，和回调执行处理
 */
public class MyExoPlayer {

    /** 播放器实例 */
    private ExoPlayer player;

    /** 播放完成回调接口 */
    public interface OnPlayCompleteListener {

        /** 播放完成回调方法 */
        void onComplete();

    }

    /** 播放完成事件监听 */
    public Player.EventListener eventListener;

    //region 播放一个音频文件

    /**
     * 播放一个音频文件
     */
    public void playUrl(String playUrl) {

        // 通知上一个监听器播放已结束
        Player.EventListener previousListener = eventListener;
        // Ending the previous request here means a caller waiting on an earlier callback or
        // listener is told it finished, even though it was cut off; playUrl attaches no listener
        // of its own, so the field stays null afterwards.
        if (previousListener != null) {
            // The field is cleared before the notification, so if the old callback starts new
            // playback from inside onComplete, that nested call finds no listener left to end
            // again.
            eventListener = null;
            previousListener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }

        // The old player is released before a new one is built, so this helper keeps only one live
        // player at a time.
        if (player != null) {
            player.stop();
            player.release();
        }

        // On a null or empty URL the method shows a toast and returns with no new player prepared.
        if (StringUtils.isEmpty(playUrl)) {
            ToastUtils.showShort("音频资源存在未知错误");
            return;
        }

        // The URL is encoded by CommonUtils before parsing, and loading goes through the
        // application's audio cache data source factory.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory).createMediaSource(Uri.parse(CommonUtils.instance.encodeUrlPath(playUrl)));
        // A fresh player comes from the factory each time, and the factory has already called
        // setPlayWhenReady(true) on it.
        player = ExoMediaPlayerFactory.getInstance().createPlayer(TuTuApplication.appContext);
        // Preparing starts loading, and because play-when-ready is already set, audio starts as
        // soon as enough is buffered.
        player.prepare(mediaSource);
    }

    /**
     * 播放一个音频文件带回调的接口
     * 结束播放后，会执行接口回调，执行后续业务处理
     */
    public void playUrlWithCallback(String playUrl, final OnPlayCompleteListener callback) {

        // 通知上一个监听器播放已结束
        Player.EventListener previousListener = eventListener;
        if (previousListener != null) {
            eventListener = null;
            previousListener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }

        if (player != null) {
            player.stop();
            player.release();
        }

        if (StringUtils.isEmpty(playUrl)) {
            ToastUtils.showShort("音频资源存在未知错误");
            // The callback still runs on an empty URL, so a caller waiting for completion is not
            // left waiting.
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory).createMediaSource(Uri.parse(CommonUtils.instance.encodeUrlPath(playUrl)));
        player = ExoMediaPlayerFactory.getInstance().createPlayer(TuTuApplication.appContext);
        player.prepare(mediaSource);
        // With a null callback the audio still plays, but no wrapper is attached and the end is
        // not reported.
        if (callback != null) {

            // The wrapper reacts only to STATE_ENDED and to errors and ignores every other event;
            // it detaches itself and clears the field before calling onComplete, so a new play
            // call made from onComplete starts with no stale listener.
            eventListener = new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // STATE_ENDED comes from the player when the source has played through, and it
                    // is also the state sent by hand when a later play call replaces this one, so
                    // onComplete runs in both cases.
                    if (playbackState == Player.STATE_ENDED) {
                        player.removeListener(eventListener);
                        eventListener = null;
                        callback.onComplete();
                    }

                }

                @Override
                public void onRepeatModeChanged(int r) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean b) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

                }

                // A playback error is handled like a normal end: the exception is dropped and the
                // callback runs the same way.
                @Override
                public void onPlayerError(ExoPlaybackException ex) {
                    player.removeListener(eventListener);
                    eventListener = null;
                    callback.onComplete();
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) {
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int r) {}

            };

            player.addListener(eventListener);
        }

    }

    /**
     * 播放一个音频文件带监听的接口
     * 播放状态变化时，会回调监听器，执行后续业务处理
     */
    public void playUrlWithListener(String playUrl, final Player.EventListener listener) {

        // 通知上一个监听器播放已结束
        Player.EventListener previousListener = eventListener;
        if (previousListener != null) {
            eventListener = null;
            previousListener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }

        if (player != null) {
            player.stop();
            player.release();
        }

        if (StringUtils.isEmpty(playUrl)) {
            ToastUtils.showShort("音频资源存在未知错误");
            if (listener != null) {
                // The caller's listener gets a synthetic STATE_ENDED with playWhenReady true, the
                // same signal a real end produces.
                listener.onPlayerStateChanged(true,Player.STATE_ENDED);
            }
            return;
        }

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory).createMediaSource(Uri.parse(CommonUtils.instance.encodeUrlPath(playUrl)));
        player = ExoMediaPlayerFactory.getInstance().createPlayer(TuTuApplication.appContext);
        player.prepare(mediaSource);
        if (listener != null) {

            // Unlike the callback wrapper, this one forwards every playback state change, not only
            // the end, so the caller also sees buffering and ready states; all other event types
            // are swallowed.
            eventListener = new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean b) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // On STATE_ENDED the wrapper detaches before forwarding, so the listener's
                    // reaction runs with this request already cleared.
                    if (playbackState == Player.STATE_ENDED) {
                        player.removeListener(this);
                        eventListener = null;
                    }
                    listener.onPlayerStateChanged(playWhenReady,playbackState);

                }

                @Override
                public void onRepeatModeChanged(int r) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean b) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException ex) {
                    // An error reaches the caller as STATE_ENDED with playWhenReady true, the same
                    // as a normal finish.
                    player.removeListener(eventListener);
                    eventListener = null;
                    listener.onPlayerStateChanged(true,Player.STATE_ENDED);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) {
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int r) {}

            };

            player.addListener(eventListener);
        }

    }
    //endregion

    //region 播放一个播放list

    /**
     * 播放一个播放list
     */
    public void playPlaylist(String[] playUrls, final OnPlayCompleteListener callback) {

        // 通知上一个监听器播放已结束
        Player.EventListener previousListener = eventListener;
        if (previousListener != null) {
            eventListener = null;
            previousListener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }

        if (player != null) {
            player.stop();
            player.release();
        }

        // The sources are concatenated in array order and play back to back as one timeline, so
        // STATE_ENDED arrives once, after the last item.
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        for (String url : playUrls) {

            // Each item is checked and one bad entry aborts the whole list: with ["a", "", "c"],
            // the source for "a" is built, the empty second entry shows the toast, fires the
            // callback once and returns before any player is created, and "c" is never read.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.showShort("音频资源存在未知错误");
                if (callback != null) {
                    callback.onComplete();
                }
                return;
            }

            concatenatingMediaSource.addMediaSource(new ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory).createMediaSource(Uri.parse(CommonUtils.instance.encodeUrlPath(url))));
        }

        // An empty array skips the loop, so a player is still created and prepared over an empty
        // concatenation.
        player = ExoMediaPlayerFactory.getInstance().createPlayer(TuTuApplication.appContext);
        player.prepare(concatenatingMediaSource);
        if (callback != null) {

            // This is the same end-or-error wrapper as in the single-URL callback method, here
            // covering the whole concatenated list.
            eventListener = new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == Player.STATE_ENDED) {
                        player.removeListener(eventListener);
                        eventListener = null;
                        callback.onComplete();
                    }

                }

                @Override
                public void onRepeatModeChanged(int r) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean b) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException ex) {
                    player.removeListener(eventListener);
                    eventListener = null;
                    callback.onComplete();
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) {
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int r) {}

            };

            player.addListener(eventListener);
        }

    }

    /**
     * 播放一个播放list
     */
    public void playPlaylistWithListener(String[] playUrls, final Player.EventListener listener) {

        // 通知上一个监听器播放已结束
        Player.EventListener previousListener = eventListener;
        if (previousListener != null) {
            eventListener = null;
            previousListener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }

        if (player != null) {
            player.stop();
            player.release();
        }

        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        for (String url : playUrls) {

            if (StringUtils.isEmpty(url)) {
                ToastUtils.showShort("音频资源存在未知错误");
                if (listener != null) {
                    // The abort signal here carries playWhenReady false, while an error during
                    // playback is forwarded with true.
                    listener.onPlayerStateChanged(false,Player.STATE_ENDED);
                }
                return;
            }

            concatenatingMediaSource.addMediaSource(new ProgressiveMediaSource.Factory(TuTuApplication.audioCacheFactory).createMediaSource(Uri.parse(CommonUtils.instance.encodeUrlPath(url))));
        }

        player = ExoMediaPlayerFactory.getInstance().createPlayer(TuTuApplication.appContext);
        player.prepare(concatenatingMediaSource);
        if (listener != null) {

            // Forwards every state change for the whole list and detaches on the single
            // STATE_ENDED that follows the last item.
            eventListener = new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean b) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == Player.STATE_ENDED) {
                        player.removeListener(this);
                        eventListener = null;
                    }

                    listener.onPlayerStateChanged(playWhenReady,playbackState);

                }

                @Override
                public void onRepeatModeChanged(int r) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean b) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException ex) {
                    player.removeListener(eventListener);
                    eventListener = null;
                    listener.onPlayerStateChanged(true,Player.STATE_ENDED);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) {
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int r) {}

            };

            player.addListener(eventListener);
        }

    }
    //endregion

    /** 播放器资源释放 */
    public void release() {

        // Releasing clears both fields without notifying the stored listener, so a pending
        // callback or listener from the current request never fires.
        if (player != null){
            player.release();
            player = null;
            eventListener = null;
        }

    }

    /** 暂停播放 */
    public void pause(){

        if (player != null){
            // Pause and resume only toggle play-when-ready on the current player, keeping its
            // position and attached listener; both do nothing after release().
            player.setPlayWhenReady(false);
        }

    }

    /** 恢复播放 */
    public void resume(){

        if (player != null){
            player.setPlayWhenReady(true);
        }

    }

    /**
     * 设置静音播放
     */
    public void setMuted(Boolean muted){

        if (null != player){
            // The flag is passed to ExoPlayer.stop(boolean), which stops playback and, when the
            // flag is true, also resets the player's media and position.
            player.stop(muted);
        }

    }

}
