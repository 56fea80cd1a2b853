package com.sylario.tutuenglish.util.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.data.practice.Translation
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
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

    /** Opens the login screen (named, so the network layer that logs out needs no screen classes). */
    fun navigateToLogin(context: Context) {
        context.startActivity(Intent().setClassName(context, "com.sylario.tutuenglish.view.mine.login.LoginActivity")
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
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--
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

    /**
     * The app's link router. http(s) opens the page in H5Activity; `tutu://courseList?itemId=&type=`,
     * `tutu://courseDetails?courseId=`, `tutu://vacationGift`, `tutu://testHistory?url=` and
     * `tutu://member` open those screens, `tutu://main?tab=N` brings the main screen back on tab N.
     * Other links do nothing. [onDone] runs afterwards. Screens are named, as for the login screen.
     */
    fun navigateToUrl(url: String?, context: Context, onDone: () -> Unit = {}) {
        val uri = Uri.parse(url ?: "")
        val intent = when (uri.scheme) {
            "http", "https" -> screen(context, "course.h5.H5Activity").putExtra("url", url)
            "tutu" -> when (uri.host) {
                "courseList" -> screen(context, "course.courselist.CourseListActivity")
                    .putExtra("itemId", uri.getQueryParameter("itemId"))
                    .putExtra("type", uri.getQueryParameter("type")?.toIntOrNull() ?: 0)
                "courseDetails" -> screen(context, "course.coursedetails.CourseDetailsActivity")
                    .putExtra("partId", uri.getQueryParameter("courseId"))
                "vacationGift" -> screen(context, "course.vacationgift.VacationGiftActivity")
                "testHistory" -> screen(context, "course.testhistory.TestHistoryActivity")
                    .putExtra("url", uri.getQueryParameter("url"))
                "member" -> screen(context, "pay.member.MemberActivity")
                "music" -> screen(context, "music.play.MusicPlayerActivity")
                    .putExtra("albumId", uri.getQueryParameter("albumId"))
                    .putExtra("albumType", uri.getQueryParameter("albumType"))
                "main" -> {
                    // MainActivity selects its tab on this event.
                    EventBus.getDefault().post(BottomTabEvent(uri.getQueryParameter("tab")?.toIntOrNull() ?: 0))
                    screen(context, "main.MainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                else -> null
            }
            else -> null
        }
        intent?.let { context.startActivity(it) }
        onDone()
    }

    private fun screen(context: Context, name: String): Intent =
        Intent().setClassName(context, "com.sylario.tutuenglish.view.$name")

    private val chineseChars = Regex("[\\u3000-\\u303f\\u4e00-\\u9fff\\uff00-\\uffef]")

    /** Drops Chinese characters and full-width punctuation: "a bike 自行车" gives "a bike ". */
    fun removeChineseChars(text: String?): String = text?.replace(chineseChars, "") ?: ""

    /** Drops punctuation, keeping the "/" that splits a sentence into its parts: "I/like/it." gives "I/like/it". */
    fun removePunctuation(text: String?): String = text?.replace(Regex("[\\p{P}&&[^/]]"), "") ?: ""

    /** An ASCII letter or digit. */
    fun isWordChar(c: Char): Boolean = isLetter(c) || c in '0'..'9'

    /** An ASCII letter. */
    fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

    /** Puts a space after punctuation followed directly by a letter: "Hi,Tom." gives "Hi, Tom.". */
    fun spaceAfterPunctuation(s: String): String = s.replace(Regex("([,.!?;:])(?=[A-Za-z])"), "$1 ")

    /** Trims the sentence and turns each run of spaces into one space. */
    fun formatSentence(s: String): String = s.trim().replace(Regex("\\s+"), " ")

    /** The meanings of a dictionary entry, one line per part of speech: "n. 苹果；苹果树". */
    fun formatTranslation(translation: Translation): String =
        translation.message?.baesInfo?.symbols?.firstOrNull()?.parts.orEmpty()
            .joinToString("\n") { "${it.part} ${it.means.joinToString("；")}".trim() }
}
