package com.sylario.tutuenglish

import android.content.Context
import android.content.SharedPreferences
import com.billy.android.loading.Gloading
import com.blankj.utilcode.util.Utils
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.qiniu.android.storage.UploadManager
import com.sylario.common_library.base.BaseApplication
import com.sylario.tutuenglish.adapter.loading.GlobalAdapter
import com.xs.SingEngine
import java.io.File

/**
 * The application: the one instance, the speech engine, the SMS send-time preferences, the audio
 * cache shared by the players, and the uploader.
 */
class TuTuApplication : BaseApplication() {

    /** The speech-scoring engine the speaking practices share, made on first use. */
    val engine: SingEngine by lazy { SingEngine.newInstance(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = this
        appDensity = resources.displayMetrics.density
        Utils.init(this)
        Gloading.initDefault(GlobalAdapter(this))
        prefs = getSharedPreferences("sms_send_time", MODE_PRIVATE)
        val cache = SimpleCache(File(cacheDir, "audio"), LeastRecentlyUsedCacheEvictor(AUDIO_CACHE_BYTES), ExoDatabaseProvider(this))
        audioCacheFactory = CacheDataSource.Factory().setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSourceFactory(this))
    }

    companion object {
        private const val AUDIO_CACHE_BYTES = 100L * 1024 * 1024

        private lateinit var instance: TuTuApplication

        /** The application context, for code that has none at hand. */
        lateinit var appContext: Context

        /** The density the application started with. */
        var appDensity = -1f

        /** When an SMS code was last sent, by mobile number (ms). */
        lateinit var prefs: SharedPreferences

        /** Media sources read through the on-disk audio cache. */
        lateinit var audioCacheFactory: DataSource.Factory

        private val uploader by lazy { UploadManager() }

        @JvmStatic
        fun getInstance(): TuTuApplication = instance

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getUploadManager(): UploadManager = uploader
    }
}
