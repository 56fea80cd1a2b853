/*
 * Shows the result of a payment or code exchange, read from the intent's "payResult" and
 * "isExchange" extras. On success, initData fills the receipt views and asks the presenter for
 * advertisements, and the presenter hands them back through showAdvertisement to show a banner. On
 * failure it switches to the failure layout. The start button posts a tab event, then closes this
 * screen together with MemberActivity.
 */
package com.sylario.tutuenglish.view.pay.payResult

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.course.Advertisement
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.data.pay.PayResult
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.pay.member.MemberActivity
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class PayResultActivity : BaseActivity<PayResultContract.View, PayResultPresenter>(), PayResultContract.View {

    /**
     * Created once with the activity; getPresenter returns this same instance, which initData uses
     * for its advertisement request.
     */
    private val presenter = PayResultPresenter()

    override fun initData() {
        // The cast throws if the extra is missing or is not a PayResult, so callers must always
        // supply it.
        val payResult = intent.getSerializableExtra("payResult") as PayResult
        val isExchange = intent.getBooleanExtra("isExchange", false)
        // The advertisement slot key depends on the flow: "vip_result" for exchanges and
        // "vip_buy_result" for purchases. The banner appears only later, if the request returns
        // entries.
        if (payResult.isSuccess) {
            if (isExchange) {
              presenter.getAdvertisement("vip_result")
            } else {
              presenter.getAdvertisement("vip_buy_result")
            }
            findViewById<LinearLayout>(R.id.ll_success).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_fail).visibility = View.GONE
            // Exchanges show no price breakdown: the separator and all amount rows are hidden, and
            // the tip only names the activated package.
            if (isExchange) {
                findViewById<View>(R.id.view10).visibility = View.GONE
                findViewById<TextView>(R.id.textView27).visibility = View.GONE
                findViewById<TextView>(R.id.textView28).visibility = View.GONE
                findViewById<TextView>(R.id.textView29).visibility = View.GONE
                findViewById<TextView>(R.id.tv_total).visibility = View.GONE
                findViewById<TextView>(R.id.tv_preferential).visibility = View.GONE
                findViewById<TextView>(R.id.tv_actual).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pay_success_tips).text = "本次激活${payResult.name}"
            } else {
                findViewById<TextView>(R.id.tv_pay_success_tips).text = String.format(
                        "本次共消费%s元", CommonUtils.formatCentsToYuan(payResult.orderAmount.toInt().toString()))
                findViewById<TextView>(R.id.tv_total).text = String.format(
                        "￥ %s", CommonUtils.formatCentsToYuan(payResult.orgAmt.toInt().toString()))
                // The discount is orgAmt minus the integer order amount, both passed to
                // formatCentsToYuan. For example, orgAmt 3000 and orderAmount 2500 give 500 before
                // formatting.
                findViewById<TextView>(R.id.tv_preferential).text = String.format(
                        "-￥ %s", CommonUtils.formatCentsToYuan((payResult.orgAmt - payResult.orderAmount.toInt()).toString()))
                findViewById<TextView>(R.id.tv_actual).text = String.format(
                        "￥ %s", CommonUtils.formatCentsToYuan(payResult.orderAmount.toInt().toString()))
            }
            val payTime = DateUtils.formatTimestamp(payResult.payTime, "yyyy-MM-dd HH:mm:ss")
            // The range end comes from shifting the formatted start date by endTime as an Int
            // through offsetDateString. So endTime acts as an offset from the start, not as a
            // timestamp.
            val duration = DateUtils.formatTimestamp(payResult.startTime, "yyyy-MM-dd") + " 至 " +
                    DateUtils.offsetDateString(payResult.endTime.toInt(),
                            DateUtils.formatTimestamp(payResult.startTime, "yyyy-MM-dd"), "yyyy-MM-dd")
            // Any code outside 0 to 9 maps to an empty string, which leaves the payment method
            // line blank.
            val type = when (payResult.type) {
                0 -> "后台添加"
                1 -> "微信"
                2 -> "支付宝"
                3 -> "苹果内购"
                4 -> "兑换码兑换"
                5 -> "OPPO内购"
                6 -> "H5激活"
                7 -> "课程购买页激活"
                8 -> "VIVO内购"
                9 -> "华为内购"
                else -> ""
            }
            val info = String.format("支付时间：%s\n套餐名称：%s\n生效日期：%s\n支付方式：%s", payTime, payResult.name, duration, type)
            findViewById<TextView>(R.id.tv_content).text = info
        } else { //支付失败
            // Failure hides the whole success scroll view, while the success branch only toggles
            // ll_success inside it.
            findViewById<ScrollView>(R.id.sv_success).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_fail).visibility = View.VISIBLE
        }
    }

    override fun initListeners() {
        // Back closes only this screen and leaves MemberActivity in place.
        findViewById<TitleBar>(R.id.title_bar).leftTv.onClick {
            finish()
        }
        // Posts BottomTabEvent(2) to the default EventBus before closing MemberActivity and then
        // this activity.
        findViewById<TextView>(R.id.start_learn).onClick {
            EventBus.getDefault().post(BottomTabEvent(2))
            ActivityManager.finishActivity(MemberActivity::class.java)
            finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_pay_result

    override fun getPresenter() = presenter

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE)
    }

    override fun showAdvertisement(advertisements: ArrayList<Advertisement>) {
        // Only the first advertisement is used. An empty list leaves banner_parent at the
        // visibility the layout gives it.
        if (advertisements.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.banner_parent).visibility = View.VISIBLE
            // 广告图
            Glide.with(getActivityContext()).load(advertisements[0].showPictureUrl)
                    .error(R.drawable.ic_banner_error)
                    .into(findViewById<ImageView>(R.id.banner))
            // The click handler captures the list, so it keeps opening the first entry's linkItem.
            findViewById<ImageView>(R.id.banner).onClick {
                CommonUtils.navigateToUrl(advertisements[0].linkItem, getActivityContext())
            }
        }
    }
}
