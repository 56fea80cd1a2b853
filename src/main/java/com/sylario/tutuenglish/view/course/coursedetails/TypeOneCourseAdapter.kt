/*
 * Binds course pages as single-choice rows with ll1 shown and ll2 hidden, showing the total price,
 * per-lesson price, name and level and lesson count. The choice is stored in the activity's
 * selectedIndex. A tap updates it, redraws all rows to move the highlight, and asks the activity
 * to show the price info for that page.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Course
import com.sylario.tutuenglish.data.course.CourseDetail

class TypeOneCourseAdapter(private val activity: CourseDetailsActivity, private val detail: CourseDetail, i: Int,
                           list: List<Course>)
    : BaseQuickAdapter<Course, BaseViewHolder>(i, list) {

    override fun convert(helper: BaseViewHolder, item: Course) {
        helper.apply {
            setGone(R.id.ll1, true)
            setGone(R.id.ll2, false)
            getView<FrameLayout>(com.sdd.tutu.R.id.root)
                    .setBackgroundResource(if (activity.selectedIndex ==
                            mData.indexOf(item)) R.drawable.background_ffd544_10 else R.drawable.background_ffffff_10)
            // Prices are divided by 100 and shown with two decimals: 12990 becomes 129.90.
            setText(com.sdd.tutu.R.id.price, "%.02f".format(item.salePrice.toFloat() / 100f))
            setText(R.id.average_price, "￥${"%.02f".format(item.pricePerPart)}/课")
            setText(com.sdd.tutu.R.id.name, item.bookName)
            setText(R.id.info, "含1个级别，共${item.totalParts}节课")
            getView<FrameLayout>(com.sdd.tutu.R.id.root)
                    .setOnClickListener {
                        activity.selectedIndex = mData.indexOf(item)
                        notifyDataSetChanged()
                        // The page is read from detail.coursePages by adapter position, so the
                        // adapter's list must keep the same order as coursePages.
                        activity.showPriceInfo(detail.coursePages[activity.selectedIndex])
                    }
        }
    }

}
