/*
 * Shows the result of a course payment or redemption, built entirely from intent extras. On
 * success, initData asks CoursePayResultPresenter to update the stored system-course state and
 * posts a "book" event. It then adds one row per course and a price breakdown. The first course's
 * payType sets the layout for the whole page: type 4 is treated as a redemption and has no price
 * section.
 */
package com.sylario.tutuenglish.view.pay.coursePayResult

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.activity_course_pay_result.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 功能支付结果页
 */
class CoursePayResultActivity: BaseActivity<IBaseView, CoursePayResultPresenter>() , IBaseView {
    private val presenter = CoursePayResultPresenter()

    override fun getPresenter() = presenter

    override fun getLayoutId() = R.layout.activity_course_pay_result

    private var isSuccess:Boolean = false
    private var courseList:List<Course>? = null
    // A validity span longer than this many years is shown as permanent
    private val foreverYears = 80


    override fun initData() {
        // A missing extra defaults to false, so the failure panel is shown.
        isSuccess = intent.getBooleanExtra("isSuccess",false)
        if (isSuccess) {
            presenter.refreshSystemCourse()
            EventBus.getDefault().post("book")
            // The success path needs a non-empty courseList extra, because every [0] lookup below
            // reads the first course.
            courseList = intent.getSerializableExtra("courseList") as ArrayList<Course>
            sv_success.visibility = View.VISIBLE
            cl_fail.visibility = View.GONE

            tv_content.text = if (courseList!![0].payType ==4) {
                String.format("兑换时间：%s",DateUtils.formatTimestamp(courseList!![0].buyAt,"yyyy-MM-dd HH:mm:ss"))
            }else {
                String.format("支付时间：%s",DateUtils.formatTimestamp(courseList!![0].buyAt,"yyyy-MM-dd HH:mm:ss"))
            }

            for (course in courseList!!) {
                val view = layoutInflater.inflate(R.layout.item_pay_result, ll, false)
                val tvContent = view.findViewById<TextView>(com.sdd.tutu.R.id.content)

                // This checks the first course, not the current one, so every row uses the same
                // format; here beginAt and endAt are millisecond timestamps.
                if (courseList!![0].payType ==4){
                    // The threshold is computed as a Long: 80 × 365 days in ms is
                    // 2,522,880,000,000, which would overflow an Int. A longer span prints 永久
                    // instead of an end time.
                    tvContent.text = "订单编号：${course.orderNo}\n" + "课程名称：%s\n开课时间：%s\n过期时间：%s"
                        .format(
                    "${course.bookName}${if (course.isHasOrdered) "（套餐外开通）" else ""}",
                    DateUtils.formatTimestamp(course.beginAt, "yyyy-MM-dd HH:mm"),
                    if (course.endAt.toLong() -  course.beginAt.toLong() > foreverYears.toLong() * 365 * 24 * 60 * 60 * 1000) "永久" else "${DateUtils.formatTimestamp(course.endAt, "yyyy-MM-dd HH:mm")}",
                    )

                }else {
                    // Here the times are strings: the last three characters are cut off, and the
                    // first four are read as the year, so a year gap over 80 shows 永久.
                    tvContent.text = "课程名称：%s\n开课时间：%s\n过期时间：%s"
                        .format(
                            "${course.bookName}${if (course.isHasOrdered) "（套餐外开通）" else ""}",
                            course.beginAt.substring(0, course.beginAt.length-3),
                            if (course.endAt.substring(0, 4).toInt() - course.beginAt.substring(0, 4).toInt() > foreverYears) "永久" else "${course.endAt.substring(0, course.endAt.length-3)}",
                        )

                }
                ll.addView(view)
            }

            contact_rl.visibility = View.VISIBLE

            if (courseList!![0].payType ==4) {
                line.visibility = View.GONE
                pay_info.visibility = View.GONE
                tv_money.visibility = View.GONE
            }else {

                tv_money.visibility = View.VISIBLE
                pay_info.visibility = View.VISIBLE
                // finalPrice arrives as a float in yuan, while oriPrice and salePrice are integers
                // in cents and are divided by 100.
                val finalPrice = String.format("%.02f", (intent.getFloatExtra("finalPrice",0f)))
                tv_money.text = "本次共消费${finalPrice}元"
                tv_total.text = String.format("￥ %s", String.format("%.02f",intent.getIntExtra("oriPrice",0)/100f))

                // The discount is in cents: oriPrice 19900 and salePrice 14900 give 5000, shown as
                // -￥ 50.00.
                val preferential = intent.getIntExtra("oriPrice",0) - intent.getIntExtra("salePrice",0)
                tv_preferential.text = String.format("-￥ %s", String.format("%.02f",preferential/100f))

                // This is the saving beyond the sale price: salePrice 14900 and finalPrice 139.0
                // give 10.0. The row stays hidden only when the result is exactly zero.
                val isSave = intent.getIntExtra("salePrice",0)/100f - intent.getFloatExtra("finalPrice",0f)
                if (isSave != 0f) {
                    tv_save.visibility = View.VISIBLE
                    textView30.visibility = View.VISIBLE
                    tv_save.text = "-￥ ${String.format("%.02f",isSave)}"
                }
                tv_actual.text = String.format("￥ %s", String.format("%.02f",intent.getFloatExtra("finalPrice",0f)))
            }

            // The icon and link come from the first course that is not already ordered; first
            // throws if every course has isHasOrdered set.
            Glide.with(this).load(courseList!!.first { !it.isHasOrdered}.iconClass).error(R.drawable.ic_banner_error).into(img)

            img.onClick {
                CommonUtils.navigateToUrl(courseList!!.first { !it.isHasOrdered}.linkClass, activityContext)
            }
        }else {
            sv_success.visibility = View.GONE
            cl_fail.visibility = View.VISIBLE
        }

    }

    override fun initListeners() {
        title_bar.leftTv.onClick {
            finish()
        }
        start_learn.onClick {
            EventBus.getDefault().post(BottomTabEvent(1))
            finish()
        }
    }

    override fun initView() {
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        StatusBarCompat.setStatusBarColor(activityContext as Activity, -1)
    }


}
