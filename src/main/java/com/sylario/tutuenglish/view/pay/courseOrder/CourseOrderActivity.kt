/*
 * Runs a course checkout screen. It shows either one course passed in the intent or, when a
 * package id is given, a package whose details arrive from the presenter; it then creates a
 * payment order and hands the returned order info to PayUtils. The fields carry the state:
 * initData reads mCourse and the ids from the intent, showCourseDetail fills courseDetail, and the
 * pay-method rows set payType, and buildOrderRequest reads all of them. The presenter answers
 * through the show*Order methods. Pay results come back through onPaySuccess, onPayFailed or
 * onPayCancel, since the activity is registered with PayListenerUtils from initView until
 * onDestroy.
 */
package com.sylario.tutuenglish.view.pay.courseOrder

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.MyUtils
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.course.RefreshCourseUnit
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.pay.PayListenerUtils
import com.sylario.tutuenglish.util.pay.PayResultListener
import com.sylario.tutuenglish.util.pay.PayUtils
import com.sylario.tutuenglish.view.mine.contactUs.ContactUsActivity
import com.sylario.tutuenglish.view.pay.coursePayResult.CoursePayResultActivity
import com.githang.statusbar.StatusBarCompat
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_course_order.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CourseOrderActivity : BaseActivity<CourseOrderContract.View, CourseOrderPresenter>(), CourseOrderContract.View, PayResultListener {
    private lateinit var mCourse: Course
    /**
     * Null until showCourseDetail runs, and it stays null when pkgId is 0, so readers either fall
     * back to mCourse with ?: or use !!, which assumes the package detail has loaded.
     */
    private var courseDetail: CourseDetail? = null
    private var buyPageId = 0
    /**
     * 0 means a single course; any other value switches display, loading and order building to the
     * package path.
     */
    private var pkgId = 0
    /**
     * Chooses the presenter endpoint in initData and which package-id field buildOrderRequest
     * fills.
     */
    private var sysContinue = false
    /**
     * Shared by the cancel and failure dialogs; each show replaces it, and the click handlers
     * dismiss whichever dialog it holds at that moment.
     */
    private lateinit var dialog: AlertDialog
    // 1 = WeChat, 2 = Alipay, 5 = oppo, 8 = vivo, 9 = huawei
    private var payType = 1
    private val presenter = CourseOrderPresenter()

    private fun payByWeChat() {
        CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_BuyType_Click", mapOf("type" to "微信"))
        presenter.createWxCourseOrder(buildOrderRequest())

    }

    private fun payByAlipay() {
        CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_BuyType_Click", mapOf("type" to "支付宝"))
        presenter.createZhiFuBaoCourseOrder(buildOrderRequest())
    }

    private fun showCancelPayDialog() {
        CommonUtils.recordEvent(mContext, "ClassDetails_ClassPurchase_ContinuePopup_View")
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflate = layoutInflater.inflate(R.layout.dialog_pay_cancel, null)
        inflate.findViewById<View>(R.id.confirm).onClick {
            CommonUtils.recordEvent(mContext, "ClassDetails_ClassPurchase_ContinueButton_Click")
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.cancel).onClick {
            CommonUtils.recordEvent(mContext, "ClassDetails_ClassPurchase_JumpOutButton_Click")
            dialog.dismiss()
            finish()
        }
        builder.setView(inflate)
        dialog = builder.show()
    }

    /**
     * Vendor branches set payType before building the request, because buildOrderRequest copies
     * payType into the order.
     */
    private fun payOnChannel() {
        if ("offical" == "oppo") {
            payType = 5
            payByOppo()
        } else if ("offical" == "vivo") {
            payType = 8
            payByVivo()
        } else if ("offical" == "huawei") {
            payType = 9
            payByHuawei()
        } else when (payType) {
            1 -> payByWeChat()
            2 -> payByAlipay()
        }
    }

    private fun buildOrderRequest(): OrderCreateReq {
        return OrderCreateReq(payType).apply {
            channel = MyUtils.getChannel()
            // The request has its own buyPageId, so the qualified this is needed; a bare name
            // would assign the field to itself.
            buyPageId = this@CourseOrderActivity.buyPageId
            channelKey = "buy_page"
            // A package price is a float in yuan and is converted to cents, e.g. 12.5 becomes
            // 1250; a single course's salePrice is already in cents.
            finalPrice = courseDetail?.run { (finalPrice * 100).roundToInt() }
                    ?: mCourse.salePrice
            // A single course sends its book and dates, while a package sends its pages and
            // discount and needs courseDetail loaded, or the !! throws.
            if (pkgId == 0) {
                bookId = mCourse.bookId
                beginAt = mCourse.beginAt
                endAt = mCourse.endAt
            } else {
                // finalPrice here is the request field set above, so salePrice 2000 with
                // finalPrice 1250 gives priceOff 750.
                priceOff = mCourse.salePrice - finalPrice
                if (sysContinue) {
                    buyPagePkgContId = pkgId
                } else {
                    buyPagePkgId = pkgId
                }
                orderDTOs = courseDetail!!.coursePages
            }
        }


    }

    private fun payByHuawei() {
        CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_BuyType_Click", mapOf("type" to "huawei"))
        presenter.createHuaWeiCourseOrder(buildOrderRequest())
    }

    private fun payByOppo() {
        CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_BuyType_Click", mapOf("type" to "oppo"))
        presenter.createOppoCourseOrder(buildOrderRequest())
    }

    private fun showCoursePages(size: Int) {
        // Keeps the last child and removes every child before it, going backwards so the remaining
        // indices don't shift; with 4 children it removes indices 2, 1 and 0.
        if (ll.childCount > 1)
            for (i in ll.childCount - 2 downTo 0)
                ll.removeView(ll.getChildAt(i))
        // Caps the rows at the page count, so asking for 2 with only one page shows one row.
        val minCount = Math.min(size, courseDetail!!.coursePages.size)
        for (index in 0 until minCount) {
            val course = courseDetail!!.coursePages[index]
            val inflate = layoutInflater.inflate(R.layout.item_course_buy_one, ll, false)
            Glide.with(mContext)
                    .load(course.icon)
                    .error(R.drawable.ic_course_error)
                    .into(inflate.findViewById<ImageView>(R.id.img))
            // Pages marked isHasOrdered get a suffix. The time text drops the last three
            // characters of each date, and the expiry compares the first four characters as years:
            // begin 2020 and end 2100 differ by 80, which shows 永久.
            inflate.findViewById<TextView>(R.id.name).text = course.bookName + if (course.isHasOrdered) "（套餐外开通）" else ""
            // a validity span of 80 years or more is shown as permanent
            inflate.findViewById<TextView>(R.id.time).text = "开课时间:" + course.beginAt.substring(0, course.beginAt.length - 3) + "\n" +
                    "过期时间:" + (if (course.endAt.substring(0, 4).toInt() - course.beginAt.substring(0, 4).toInt() >= 80) "永久" else course.endAt.substring(0, course.endAt.length - 3))
            // Inserting by index places each new row before the kept last child.
            ll.addView(inflate, index)
        }
    }

    private fun payByVivo() {
        CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_BuyType_Click", mapOf("type" to "vivo"))
        presenter.createVivoCourseOrder(buildOrderRequest())
    }

    @SuppressLint("SetTextI18n")
    override fun showCourseDetail(data: CourseDetail) {
        showLoadSuccess()
        courseDetail = data
        // Both price labels show finalPrice in yuan with two decimals, while oriPrice is in cents
        // and divided by 100.
        tv_money.text = "%.02f".format(courseDetail!!.finalPrice)
        if (data.coursePages.size > 2) show_more.visibility = View.VISIBLE
        // Expects at least one page that is not yet ordered; first throws if every page is
        // ordered.
        val course = data.coursePages.first { !it.isHasOrdered }
        tv_exprieTime.text = course.beginAt + "开课"
        showCoursePages(2)
        tv_now_price.text = "%.02f".format(data.finalPrice)
        tv_old_price.text = "%.02f".format(data.oriPrice.toFloat() / 100)
    }

    override fun onPayCancel() {
        showToast("支付取消")
    }


    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initData() {
        CommonUtils.recordEvent(mContext, "ClassDetails_ClassPurchase_Page_View")
        buyPageId = intent.getIntExtra("buyPageId", 0)
        pkgId = intent.getIntExtra("pkgId", 0)
        mCourse = intent.getSerializableExtra("course") as Course
        sysContinue = intent.getBooleanExtra("isSysContinue", false)
        // A saving of exactly 0 clears the label instead of showing a zero amount.
        if (mCourse.totalSaved == 0f)
            save.text = ""
        else
            save.text = "已购级别自动减" + "%.02f".format(mCourse.totalSaved) + "元"
        tv_course_name.text = if (mCourse.pkgDesc.isNullOrEmpty()) mCourse.bookName else mCourse.pkgDesc
        // A single course is drawn at once from intent data with prices converted from cents, e.g.
        // salePrice 1990 shows 19.90. A package shows the loading view and waits for
        // showCourseDetail.
        if (pkgId == 0) {
            tv_exprieTime.text = mCourse.beginAt + "开课"
            tv_money.text = "%.02f".format(mCourse.salePrice / 100f)
            val inflate = layoutInflater.inflate(R.layout.item_course_buy_one, ll, false)
            Glide.with(mContext)
                    .load(mCourse.icon)
                    .error(R.drawable.ic_course_error)
                    .into(inflate.findViewById<ImageView>(R.id.img))
            inflate.findViewById<TextView>(R.id.name).text = mCourse.bookName
            // Same three-character trim as the package rows, but with no permanent-expiry rule.
            inflate.findViewById<TextView>(R.id.time).text = "开课时间:" + mCourse.beginAt.substring(0, mCourse.beginAt.length - 3) + "\n" +
                    "过期时间:" + mCourse.endAt.substring(0, mCourse.endAt.length - 3)
            ll.addView(inflate)
            tv_now_price.text = "%.02f".format(mCourse.salePrice / 100f)
            tv_old_price.text = "%.02f".format(mCourse.originalPrice / 100f)
        } else {
            showLoadingView()
            if (sysContinue)
                presenter.getSysContinueCourseDetail(buyPageId, pkgId)
            else
                presenter.getCourseDetail(buyPageId, pkgId)
        }

    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        title_bar.leftTv.onClick { showCancelPayDialog() }
        // The two rows work as a radio pair: each checks its own box, unchecks the other and sets
        // the payType read at order time.
        ll_wx.onClick {
            cb_wx.setChecked(true)
            cb_zhifubao.setChecked(false)
            payType = 1
        }
        ll_zhifubao.onClick {
            cb_wx.setChecked(false)
            cb_zhifubao.setChecked(true)
            payType = 2
        }
        // throttleFirst drops taps within two seconds of an accepted one, so a double tap creates
        // only one order.
        RxView.clicks(tv_sure_pay)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The loading view stays until a show*Order callback calls showLoadSuccess.
                    showLoadingView()
                    payOnChannel()
                }
        RxView.clicks(show_more)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The toggle state is read from the label text: expanding lists every page,
                    // and collapsing goes back to two.
                    if (more_tv.text.toString() == "展开更多级别") {
                        more_tv.text = "隐藏更多级别"
                        more_iv.setImageResource(R.mipmap.arrow_up_orange)
                        showCoursePages(courseDetail!!.coursePages.size)
                    } else {
                        more_tv.text = "展开更多级别"
                        more_iv.setImageResource(R.mipmap.arrow_down_orange)
                        showCoursePages(2)
                    }

                }
    }

    override fun initView() {
        // Registers for pay results; onDestroy removes it so the listener registry does not keep a
        // finished activity.
        PayListenerUtils.getInstance().addListener(this)
        StatusBarCompat.setStatusBarColor(mContext as Activity, Color.WHITE)
        // Uses the same channel comparisons as payOnChannel; when one matches, the WeChat/Alipay
        // chooser is hidden.
        if ("offical" == "oppo" || "offical" == "vivo" || "offical" == "huawei")
            cl_pay_type.visibility = View.GONE
        // Strikes through the original price to mark it as replaced by the current one.
        tv_old_price.paintFlags = tv_old_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_order
    }

    override fun getPresenter(): CourseOrderPresenter {
        return presenter
    }

    override fun showVivoOrder(data: VivoOrderInfo) {
        showLoadSuccess()
        // The Vivo, Huawei and Oppo payments receive this activity directly as their result
        // callback.
        PayUtils.payWithVivo(mContext, data, this)
    }

    override fun showHuaWeiOrder(data: HuaWeiOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithHuawei(mContext, data, this)
    }

    /**
     * No listener is passed here, so this screen's result handlers are reachable only through the
     * registration made in initView.
     */
    override fun showWxOrder(wxOrderInfo: WXOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithWeChat(mContext, wxOrderInfo)
    }

    override fun showZhiFuBaoOrder(fuBaoOrderInfo: ZhiFuBaoOrderInfo) {
        showLoadSuccess()
        PayUtils.payWithAlipay(mContext, fuBaoOrderInfo.payInfo)
    }

    override fun showOppoOrder(data: OppoOrderInfo) {
        showLoadSuccess()
        // The amount is sent in cents, e.g. a finalPrice of 12.5 gives 1250 through toInt, with
        // mCourse.salePrice as the fallback.
        PayUtils.payWithOppo(mContext, data, courseDetail?.run { (finalPrice * 100).toInt() }
                ?: mCourse.salePrice, mCourse.bookName, this)
    }

    /**
     * Back opens the cancel dialog instead of closing; only its cancel button finishes the screen.
     */
    override fun onBackPressed() {
        showCancelPayDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        PayListenerUtils.getInstance().removeListener(this)
    }

    override fun onPaySuccess() {
        // A single course is wrapped in a one-element list so the result screen always receives a
        // list.
        val coursePages = courseDetail?.coursePages ?: arrayListOf(mCourse)
        coursePages.forEach {
            // Stamps each page with the current time in milliseconds and the pay type, both as
            // strings.
            it.buyAt = System.currentTimeMillis().toString()
            it.buyType = payType.toString()
        }
        // The fallback converts cents to yuan to match the unit of the package's finalPrice.
        val finalPrice = courseDetail?.finalPrice
                ?: (mCourse.salePrice.toFloat() / 100)
        val oriPrice = courseDetail?.oriPrice
                ?: mCourse.originalPrice
        val salePrice = courseDetail?.salePrice
                ?: mCourse.salePrice
        startActivity<CoursePayResultActivity>("isSuccess" to true, "courseList" to coursePages, "finalPrice" to finalPrice,
                "oriPrice" to oriPrice, "salePrice" to salePrice)
        EventBus.getDefault().post(RefreshCourseUnit())

        // Finishing stops back navigation from the result screen returning to this paid checkout.
        finish()
    }

    override fun onPayFailed() {
        CommonUtils.recordEvent(mContext, "ClassDetails_ClassPurchase_PayFailurePopup_View")
        val builder = AlertDialog.Builder(mContext, R.style.dialog)
        val inflate = layoutInflater.inflate(R.layout.dialog_pay_error, null)
        inflate.findViewById<View>(R.id.tv1).onClick {
            CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_PayFailureButton_Click", mapOf("type" to "继续支付"))
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.tv2).onClick {
            CommonUtils.recordEventWithData(mContext, "ClassDetails_ClassPurchase_PayFailureButton_Click", mapOf("type" to "联系客服"))
            dialog.dismiss()
            startActivity<ContactUsActivity>("type" to 1)
        }
        builder.setView(inflate)
        // Not cancelable, so only the two buttons can close the failure dialog.
        builder.setCancelable(false)
        dialog = builder.show()
    }


}
