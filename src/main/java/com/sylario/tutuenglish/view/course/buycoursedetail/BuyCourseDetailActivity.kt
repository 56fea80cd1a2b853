/*
 * Shows the details of one purchased course passed in as a serialized Course extra: its learning
 * status, the courses it contains with start and expiry times, the order and payment details, and
 * a contact and banner area. initView reads the extra into the lateinit course field. initData
 * renders from that field, and the handlers set up in initListeners read it when tapped. Status
 * and times come from the package's items when they carry date strings, and otherwise from the
 * course's own numeric timestamps.
 */
package com.sylario.tutuenglish.view.course.buycoursedetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.course.buycourse.BuyCourseActivity
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import com.melririx.dialog_factory.DialogFactory

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onScrollChange
import org.jetbrains.anko.startActivity

class BuyCourseDetailActivity : BaseActivity<IBaseView, BuyCourseDetailPresenter>(), IBaseView {
    private var presenter = BuyCourseDetailPresenter()
    //有效期跨度超过该年数时显示为永久
    private val maxYears = 80
    /**
     * Assigned only in initView from the "course" intent extra; initData and every click handler
     * read it, so they depend on initView having run first.
     */
    private lateinit var course: Course
    /**
     * Built on the first tap of the copy button and reused on later taps, so the dialog view is
     * inflated only once.
     */
    private var dialogFactory: DialogFactory? = null
    override fun initData() {
        findViewById<TextView>(R.id.textView20)
            .text = String.format("添加班主任微信号 %s", course.chatNo)
        //时间处理
        val currentTime = System.currentTimeMillis()
        // Package items hold beginAt and endAt as date strings in this pattern, while
        // course.beginAt and course.endAt are read as millisecond numbers with toLong.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Only items with isHasOrdered false count toward the package status: the first one's
        // beginAt starts the range and the last one's endAt ends it.
        val courseList = ArrayList<Course>()
        course.pkgOrderCourse.forEach {
            if (!it.isHasOrdered) {
                courseList.add(it)
            }
        }
        // Falls back to the course's own timestamps when no package item qualifies or the bounding
        // dates are missing.
        if (courseList.isEmpty() || courseList.first().beginAt == null || courseList.last().endAt == null) {
            // The nested apply blocks run only when both course.beginAt and course.endAt are
            // non-null; otherwise the status and course list are left as the layout defines them.
            course.beginAt?.apply {
                course.endAt?.apply {
                    //开课状态
                    if (currentTime < course.beginAt!!.toLong()) {//未开课
                        findViewById<TextView>(R.id.tv_status).text =
                            "未开课"
                        findViewById<ImageView>(R.id.imageView10)
                            .setImageResource(R.mipmap.course_unstart)
                    } else {
                        if (currentTime > course.endAt!!.toLong()) {//已结课
                            findViewById<TextView>(R.id.tv_status).text =
                                "已结课"
                            findViewById<ImageView>(R.id.imageView10)
                                .setImageResource(R.mipmap.course_finish)
                        } else {//学习中
                            findViewById<TextView>(R.id.tv_status).text =
                                "学习中"
                            findViewById<ImageView>(R.id.imageView10)
                                .setImageResource(R.mipmap.course_learing)
                        }
                    }
                    // The row is inflated with attachToRoot false so the ll container supplies
                    // layout params, and it is added explicitly below.
                    val itemView =
                        layoutInflater.inflate(
                            R.layout.item_course_buy_one,
                            findViewById<LinearLayout>(R.id.ll),
                            false
                        )
                    Glide.with(getActivityContext())
                        .load(course.icon)
                        .error(R.drawable.ic_course_error)
                        .into(itemView.findViewById<ImageView>(R.id.img))

                    itemView.findViewById<TextView>(R.id.name).text = course.bookName
                    // The threshold is computed in Long: 80 × 365 × 86,400,000 = 2,522,880,000,000
                    // ms, which would overflow Int. Any longer span shows "永久" (permanent) instead
                    // of an expiry date.
                    itemView.findViewById<TextView>(R.id.time).text = String.format(
                        "开课时间：%s\n过期时间：%s",
                        DateUtils.formatTimestamp(course.beginAt, "yyyy-MM-dd HH:mm"),
                        if (course.endAt!!.toLong() - course.beginAt!!.toLong() > maxYears.toLong() * 365 * 24 * 60 * 60 * 1000) {
                            "永久"
                        } else {
                            DateUtils.formatTimestamp(course.endAt, "yyyy-MM-dd HH:mm")
                        }
                    )
                    findViewById<LinearLayout>(R.id.ll).addView(itemView)
                }
            }
        } else {
            //开课状态
            if (currentTime < simpleDateFormat.parse(courseList.first().beginAt!!).time) {//未开课
                findViewById<TextView>(R.id.tv_status).text =
                    "未开课"
                findViewById<ImageView>(R.id.imageView10)
                    .setImageResource(R.mipmap.course_unstart)
            } else {
                if (currentTime > simpleDateFormat.parse(courseList.last().endAt!!).time) {//已结课
                    findViewById<TextView>(R.id.tv_status).text =
                        "已结课"
                    findViewById<ImageView>(R.id.imageView10)
                        .setImageResource(R.mipmap.course_finish)
                } else {//学习中
                    findViewById<TextView>(R.id.tv_status).text =
                        "学习中"
                    findViewById<ImageView>(R.id.imageView10)
                        .setImageResource(R.mipmap.course_learing)
                }
            }
            // Every package item gets a row, including those with isHasOrdered true, which get the
            // suffix marking them as opened outside the package; only the status above is limited
            // to the not-ordered items.
            course.pkgOrderCourse.forEach {
                val itemView =
                    layoutInflater.inflate(
                        R.layout.item_course_buy_one,
                        findViewById<LinearLayout>(R.id.ll),
                        false
                    )
                Glide.with(getActivityContext())
                    .load(it.icon)
                    .error(R.drawable.ic_course_error)
                    .into(itemView.findViewById<ImageView>(R.id.img))

                itemView.findViewById<TextView>(R.id.name).text =
                    "${it.bookName}${if (it.isHasOrdered) {
                        "（套餐外开通）"
                    } else {
                        ""
                    }}"
                // The time line is filled only when both strings exist. For begin "2020-03-01
                // 08:00:00" and end "2101-03-01 08:00:00", the years differ by 81 > 80, so expiry
                // shows "永久". The dropped last three characters remove ":00", giving "2020-03-01
                // 08:00".
                if (it.beginAt != null && it.endAt != null) {
                    itemView.findViewById<TextView>(R.id.time).text =
                        "开课时间:${
                            it.beginAt!!.substring(0, it.beginAt!!.length - 3)
                        }\n过期时间:${if(it.endAt!!.substring(0, 4).toInt() - it.beginAt!!.substring(0, 4).toInt() > maxYears){
                            "永久"
                        }else{
                            it.endAt!!.substring(0, it.endAt!!.length - 3)
                        }}"
                }
                findViewById<LinearLayout>(R.id.ll).addView(itemView)
            }
        }
        // The second label reads "兑换" (redeem) when buyType contains that word and "支付" (pay)
        // otherwise, followed by the purchase time from course.buyAt.
        findViewById<TextView>(R.id.tv_content).text =
            String.format(
                "订单编号：%s\n${if(course.buyType?.contains("兑换") == true){
                    "兑换"
                }else{
                    "支付"
                }}时间：%s\n支付方式：%s",
                course.orderNo,
                DateUtils.formatTimestamp(course.buyAt, "yyyy-MM-dd HH:mm:ss"),
                course.buyType
            )
        // Hides the contact_cl block and shows the contact_rl block in its place.
        findViewById<ConstraintLayout>(R.id.contact_cl).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.contact_rl).visibility = View.VISIBLE

        // Purchases by redemption, the sign-up tool or H5 hide the price breakdown entirely.
        if (course.buyType!!.contains("兑换") || course.buyType!!.contains("报名工具") || course.buyType!!.contains("H5购买")) {
            findViewById<ConstraintLayout>(R.id.pay_info).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.pay_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_total).text = String.format(
                "￥ %s",
                CommonUtils.formatCentsToYuan(course.orgAmt!!.toString())
            )
            // The discount is what remains after the paid amount and priceOff. With orgAmt 19900,
            // orderAmount 9900 and priceOff 2000, it is 8000 cents, passed to formatCentsToYuan.
            findViewById<TextView>(R.id.tv_preferential).text =
                String.format(
                    "-￥ %s",
                    CommonUtils.formatCentsToYuan(
                        (course.orgAmt!! - course.orderAmount - course.priceOff).toString()
                    )
                )
            findViewById<TextView>(R.id.tv_actual).text = String.format(
                "￥ %s",
                CommonUtils.formatCentsToYuan(course.orderAmount.toString())
            )
            // The saving row appears only for a non-zero priceOff. For 2000 it reads "-￥ 20.00",
            // formatted here directly rather than through formatCentsToYuan.
            if (course.priceOff != 0) {
                findViewById<TextView>(R.id.textView30).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).text =
                    "-￥ " + String.format("%.02f", course.priceOff.toFloat() / 100)
            }
        }


        Glide.with(this)
            .load(course.iconClass)
            .error(R.drawable.ic_banner_error)
            .into(findViewById<ImageView>(R.id.banner))

        // Tapping the banner hands course.linkClass to CommonUtils.navigateToUrl.
        findViewById<ImageView>(R.id.banner).onClick {
            CommonUtils.navigateToUrl(course.linkClass, getActivityContext())
        }

    }

    override fun initListeners() {
        findViewById<TitleBar>(R.id.title_bar).leftTv.onClick {
            finish()
        }
        // The title bar turns solid once the header has scrolled under it. With constraintLayout2
        // bottom 600 and title bar bottom 150, it is coloured from scrollY 450 and transparent
        // below that.
        findViewById<ScrollView>(R.id.scroll).onScrollChange { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= findViewById<ConstraintLayout>(R.id.constraintLayout2).bottom - findViewById<TitleBar>(
                    R.id.title_bar
                ).bottom
            ) {
                findViewById<TitleBar>(R.id.title_bar)
                    .setBackgroundResource(R.color.color_FCBB15)
            } else {
                findViewById<TitleBar>(R.id.title_bar)
                    .setBackgroundResource(R.color.transparent)
            }
        }
        findViewById<Button>(R.id.btn_copy).onClick {
            SystemUtil.copyToClipboard(getActivityContext(), course.chatNo)
            ToastUtils.showShort("复制成功")
            // The clipboard copy and toast happen on every tap; only the dialog creation is
            // skipped after the first time.
            if (dialogFactory == null) {
                val view =
                    LayoutInflater.from(getActivityContext())
                        .inflate(R.layout.layout_dialog_copy_wx, null)
                // dialogFactory is assigned below before the dialog is shown, so it is non-null by
                // the time either button can be tapped.
                view.findViewById<View>(R.id.rtv_cancel).onClick {
                    dialogFactory!!.dismiss()
                }
                view.findViewById<View>(R.id.rtv_open).onClick {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"))
                    getActivityContext().startActivity(intent)
                    dialogFactory!!.dismiss()
                }
                val builder = DialogFactory.Builder(getActivityContext())
                builder.setView(view)
                builder.setSize(270, 120)
                dialogFactory = builder.build()
                dialogFactory!!.show()
            } else {
                dialogFactory!!.show()
            }
        }
        findViewById<TextView>(R.id.tv_help).onClick {
            // Opens the help page at Config.actUrl with "open2" appended.
            startActivity<H5Activity>("url" to Config.actUrl + "open2")
        }

        findViewById<TextView>(R.id.start_learn).onClick {
            // Posts BottomTabEvent(1) for a subscriber to switch tabs, closes BuyCourseActivity
            // through ActivityManager, and then closes this screen.
            EventBus.getDefault().post(BottomTabEvent(1))
            ActivityManager.finishActivity(BuyCourseActivity::class.java)
            finish()
        }

    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(
            getActivityContext() as Activity,
            ContextCompat.getColor(getActivityContext(), R.color.color_FCBB15)
        )
        // The unchecked cast requires callers to put a Course under the key "course"; this is the
        // only assignment of the lateinit field.
        course = intent.getSerializableExtra("course") as Course
    }

    override fun getPresenter(): BuyCourseDetailPresenter {
        // Returns the single presenter created with the activity instead of building a new one on
        // each call.
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_detail
    }

}
