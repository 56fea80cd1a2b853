/*
 * Shows course levels as a single-choice list whose selection is stored in the activity's
 * selectedIndex rather than in the adapter, so other code on the activity reads the same choice.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.course.CourseLevel

class ChooseLevelAdapter(private val activity: CourseDetailsActivity, detail: CourseDetail, i: Int,
                         list: List<CourseLevel>)
    : BaseQuickAdapter<CourseLevel, BaseViewHolder>(i, list) {

    override fun convert(helper: BaseViewHolder, item: CourseLevel) {
        // A row's position comes from mData.indexOf, which matches by equals, so with two equal
        // levels both resolve to the first match's position.
        helper.getView<LinearLayout>(com.sdd.tutu.R.id.root)
                .setBackgroundResource(if (activity.selectedIndex ==
                        mData.indexOf(item)) R.drawable.background_ffd544_10 else R.drawable.background_ffffff_10)
        helper.setText(com.sdd.tutu.R.id.name, item.bookName)
        helper.setText(R.id.info, item.copyWriter)
        helper.getView<View>(com.sdd.tutu.R.id.root)
                .setOnClickListener {
                    activity.selectedIndex = mData.indexOf(item)
                    // The whole list is rebound because the previously highlighted row must also
                    // lose its highlight.
                    notifyDataSetChanged()
                }
    }
}
