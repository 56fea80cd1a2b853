/*
 * Binds HomeElementCard entries into cards whose layout depends on the column count given at
 * construction. Clicks log an event with the card's title and then open its link. The first and
 * last cards get 15dp outer margins, and every bind rewrites both margins.
 */
package com.sylario.tutuenglish.adapter.course

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.HomeElementCard
import com.sylario.tutuenglish.util.app.CommonUtils
import org.jetbrains.anko.sdk27.coroutines.onClick

class CourseCardAdapter(private val columnCount: Int, list: List<HomeElementCard>) :
    BaseQuickAdapter<HomeElementCard, BaseViewHolder>(R.layout.item_course_card, list) {
    override fun convert(helper: BaseViewHolder, item: HomeElementCard) {
        // A count of exactly 2 shows rl1 with iv_course and tv_course_name. Any other count, such
        // as 3, shows rl2 with the second image and title views. The other block is hidden each
        // time because holders are reused.
        if (columnCount == 2) {
            helper.getView<RelativeLayout>(R.id.rl1).visibility = View.VISIBLE
            helper.getView<RelativeLayout>(R.id.rl2).visibility = View.GONE
            Glide.with(mContext).load(item.img).error(R.mipmap.part_error)
                .into(helper.getView<ImageView>(R.id.iv_course))
            helper.setText(com.sdd.tutu.R.id.tv_course_name, item.title)
        } else {
            helper.getView<RelativeLayout>(R.id.rl2).visibility = View.VISIBLE
            helper.getView<RelativeLayout>(R.id.rl1).visibility = View.GONE
            Glide.with(mContext).load(item.img).error(R.mipmap.part_error)
                .into(helper.getView<ImageView>(R.id.iv_course2))
            helper.setText(R.id.tv_course_name2, item.title)
        }

        helper.itemView.onClick {
            // The event follows the same split: 2 logs the TwoCard event and anything else logs
            // the ThreeCard one, each with the title under "name".
            if (columnCount == 2) CommonUtils.recordEventWithData(mContext,"Homepage_TwoCard_Whole_Click", mapOf("name" to item.title))
            else CommonUtils.recordEventWithData(mContext,"Homepage_ThreeCard_Whole_Click", mapOf("name" to item.title))
            CommonUtils.navigateToUrl(item.link, mContext)
            }


        // Edge spacing: the first item gets a start margin, the last one an end margin
        val root = helper.getView<FrameLayout>(com.sdd.tutu.R.id.root)
        // The checks compare by equality with the first and last entries. In a one-item list that
        // item is both, and the first branch wins, so it gets the 15dp start margin and no end
        // margin.
        if (item == data.first()) {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = DisplayUtils.dpToPx(mContext, 15f)
            layoutParams.marginEnd = 0
            root.layoutParams = layoutParams
        } else if (item == data.last()) {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = DisplayUtils.dpToPx(mContext, 15f)
            root.layoutParams = layoutParams
        } else {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
            root.layoutParams = layoutParams
        }
    }

}
