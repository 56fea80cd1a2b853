/*
 * Binds each purchased Course into an order row: title, purchase time, price or redemption label,
 * course period, cover image, a study-status label and an optional link button. The period and
 * status come from the sub-courses in pkgOrderCourse not flagged isHasOrdered. From these it takes
 * the first one's beginAt and the last one's endAt as "yyyy-MM-dd HH:mm:ss" strings. When none
 * qualify, the period falls back to the Course's own beginAt and endAt read as millisecond
 * timestamps, and no status is set.
 */
package com.sylario.tutuenglish.adapter.course

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.flyco.roundview.RoundTextView

import java.text.SimpleDateFormat

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import org.jetbrains.anko.sdk27.coroutines.onClick

class BuyCourseAdapter(list: List<Course>) :
    BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_buy_course, list) {
    /**
     * Equals 80 × 365 days in milliseconds, 2,522,880,000,000; the 80L first operand keeps the
     * whole product in Long arithmetic.
     */
    private val maxDurationMillis = 80L * 365 * 24 * 60 * 60 * 1000 // 80年的毫秒数

    /**
     * Parses the sub-course date strings for the status check, using the device's default time
     * zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun convert(helper: BaseViewHolder, item: Course) {
        // The package description is preferred, and bookName is shown when pkgDesc is null or
        // empty.
        helper.setText(
            R.id.tv_course_name,
            if (item.pkgDesc.isNullOrEmpty()) item.bookName else item.pkgDesc
        )
        helper.setText(R.id.tv_time, DateUtils.formatTimestamp(item.buyAt, "yyyy-MM-dd HH:mm:ss"))
        //兑换类型，不展示单位为分的支付价格
        if (item.buyType?.contains("兑换") == true) {
            helper.setText(R.id.tv_money, item.buyType)
        } else {
            // orderAmount holds cents, which CommonUtils.formatCentsToYuan turns into yuan text.
            helper.setText(
                R.id.tv_money,
                "付款总额￥ ${CommonUtils.formatCentsToYuan(item.orderAmount.toString())}"
            )
        }
        val pkgOrderCourse = item.pkgOrderCourse
        val newItems = mutableListOf<Course>()
        // The filter keeps pkgOrderCourse's order, so first and last below are the first and last
        // unordered sub-courses in that sequence.
        for (i in pkgOrderCourse) {
            if (!i.isHasOrdered) {
                newItems.add(i)
            }
        }
        if (newItems.isNotEmpty() && newItems.first()?.beginAt != null && newItems.last()?.endAt != null) {
            val courseTimeText = buildString {
                // Dropping the last three characters removes ":ss" from a "yyyy-MM-dd HH:mm:ss"
                // string and leaves minute precision.
                append("开课时间：").appendLine(
                    newItems.first()?.beginAt?.substring(0, newItems.first()?.beginAt!!.length - 3)
                )
                append("过期时间：")
                // Expiry compares only the four-character year prefixes. A gap of 80 or more years
                // shows 永久 (permanent), while a gap of 79 still shows the trimmed end time.
                append(
                    if (newItems.last()?.endAt?.substring(0, 4)!!.toInt() - newItems.first()?.beginAt
                            ?.substring(0, 4)!!.toInt() < 80
                    ) {
                        newItems.last()?.endAt?.substring(
                            0, newItems.last()?.endAt!!.length - 3
                        )
                    } else {
                        "永久"
                    }
                )

            }
            helper.setText(R.id.tv_course_time, courseTimeText)
        } else if (item.beginAt != null && item.endAt != null) {
            // This fallback treats beginAt and endAt as millisecond timestamps, both for
            // formatting and for the span check.
            val courseTimeText = buildString {
                append("开课时间：")
                append(DateUtils.formatTimestamp(item.beginAt, "yyyy-MM-dd HH:mm"))
                append("\n")
                append("过期时间：")
                val timeDifference = (item.endAt.toLong()) - (item.beginAt.toLong())
                // A span exactly equal to maxDurationMillis still shows the end date; only a
                // strictly longer span is shown as permanent.
                if (timeDifference <= maxDurationMillis) {
                    // 如果时间差在允许范围内，显示具体日期
                    append(DateUtils.formatTimestamp(item.endAt, "yyyy-MM-dd HH:mm"))
                } else {
                    // 如果超过允许范围，则视为永久
                    append("永久")
                }
            }
            helper.setText(R.id.tv_course_time, courseTimeText)
        }


        // CenterCrop runs before the 10dp rounded-corner transform, so the corners are cut from
        // the already cropped image.
        Glide.with(mContext).load(item.icon).error(R.drawable.ic_course_error)
            .transforms(
                CenterCrop(),
                RoundedCornersTransformation(DisplayUtils.dpToPx(mContext, 10f), 0, RoundedCornersTransformation.CornerType.ALL)
            ).into(helper.getView<ImageView>(R.id.iv_course))
        val nowDate = System.currentTimeMillis()
        val firstBeginAt = newItems.firstOrNull()?.beginAt
        val lastEndAt = newItems.lastOrNull()?.endAt
        // dateFormat.parse throws ParseException if either string does not match "yyyy-MM-dd
        // HH:mm:ss". A current time exactly on the begin or end instant falls through to 学习中
        // (studying).
        if (firstBeginAt != null && lastEndAt != null) {
            //判断未开课
            if (nowDate < dateFormat.parse(firstBeginAt).time) {
                helper.getView<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(mContext, R.color.color_FF9D))
                helper.setText(R.id.tv_status, "未开课")
            } else if (nowDate > dateFormat.parse(lastEndAt).time) {
                helper.getView<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(mContext, R.color.textColorSubTitle))
                helper.setText(R.id.tv_status, "已结课")
            } else {
                helper.getView<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccentGreen))
                helper.setText(R.id.tv_status, "学习中")
            }
        }
        // The button shows only for a non-empty linkClass; TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(item.linkClass)) {
            helper.getView<RoundTextView>(R.id.rtv_btn).visibility = View.GONE
        } else {
            helper.getView<RoundTextView>(R.id.rtv_btn).visibility = View.VISIBLE
        }
        // The click listener is attached even when the button is hidden, and it opens linkClass
        // through CommonUtils.navigateToUrl.
        helper.getView<RoundTextView>(R.id.rtv_btn).onClick {
            CommonUtils.navigateToUrl(item.linkClass, mContext)
        }
    }
}
