package com.sylario.tutuenglish.util.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.view.mine.login.LoginActivity
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * App-wide helpers: event records, the login screen, network state and text formats. Callers
 * reach it directly or through `instance`.
 */
object CommonUtils {

    @JvmField
    val instance = this

    fun recordEvent(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }

    fun recordEventWithData(context: Context, eventId: String, map: Map<String, String>) {
        MobclickAgent.onEvent(context, eventId, map)
    }

    fun recordEventWithLabel(label: String, context: Context) {
        MobclickAgent.onEvent(context, label)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Forgets the signed-in user, closes every screen and opens the login screen. */
    fun logout(context: Context) {
        SPUtils.clearToken()
        SPUtils.clearTutuId()
        SPUtils.clearUserInfo()
        ActivityManager.finishAll()
        navigateToLogin(context)
    }

    fun navigateToLogin(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Percent-encodes each path segment (spaces, Chinese names) so the URL can be fetched. */
    fun encodeUrlPath(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val uri = Uri.parse(url)
        val path = uri.pathSegments.joinToString("/", prefix = "/") { Uri.encode(it) }
        return uri.buildUpon().encodedPath(path).build().toString()
    }

    /** "1990" (cents) gives "19.9". */
    fun formatCentsToYuan(cents: String): String =
        BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString()

    /** Whole years from the birthday to today; 0 without a birthday. */
    fun calculateAge(date: Date?): Int {
        if (date == null) return 0
        val birth = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--
        return maxOf(age, 0)
    }

    /** Asks WeChat to let the app send the user one reminder (a one-time subscribe message). */
    fun requestSubscribeMessage(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, Config.Pay.appId)
        api.sendReq(SubscribeMessage.Req().apply {
            scene = 1
            templateID = context.getString(R.string.wechat_subscribe_template_id)
        })
    }
}
