/*
 * Lazily created singleton that builds one Retrofit instance and hands out RetrofitService proxies
 * from it. Its OkHttp client runs a logging interceptor, then JsonInterceptor. It uses a 10-second
 * connect timeout and 20-second read and write timeouts. Retrofit takes its base URL from Config
 * and uses a custom Gson converter and an RxJava2 call adapter.
 */
package com.sylario.tutuenglish.network

import com.sylario.tutuenglish.Config
import com.orhanobut.logger.Logger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitHelper private constructor() {

    /**
     * A Kotlin object is initialized on first access, so the helper, its client and its Retrofit
     * are built on the first getInstance() call.
     */
    private object sinalInstance{
        val instance = RetrofitHelper()
    }
    companion object {
        fun getInstance() : RetrofitHelper {
            return sinalInstance.instance
        }
    }

    private val  retrofit: Retrofit

    /**
     * Sends every logging-interceptor message to Logger.d with a fixed prefix.
     */
    private object RequestLogger : HttpLoggingInterceptor.Logger{
        override fun log(message: String) {
            Logger.d("请求返回 :  $message")
        }
    }

    /**
     * Each call creates a new proxy, but all proxies share the one Retrofit and OkHttp client.
     */
    fun createService(): RetrofitService = retrofit.create(RetrofitService::class.java)
    init {
        val logInterceptor =  HttpLoggingInterceptor(RequestLogger)
        val jsonInterceptor = JsonInterceptor()
        // BASIC level passes only request lines and response codes to Logger.d.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        val okHttpClient = OkHttpClient.Builder().run{
            // Added first, so it logs each request before JsonInterceptor adds its headers.
            addInterceptor(logInterceptor)
            addInterceptor(jsonInterceptor)
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(20,TimeUnit.SECONDS)
            writeTimeout(20,TimeUnit.SECONDS)
            build()
        }
        OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
        retrofit = Retrofit.Builder().run {
            baseUrl(Config.getNewUrl())
            client(okHttpClient)
            addConverterFactory(MyGsonConverterFactory.createWithDefaultGson())
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            build()
        }
    }
}
