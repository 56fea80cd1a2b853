/*
 * Covers buying VIP, paging order records, redeeming exchange codes and the version-update dialog,
 * all against the stub BackendServer. Purchases and redemptions go through the app's own screens
 * and dialogs. Their outcome is checked on the next started activity and through the Retrofit
 * service. For redemption, redeem opens the exchange dialog and sends a code, nextDialog finds the
 * dialog shown after a given one, and questionnaire walks the age and answer steps before
 * confirming. The forced-update test stops the shared server and starts a new one on the same
 * port, reading an edited copy of the default data.
 */
package com.sylario.tutuenglish.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** D2 buy membership, D3 order records, D4 exchange codes, D11 version update. */
class PayAndRedeemTest : AppTest() {

    /**
     * A getter, so each use gets a service from RetrofitHelper at that moment.
     */
    private val service get() = RetrofitHelper.getInstance().createService()

    /**
     * Opens the membership screen from the Mine tab and waits until its offer list holds three
     * items.
     */
    private fun member(): Activity {
        mine().findViewById<View>(R.id.vip).performClick()
        val member = openNext()
        waitFor { member.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 3 }
        return member
    }

    @Test
    fun buyingVipCreatesAnUnpaidOrderShowsTheFailureAndAfterPaymentTheNewExpiry() {
        signIn()
        val member = member()
        settle(200) // the first offer (the activity) is selected
        // Alipay first: no Alipay app answers, so the order stays unpaid.
        member.findViewById<View>(R.id.ll_zhifubao).performClick()
        member.findViewById<View>(R.id.buy2).performClick()
        // The order exists on the server before any payment result comes back.
        waitFor { orders().isNotEmpty() }
        assertEquals("开学季特惠", orders()[0].itemName)
        assertEquals("待支付", orders()[0].statusDesc)
        // no Alipay app answers: the failure screen, nothing granted
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val failed = openNext()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.cl_fail).visibility)
        assertEquals(View.GONE, failed.findViewById<View>(R.id.sv_success).visibility)
        // userLevel stays 1 after the failed payment.
        assertEquals(1, service.getUserInfo().blockingFirst().data!!.userLevel)

        // again with WeChat: the payment arrives on the server and WeChat reports success
        member.findViewById<View>(R.id.ll_wx).performClick()
        member.findViewById<View>(R.id.buy2).performClick()
        // Orders come newest first, so index 0 is the WeChat order; the final check relies on
        // this.
        waitFor { orders().size == 2 }
        // The server records the payment before WeChat's success reply reaches the app.
        server.markPaid(orders()[0].orderNo)
        // A new WXPayEntryActivity receives a success response, errCode 0, as the WeChat SDK
        // delivers one.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 })
        // The result shows the offer selected when the user info comes back, and the offers are reloaded at the same
        // time: both replies are let in before the reloaded offers can change the selection.
        Thread.sleep(1000)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val result = openNext()
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        // The year of VIP runs 365 days from today, formatted to the day.
        val end = fmt.format(Date(System.currentTimeMillis() + 365 * 86_400_000L))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.ll_success).visibility)
        assertEquals("本次共消费169元", result.text(R.id.tv_pay_success_tips))
        assertTrue(result.text(R.id.tv_content), result.text(R.id.tv_content).contains("开学季特惠") &&
            result.text(R.id.tv_content).contains("${fmt.format(Date())} 至 $end"))
        // The membership screen itself also shows the new expiry.
        assertEquals("$end 到期", member.text(R.id.vipTime))
        // the same period from a date of bare digits and no pattern, which parses with the default date-time pattern
        assertEquals("$end 00:00:00", DateUtils.offsetDateString(365, fmt.format(Date()).replace("-", ""), null))
        // The WeChat order is paid and the Alipay one is still unpaid.
        assertEquals(listOf("已支付", "待支付"), orders().map { it.statusDesc })
    }

    @Test
    fun orderRecordsArePaged() {
        signIn()
        // Eleven orders: the list first shows at least ten, and scrolling to the tenth row must
        // bring in the eleventh.
        repeat(11) { service.createWechatOrder(OrderCreateReq(1).apply { itemId = 3L }).blockingFirst() }
        member().findViewById<View>(R.id.right_tv).performClick()
        val records = openNext()
        val rv = records.findViewById<RecyclerView>(R.id.rv)
        // Cast to reach the adapter's loaded data.
        val adapter = rv.adapter as com.sylario.tutuenglish.adapter.mine.RechargeRecordAdapter
        waitFor { adapter.data.size >= 10 }
        rv.scrollToPosition(9)
        waitFor { adapter.data.size == 11 }
        assertEquals("待支付", adapter.data[10].statusDesc)
    }

    /** Opens the exchange dialog of the Mine tab and sends [code]; returns the dialog. */
    private fun redeem(main: MainActivity, code: String): Dialog {
        // The exchange dialog is the latest one shown after this tap.
        main.findViewById<View>(R.id.cl_9).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.code_input).setText(code)
        dialog.findViewById<View>(R.id.commit).performClick()
        return dialog
    }

    /** The dialog shown after [after] that holds the view [holding]; a dialog the screens show on their own timers may come between. */
    private fun nextDialog(after: Dialog, holding: Int = R.id.confirm): Dialog {
        // Only dialogs shown after after count, and of those the last one still showing that holds
        // holding wins. If after was never shown, lastIndexOf gives -1 and every shown dialog is
        // considered.
        var next: Dialog? = null
        waitFor {
            val shown = ShadowDialog.getShownDialogs()
            next = shown.drop(shown.lastIndexOf(after) + 1).lastOrNull { it.isShowing && it.findViewById<View>(holding) != null }
            next != null
        }
        return next!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun redeemedCourses(intent: Intent = nextStarted()) = intent.getSerializableExtra("courseList") as List<Course>

    @Test
    fun aCourseCodeForAnOwnedCoursePromisesThePeriodItGrantsAndIsUsedUp() {
        signIn("13800000002") // owns book 102
        val confirm = nextDialog(redeem(mine(), "COURSE0000000001"))
        // Wait until the dialog shows the period it promises.
        waitFor { confirm.findViewById<View>(R.id.startTime) != null }
        val promised = listOf(R.id.startTime, R.id.endTime).map {
            // Keeps the text after the full-width colon and space, and turns dotted dates into
            // dashed ones to match the result screen.
            confirm.findViewById<TextView>(it).text.toString().substringAfter("： ").replace('.', '-')
        }
        confirm.findViewById<View>(R.id.confirm).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val result = openNext()
        assertEquals(listOf(102L), redeemedCourses(result.intent).map { it.bookId })
        // The course card's text view id comes from the com.sdd.tutu resources.
        val granted = result.findViewById<ViewGroup>(R.id.ll).getChildAt(0).findViewById<TextView>(com.sdd.tutu.R.id.content).text
        assertTrue("$promised / $granted", granted.contains("开课时间：${promised[0]} 00:00\n过期时间：${promised[1]} 00:00"))
        // For an owned course, the promised period does not start today.
        assertFalse(promised[0] == SimpleDateFormat("yyyy-MM-dd").format(Date()))
        // After redemption, the server reports the code with status 1.
        assertEquals(1, service.verifyRedeemCode("COURSE0000000001").blockingFirst().data!!.status)
    }

    @Test
    fun aPackageCodeWithAnOwnedCourseAsksFirstThenGrantsTheRest() {
        signIn("13800000002")
        val confirm = nextDialog(redeem(mine(), "PACKAGE000000001"))
        confirm.findViewById<View>(R.id.confirm).performClick()
        // Confirming a package that includes an owned course first brings up a conflict dialog.
        val conflict = nextDialog(confirm)
        assertTrue(conflict.findViewById<TextView>(R.id.content).text.contains("已经开通"))
        conflict.findViewById<View>(R.id.confirm).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // With the owned book 102 filtered out, only the newly granted 201 remains.
        assertEquals(listOf(201L), redeemedCourses().map { it.bookId }.filter { it != 102L })
        assertEquals(1, service.verifyRedeemCode("PACKAGE000000001").blockingFirst().data!!.status)
    }

    @Test
    fun aTagCodeTagsTheUserAndGoesHome() {
        signIn()
        val main = mine()
        val tag = nextDialog(redeem(main, "TAG0000000000001"))
        assertEquals("《校区学员》", tag.findViewById<TextView>(R.id.name).text.toString())
        // The tag is on the server as soon as the dialog shows, before confirm is tapped.
        assertTrue(service.getUserTags().blockingFirst().data!!.isTeaching)
        tag.findViewById<View>(R.id.confirm).performClick()
        // Confirming sends the main screen back to its first tab.
        waitFor { main.findViewById<BottomNavigationBar>(R.id.bnb).currentSelectedPosition == 0 }
    }

    @Test
    fun aVipCodeGrantsVipAndShowsTheExchangeResult() {
        signIn()
        val vip = nextDialog(redeem(mine(), "VIP0000000000001"))
        assertEquals("小学教材VIP 12个月", vip.findViewById<TextView>(R.id.name).text.toString())
        vip.findViewById<View>(R.id.confirm).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val result = openNext()
        // The result screen is started with isExchange set.
        assertTrue(result.intent.getBooleanExtra("isExchange", false))
        assertEquals("本次激活小学教材VIP 12个月", result.text(R.id.tv_pay_success_tips))
        // userLevel is 2 once the VIP code is used.
        assertEquals(2, service.getUserInfo().blockingFirst().data!!.userLevel)
    }

    /** Answers the questionnaire that [code] opens: a child of [age] (first of [firstAge], changed after 上一步), then the answer buttons; confirms the course it offers. */
    private fun questionnaire(main: MainActivity, code: String, age: Int, vararg answers: Int, firstAge: Int? = null) {
        // The question dialog is found by its age step, content1.
        val question = nextDialog(redeem(main, code), R.id.content1)
        val ageStep = question.findViewById<ViewGroup>(R.id.content1)
        fun chooseAge(years: Int) {
            // Born years years and one month ago, so the child's age counts as exactly years whole
            // years.
            val birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.MONTH, -1) }
            (ageStep.getChildAt(0) as DatePicker).updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH))
            ageStep.getChildAt(1).tap()
        }
        // With firstAge, one age is chosen, 上一步 goes back, and the age step must be shown again
        // before the real age is entered.
        if (firstAge != null) {
            chooseAge(firstAge)
            question.findViewById<View>(R.id.last).tap()
            assertTrue(ageStep.isShown)
        }
        chooseAge(age)
        answers.forEach { question.findViewById<View>(it).tap() }
        // The course offer is the dialog shown after the question dialog; confirming it redeems
        // the code and starts the result screen.
        nextDialog(question).findViewById<View>(R.id.confirm).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun questionnaireCodesOfferTheCourseOfTheChildsAgeBandAndGrantIt() {
        signIn()
        val main = mine()
        // owning no course: the new user's two questions; 6 years old (10 at first, changed after 上一步), under half a year of English
        questionnaire(main, "QUESTION00000001", 6, R.id.button1, firstAge = 10)
        assertEquals(listOf(162L), redeemedCourses().map { it.bookId })
        // now a course owner: three questions; 8 years old, one to two years, the challenge class: level 87 onwards
        questionnaire(main, "LEVEL00000000001", 8, R.id.button3, R.id.button6)
        assertEquals(listOf(87L, 103L, 102L), redeemedCourses().map { it.bookId })
    }

    @Test
    fun refusedCodesShowWhyAndKeepTheDialogOpen() {
        signIn()
        val main = mine()
        // The first code is already sent by redeem.
        val dialog = redeem(main, "USED000000000001")
        val error = dialog.findViewById<TextView>(R.id.error)
        val input = dialog.findViewById<EditText>(R.id.code_input)
        // each code is sent once its predecessor's answer is shown, so no late answer overwrites a later one
        waitFor { error.text.toString() == "该兑换码已使用" }
        for ((code, why) in listOf("NOSUCHCODE000001" to "该兑换码不存在",
            "EXPIRED000000001" to "该兑换码已过期", "DISABLED00000001" to "该兑换码已禁用")) {
            input.setText(code)
            dialog.findViewById<View>(R.id.commit).performClick()
            waitFor { error.text.toString() == why }
        }
        // No refusal closes the dialog.
        assertTrue(dialog.isShowing)
    }

    private fun versionDialog(): Dialog {
        // The study guide is switched off before the main screen opens.
        SPUtils.setShowStudyGuide(false)
        open<MainActivity>()
        var dialog: Dialog? = null
        // Found by its description view, because other dialogs may be shown before it.
        waitFor { dialog = ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.tv_update_describe) != null }; dialog != null }
        assertEquals("修复已知问题\n\n优化学习体验", dialog!!.findViewById<TextView>(R.id.tv_update_describe).text.toString())
        return dialog!!
    }

    @Test
    fun anOptionalUpdateCanBeClosed() {
        signIn()
        val dialog = versionDialog()
        val cancel = dialog.findViewById<View>(R.id.versionchecklib_version_dialog_cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        cancel.performClick()
        assertFalse(dialog.isShowing)
        // After cancel, no dialog with a message view is left showing.
        assertEquals(0, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<View>(R.id.message) != null })
    }

    @Test
    fun aForcedUpdateCannotBeClosedAndDownloadsTheApkToInstall() {
        signIn()
        // A temporary copy of the default data, with forceUpdate changed from 1 to 2.
        val data = File.createTempFile("catalog", ".json").apply { deleteOnExit() }
        data.writeText(File(BackendServer.DEFAULT_DATA).readText().replace("\"forceUpdate\": 1", "\"forceUpdate\": 2"))
        server.stop()
        // The new server reuses the same port, so the app's base URL still reaches it; signIn is
        // then repeated against its data.
        server = BackendServer(server.port(), data.path).apply { start() }
        signIn()
        val dialog = versionDialog()
        // A forced update's dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.versionchecklib_version_dialog_commit).performClick()
        // The download ends by starting an install intent with the APK MIME type.
        waitFor { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        // The downloaded file is in the app cache under apk/.
        assertTrue(File(app.cacheDir, "apk/tutuenglish.apk").length() > 0)
    }
}
