/*
 * Binds purchasable course packages as single-choice rows with ll2 shown and ll1 hidden, marks
 * packages already ordered, and lets the user pick one of the rest. The choice is stored in the
 * activity's selectedIndex. A tap redraws every row and asks the activity to show price details
 * for the course at that index in the courses list.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Course

class LevelCourseAdapter(private val activity: CourseDetailsActivity, private val courses: List<Course>, i: Int,
                         list: List<Course>)
    : BaseQuickAdapter<Course, BaseViewHolder>(i, list) {

    override fun convert(helper: BaseViewHolder, item: Course) {
        helper.apply {
            setGone(R.id.ll1, false)
            setGone(R.id.ll2, true)
            getView<View>(com.sdd.tutu.R.id.root)
            // The selected state wins over the ordered state, so an ordered row gets the ordered
            // background only when it is not the selected one.
            getView<FrameLayout>(com.sdd.tutu.R.id.root)
                    .setBackgroundResource(if (activity.selectedIndex ==
                            mData.indexOf(item)) R.drawable.background_ffd544_10 else
                        if (item.isHasOrdered) R.drawable.background_eeeeee_10 else R.drawable.background_ffffff_10)
            setGone(R.id.has_buy, item.isHasOrdered)
            // salePrice is divided by 100 and shown with two decimals: 12990 becomes 129.90.
            setText(R.id.price2, "%.02f".format(item.salePrice / 100f))
            setText(R.id.average_price, "￥${"%.02f".format(item.pricePerPart)}/课")
            setText(com.sdd.tutu.R.id.tv1, item.pkgDesc)
            setText(com.sdd.tutu.R.id.tv2, item.pkgTips)
            // The paint flags are set in both branches because a recycled holder keeps the
            // strike-through from the row it showed before.
            if (item.isUnderline) {
                getView<TextView>(com.sdd.tutu.R.id.tv2).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                getView<TextView>(com.sdd.tutu.R.id.tv2).paint.flags = 0
            }

            getView<FrameLayout>(com.sdd.tutu.R.id.root)
                    .setOnClickListener {
                        // Ordered packages ignore taps, so this listener never moves selectedIndex
                        // onto one of them.
                        if (item.isHasOrdered) return@setOnClickListener
                        activity.selectedIndex = mData.indexOf(item)
                        notifyDataSetChanged()
                        activity.showPriceDetails(courses[activity.selectedIndex])
                    }
            // The tag is shown only for packages that carry the special flag and are not yet
            // ordered.
            setGone(R.id.tag, item.isSpecialTag && !item.isHasOrdered)
            setText(R.id.tag, item.copyWriter)
        }
    }
}
