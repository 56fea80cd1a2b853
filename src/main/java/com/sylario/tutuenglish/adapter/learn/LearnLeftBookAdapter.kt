/*
 * Fills one item_learn_left row per LearnLeftBook when BaseQuickAdapter calls convert for a
 * visible position. Each bind sets the course name, progress text and bar, start-date line,
 * main-course flag and icon. Every visibility is set on both branches, so a recycled holder never
 * keeps the previous book's state.
 */
package com.sylario.tutuenglish.adapter.learn

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.learn.LearnLeftBook

class LearnLeftBookAdapter(list: List<LearnLeftBook>) :
    BaseQuickAdapter<LearnLeftBook, BaseViewHolder>(R.layout.item_learn_left, list) {
    override fun convert(helper: BaseViewHolder, item: LearnLeftBook) {
        helper.setText(R.id.tv_course_left_name, item.textBookName)
        helper.setText(R.id.tv_course_left_schedule, "课程进度${item.schedule}%")
        helper.getView<ProgressBar>(R.id.pb_course_left_schedule).progress = item.schedule
        // Only the row at layout position 0 shows the status view. Setting it false elsewhere
        // clears it on recycled holders.
        helper.setVisible(R.id.status, helper.layoutPosition == 0)

        // Whether the time line shows depends on endAt being non-null, but its text is built from
        // beginAt. Only the part before the first space is kept, and each dash becomes a dot.
        if (item.endAt != null) {
            helper.getView<TextView>(R.id.tv_course_left_time).visibility = View.VISIBLE
            //开课时间只取日期部分，并把 - 换成 .
            helper.setText(
                R.id.tv_course_left_time,
                "开课时间 " + item.beginAt.split(" ")[0].replace("-", ".")
            )
        } else {
            helper.getView<TextView>(R.id.tv_course_left_time).visibility = View.GONE
        }

        if (item.mainCourse) {
            helper.getView<ImageView>(R.id.iv_flag).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.iv_flag).visibility = View.GONE
        }

        // If the icon fails to load, ic_course_error is shown instead.
        Glide.with(mContext).load(item.textBookIcon).error(R.drawable.ic_course_error)
            .into(helper.getView<ImageView>(R.id.iv_course_left))
    }
}
