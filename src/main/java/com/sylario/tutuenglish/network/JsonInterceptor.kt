/*
 * OkHttp interceptor that copies each request, adds headers to the copy and passes it on down the
 * chain. The headers are a JSON content type, the stored token, a device description, the app
 * version name and code, and a channel key.
 */
package com.sylario.tutuenglish.network

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.sylario.tutuenglish.base.MyUtils
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.util.app.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

class JsonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Logs only whether a token is stored, never its value.
        Log.d("token", if (SPUtils.getToken().isNullOrEmpty()) "empty" else "present")
        return chain.proceed(
                chain.request().newBuilder().apply {
                    // addHeader appends, so any header of the same name already on the request is
                    // kept too.
                    addHeader(
                            "Content-Type",
                            "application/json;charset=UTF-8")
                    addHeader("token", SPUtils.getToken())
                    // Formed as android-<brand>-<model>-<release>.
                    addHeader("deviceType","android-${SystemUtil.getBrand()}-" +
                            "${SystemUtil.getModel()}-${SystemUtil.getVersionRelease()}")

                    addHeader("versionName", AppUtils.getAppVersionName())
                    addHeader("versionCode", AppUtils.getAppVersionCode().toString())

                    addHeader("channelKey",MyUtils.getChannel())
                }.build()
             )
    }
}
