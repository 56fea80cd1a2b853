/*
 * Binds each course to a price card and lets the user pick one. The chosen position lives on the
 * activity as selectedIndex. A click redraws every card and then asks the activity to show price
 * details for the course page at that position.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail

/**
 * @des 课程类型
 **/
internal class CourseTypeTwoAdapter(private val activity: CourseDetailsActivity, private val detail: CourseDetail, layoutResId: Int, data: List<Course>) : BaseQuickAdapter<Course, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Course) {
        helper.setVisible(R.id.ll1, true)
        helper.setVisible(R.id.ll2, false)
        helper.setVisible(R.id.has_buy, item.isHasOrdered)

        val root = helper.getView<FrameLayout>(com.sdd.tutu.R.id.root)
        // Selection wins over ordered state: the selected card is yellow, an already ordered card
        // is grey, and any other card is white.
        root.setBackgroundResource(if (activity.selectedIndex == data.indexOf(item)) R.drawable.background_ffd544_10 else if (item.isHasOrdered) R.drawable.background_eeeeee_10 else R.drawable.background_ffffff_10)
        // salePrice is divided by 100 and shown with two decimals, so 19900 becomes "199.00".
        val price = String.format("%.02f", item.salePrice.toFloat() / 100)
        helper.setText(com.sdd.tutu.R.id.price, price)
        val averagePrice = String.format("%.02f", item.pricePerPart)
        helper.setText(R.id.average_price, "￥$averagePrice" + "/课")
        helper.setText(com.sdd.tutu.R.id.name, item.bookName)
        helper.setText(R.id.info, "含1个级别，共" + item.totalParts + "节课")
        root.setOnClickListener {
            // Ordered courses cannot be selected. Because indexOf returns the first equal item,
            // duplicate entries always select the first of them.
            if (!item.isHasOrdered) {
                activity.selectedIndex = data.indexOf(item)
                // Redraws every card so the previous selection loses its highlight.
                notifyDataSetChanged()
                // Relies on coursePages lining up with the adapter data by position. An index past
                // the end of coursePages throws here.
                val course = detail.coursePages[activity.selectedIndex]
                course.type = 2
                activity.showPriceDetails(course)
            }
        }
    }
}
