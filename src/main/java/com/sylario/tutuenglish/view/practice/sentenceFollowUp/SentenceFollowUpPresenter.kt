/*
 * Looks up an English word in a remote dictionary, shows its meaning in a caller's TextView and
 * can ask the view to play the pronunciation. The input is lowercased and stripped of punctuation,
 * then sent in a GET request whose URL carries a timestamp and an MD5 signature. The reply is
 * parsed on OkHttp's background thread, the chosen audio link is stored in audioUrl, and TextView
 * and view updates are posted to the main looper. It also uploads a speaking-record count through
 * the shared service.
 */
package com.sylario.tutuenglish.view.practice.sentenceFollowUp

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.practice.Translation
import com.sylario.tutuenglish.util.app.CommonUtils
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.Locale
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * describe: 句子跟读  presenter
 */
class SentenceFollowUpPresenter : BasePresenter<SentenceFollowUpContract.View>() {

    /**
     * Last audio link picked by fetchTranslation; it is written from the network thread and may be
     * empty when the reply has no audio.
     */
    var audioUrl: String = ""
    /**
     * Sends status under the key "times"; the success result is ignored.
     */
    fun loadSpeakingRecs(status: Int) {
        val map = LinkedHashMap<String, Int>()
        map["times"] = status
        httpRequest(service.uploadSpeakingRecords(map), onSuccess = { data ->

        })
    }

    /**
     *  查询词义，结果显示在 tv 上，isPlayMp3 为 true 时播放读音
     */
    fun fetchTranslation(text: String, tv: TextView?, isPlayMp3: Boolean) {
        val params = mutableMapOf<String, String>()
        // 去除标点符号
        val input1: String = text.trim().lowercase(Locale.getDefault())
        // Only the listed marks are removed and inner spaces stay, so "  Hello, World! " becomes
        // "hello world", which is later encoded as hello%20world.
        val input = input1.replace(",", "").replace(".", "").replace("\"", "").replace("!", "")
            .replace("?", "").replace(":", "").replace(";", "")
            .replace("…", "")
        params["type"] = "1"
        params["words"] = input
        params["videoReadId"] = "1"
        // The same timestamp feeds both the URL parameter and the signature, so the two agree.
        val timestamp: Long = System.currentTimeMillis()

        //签名 url
        val request = Request.Builder()
            .url(
                Config.dictUrl + "dictionary/word/query/web" +
                        "?client=6" +
                        "&key=YOUR_APP_KEY" +
                        "&timestamp=${timestamp}" +
                        "&word=${URLEncoder.encode(input, "UTF-8").replace("+", "%20")}" +
                        "&signature=${EncryptUtils.encryptMD5ToString("/dictionary/word/query/web" + "6" + "YOUR_APP_KEY" + "${timestamp}" + input + "YOUR_SIGNING_SECRET").lowercase(Locale.getDefault())}"
            )
            .build()

        //new call
        val mOkHttpClient = OkHttpClient.Builder().run {
            val httpCacheDirectory = File(TuTuApplication.getInstance().cacheDir, "http")
            //设置Http 缓存 使用 10M 缓存
            val size: Long = 10 * 1024 * 1024
            // Responses are cached in the "http" folder under the app cache dir, up to 10 * 1024 *
            // 1024 = 10485760 bytes.
            this.cache(Cache(httpCacheDirectory, size))
            build()
        }
        val call = mOkHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp calls back off the main thread, so the TextView is changed through a
                // main-looper Handler.
                Handler(Looper.getMainLooper()).post { tv?.text = "暂无释义" }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body() ?: return
                val source = responseBody.source() ?: return
                val json = source.readUtf8() ?: return
                // With no TextView the reply is dropped before parsing, so audioUrl is not
                // updated.
                val textView = tv ?: return
                try {
                    val translation: Translation = GsonUtils.fromJson(json, Translation::class.java)
                    // With no first symbol there is nothing to show, so only a toast appears and
                    // the TextView keeps its text.
                    if (translation.message == null || translation.message!!.baesInfo == null || translation.message!!.baesInfo!!.symbols == null || translation.message!!.baesInfo!!.symbols!!.isEmpty()) {
                        ToastUtils.showShort("暂无释义")
                        return
                    }
                    // Audio comes from the first symbol in the order ph_am_mp3, ph_en_mp3,
                    // ph_tts_mp3, where a null or empty value moves on to the next; am "" and en
                    // "b.mp3" gives "b.mp3".
                    var url =   if (translation.message?.baesInfo?.symbols?.get(0)?.ph_am_mp3 != null) {
                        translation.message?.baesInfo?.symbols?.get(0)?.ph_am_mp3.toString()
                    } else {
                       ""
                    }
                    if (url.isEmpty()) {
                        url = if (translation.message?.baesInfo?.symbols?.get(0)?.ph_en_mp3 != null) {
                            translation.message?.baesInfo?.symbols?.get(0)?.ph_en_mp3.toString()
                        } else {
                            ""
                        }
                    }
                    if (url.isEmpty()) {
                        url = if (translation.message?.baesInfo?.symbols?.get(0)?.ph_tts_mp3 != null) {
                            translation.message?.baesInfo?.symbols?.get(0)?.ph_tts_mp3.toString()
                        } else {
                            ""
                        }
                    }
                    audioUrl = url
                    val translation1 = CommonUtils.formatTranslation(translation)
                    Handler(Looper.getMainLooper()).post {
                        if (translation1.isNotEmpty()) {
                            textView.text = translation1
                            if (isPlayMp3) {
                                // Playback only happens when the formatted meaning is non-empty,
                                // and url may still be empty here.
                                view?.playAudio(url)
                            }
                        } else {
                            textView.text = "暂无释义"
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures end in a toast only and leave the TextView unchanged.
                    ToastUtils.showShort("暂无释义")
                }
            }
        })
    }




}
