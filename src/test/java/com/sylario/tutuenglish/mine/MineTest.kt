/*
 * Checks the Mine tab and the screens reached from it against the stub backend: profile, coins,
 * invite poster and records, FAQ page, contact and feedback, and the WeChat reminder row. Each
 * test signs in, opens the Mine tab through the shared mine() helper, taps a row with tap and
 * takes the started activity with openNext. Image saving is observed through an output stream
 * registered on the shadow content resolver. Server effects are read back through the app's
 * Retrofit service or, for feedback, from the stub server's private store by reflection.
 */
package com.sylario.tutuenglish.mine

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sylario.tutuenglish.AppTest
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.UpdateUserInfoReq
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/** D1 the Mine tab, D5 coins, D6 invite, D7 FAQ, D8 contact us, D9 feedback, D12 WeChat reminder. */
class MineTest : AppTest() {


    /** The photo album (MediaStore is not on this machine): what the first image saved to it holds. */
    private val album = ByteArrayOutputStream().also {
        // The shadow content resolver hands out this stream when the image URI ending in 1 is
        // opened for writing, so the first saved image's bytes land here.
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), it)
    }

    /**
     * True only if bytes were written and exactly one row was inserted whose display name ends in
     * .jpg; single() throws if there were none or more than one.
     */
    private fun savedOneImage() = album.size() > 0 &&
        shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg")

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Starts the app and opens the Mine tab, as the user does from the bottom bar. */
    private fun tap(main: MainActivity, id: Int): android.app.Activity {
        // Clicks the view with that id and returns the activity it started.
        main.findViewById<View>(id).performClick()
        return openNext()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mineTabShowsTheProfileVipExpiryCoinsAndTheRedDotOfAMissingBirthday() {
        signIn("13800000002")
        val main = mine()
        val root = main.window.decorView
        // Expected expiry is 30 days from now, formatted to the day as the tab shows it.
        val expiry = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 30 * 86_400_000L))
        assertEquals("Amy", root.text(R.id.tv_name))
        assertEquals("图图号：${SPUtils.getUserInfo().tutuNumber}", root.text(R.id.tutu_id))
        assertEquals("${expiry}到期", root.text(R.id.vip_time))
        assertEquals("立即续费", root.text(R.id.cl_1))
        assertEquals("小仙女", root.text(R.id.tv_sex))
        assertEquals("0", root.text(R.id.tv_gold))
        // This account has no birthday, so the dot shows; the next test sets one and the dot is
        // gone.
        assertEquals(View.VISIBLE, main.findViewById<ImageView>(R.id.redDot).visibility)
        // the bottom bar's Mine tab carries a red dot that is drawn
        val tab = main.findViewById<ViewGroup>(R.id.bottom_navigation_bar_item_container).getChildAt(3)
        // Graphics run natively in this test, so the tab really draws into the bitmap and its
        // pixels can be read.
        val shot = Bitmap.createBitmap(tab.width, tab.height, Bitmap.Config.ARGB_8888)
        // Redrawn on each try until some pixel is exactly Color.RED.
        waitFor { tab.draw(Canvas(shot)); IntArray(tab.width * tab.height).also { shot.getPixels(it, 0, tab.width, 0, 0, tab.width, tab.height) }.contains(Color.RED) }
    }

    @Test
    fun aCompleteProfileWithoutVipHidesTheRedDotAndOffersVip() {
        signIn()
        // Setting a birthday on the server completes the profile before the Mine tab opens, so its
        // red dot stays hidden.
        RetrofitHelper.getInstance().createService()
            .updateUserInfo(UpdateUserInfoReq().apply { birthday = "2016-05-01 00:00:00" }).blockingFirst()
        val root = mine().window.decorView
        // Without VIP, the expiry line becomes an offer and the button reads 立即开通.
        assertEquals("暂未开通小学教材VIP", root.text(R.id.vip_time))
        assertEquals("立即开通", root.text(R.id.cl_1))
        assertEquals(View.GONE, root.findViewById<ImageView>(R.id.redDot).visibility)
    }

    @Test
    fun coinsScreenShowsTheCountAndTheSummary() {
        signIn()
        val gold = tap(mine(), R.id.tv_gold)
        // The summary fills in only once the coin data has arrived, so wait for it before reading
        // both texts.
        waitFor { gold.findViewById<TextView>(R.id.tv_gold_summary).text.isNotEmpty() }
        assertEquals("0", gold.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals("累计获得金币 0 枚，今日获得 0 枚", gold.findViewById<TextView>(R.id.tv_gold_summary).text.toString())
    }

    @Test
    fun invitePosterCarriesTheUsersQrShareFindsNoWeChatAndSaveStoresThePoster() {
        signIn()
        val invite = tap(mine(), R.id.cl_8)
        val qr = invite.findViewById<ImageView>(R.id.iv_personal_code)
        // The QR view turns visible once its code image is set.
        waitFor { qr.visibility == View.VISIBLE }
        val bmp = (qr.drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // ZXing decodes the QR code from the bitmap's ARGB pixels.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        // The code links to the stub server's invite page with the user's tutu number.
        assertEquals("${server.baseUrl()}h5/invite?fromUserId=${SPUtils.getUserInfo().tutuNumber}", text)

        invite.findViewById<View>(R.id.tv_immediate_invitation).performClick()
        assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.share).visibility)
        // No WeChat client is installed under Robolectric, so sharing ends in a toast.
        invite.findViewById<View>(R.id.tv_wx).performClick()
        waitFor { toast() == "没有检测到微信客户端" }
        invite.findViewById<View>(R.id.tv_save).performClick()
        waitFor { toast() == "保存成功" }
        assertTrue(savedOneImage())
    }

    @Test
    fun inviteRecordsListTheUsersWhoJoinedThroughTheInvite() {
        signIn()
        val invite = tap(mine(), R.id.cl_8)
        // The invite records screen opens from the title bar's right text.
        invite.findViewById<com.sylario.tutuenglish.widgets.TitleBar>(R.id.title_bar).rightTv.performClick()
        val rv = openNext().findViewById<RecyclerView>(R.id.rv)
        // A row exists only after the list has loaded and been laid out.
        waitFor { rv.findViewHolderForAdapterPosition(0) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals("Amy", row.text(R.id.tv_username))
        // The invite time starts with today's date.
        assertTrue(row.text(R.id.tv_invite_time).startsWith(SimpleDateFormat("yyyy-MM-dd").format(Date())))
    }

    @Test
    fun faqPageLoadsAndItsScriptOpensFeedback() {
        signIn()
        // Cast to reach the page's WebView and the object registered on it.
        val faq = tap(mine(), R.id.cl_4) as com.sylario.tutuenglish.view.mine.commonProblem.CommonProblemActivity
        val web = shadowOf(faq.findViewById<android.webkit.WebView>(R.id.web_view))
        assertEquals("${server.baseUrl()}h5/FAQ", web.lastLoadedUrl)
        (web.getJavascriptInterface("android") as com.sylario.tutuenglish.view.mine.commonProblem.CommonProblemActivity).getFeedBack()
        assertEquals("com.sylario.tutuenglish.view.mine.feedback.FeedBackActivity", nextStarted().component!!.className)
    }

    @Test
    fun contactUsSavesTheQrCopiesTheWeChatIdAndOpensWeChat() {
        signIn()
        val contact = tap(mine(), R.id.cl_5)
        // The contact screen offers a way into feedback.
        assertEquals(View.VISIBLE, contact.findViewById<View>(R.id.feedback).visibility)
        contact.findViewById<View>(R.id.tv_save).performClick()
        waitFor { toast() == "保存成功" }
        assertTrue(savedOneImage())
        contact.findViewById<View>(R.id.tv_copy).performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied id is the one the stub backend serves.
        assertEquals("example_wx_id", clip.primaryClip!!.getItemAt(0).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rtv_open).performClick()
        assertEquals("weixin://", nextStarted().dataString)
    }

    @Test
    fun feedbackRefusesAnEmptyTextAndStoresASentOneOnTheServer() {
        signIn()
        val contact = tap(mine(), R.id.cl_5)
        contact.findViewById<View>(R.id.feedback).performClick()
        val feedback = openNext()
        // The phone field is filled in from the signed-in account.
        assertEquals("13800000001", feedback.findViewById<EditText>(R.id.et_phone).text.toString())
        feedback.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting with no text only shows this toast.
        waitFor { toast() == "你还未填写意见哦" }
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("希望多一些儿歌")
        settle(1100) // taps within a second of the last one are dropped
        feedback.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { feedback.isFinishing }
        waitFor { toast() == "反馈成功" }
        // The stub server keeps sent feedback in a private store field, which is reached here by
        // reflection.
        val store = server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(server)
        val stored = store.javaClass.getDeclaredField("feedback").apply { isAccessible = true }.get(store) as List<*>
        assertEquals(1, stored.size)
        // The one stored entry holds both the text and the account's phone.
        assertTrue(stored[0].toString().contains("希望多一些儿歌") && stored[0].toString().contains("13800000001"))
    }

    @Test
    fun weChatReminderRowIsShownToGuestsAndAsksWeChatWhichIsNotInstalled() {
        signIn()
        val main = mine()
        val row = main.findViewById<View>(R.id.wxAlert)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        settle(200)
        // Without WeChat, tapping the row starts no activity and the main screen stays open.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(main.isFinishing)
    }
}
