/*
 * Hands out one shared factory and builds a new ExoPlayer on each call, already set to start
 * playing once prepared; the factory keeps no reference, so the caller owns and releases the
 * player.
 */
package com.sylario.tutuenglish.util.media_player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * ExoPlayer提供工厂实例化封装
 */

public class ExoMediaPlayerFactory {

    /**
     * 获取单例实例
     */
    public static ExoMediaPlayerFactory getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * 单例持有者
     */
    private static class SingletonInstance {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM creates the
         * instance lazily and only once.
         */
        private static final ExoMediaPlayerFactory instance = new ExoMediaPlayerFactory();
    }

    /**
     * 私有化构造器，统一处理
     */
    private ExoMediaPlayerFactory() {
    }

    /**
     * 获取ExoMediaPlayer播放器实例
     */
    public ExoPlayer createPlayer(Context context) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.setPlayWhenReady(true);
        return player;
    }

}
