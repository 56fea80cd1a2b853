/*
 * Binds one course-part card in a vacation course's horizontal list: icon, name, a lock overlay,
 * margins set by position and a score badge. Click handling lives in the outer adapter, which
 * reads this adapter's data.
 */
package com.sylario.tutuenglish.adapter.course

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.VacationCoursePart
import org.jetbrains.anko.backgroundResource

class VacationGiftItemAdapter(list: List<VacationCoursePart>) : BaseQuickAdapter<VacationCoursePart, BaseViewHolder>(R.layout.item_vacation_gift_course, list) {

    override fun convert(helper: BaseViewHolder, item: VacationCoursePart) {
        Glide.with(mContext).load(item.icon).placeholder(R.mipmap.part_error).into(helper.getView<ImageView>(R.id.iv_course))

        helper.setText(com.sdd.tutu.R.id.tv_course_name, item.textBookName)
        // The overlay is hidden only when canLock is exactly 1; any other value shows it.
        if (item.canLock == 1) {
            helper.getView<View>(R.id.rl_canLock).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.rl_canLock).visibility = View.VISIBLE
        }
        val cardView = helper.getView<CardView>(R.id.cardView)
        // Margins are reset on every bind because recycled views move between positions. The first
        // card gets 20dp start and 8dp end, the last gets 8dp and 20dp, and the rest get 8dp on
        // both sides, so the edges get 20dp and neighbouring cards sit 16dp apart.
        when (helper.layoutPosition) {
            0 -> (cardView.layoutParams as RelativeLayout.LayoutParams).also {
                it.marginStart = DisplayUtils.dpToPx(mContext,20f)
                it.marginEnd = DisplayUtils.dpToPx(mContext,8f)
            }.let {
                cardView.layoutParams = it
            }
            (mData.size-1)-> (cardView.layoutParams as RelativeLayout.LayoutParams).also {
                it.marginStart = DisplayUtils.dpToPx(mContext,8f)
                it.marginEnd = DisplayUtils.dpToPx(mContext,20f)
            }.let {
                cardView.layoutParams = it
            }
            else -> (cardView.layoutParams as RelativeLayout.LayoutParams).also {
                it.marginStart = DisplayUtils.dpToPx(mContext,8f)
                it.marginEnd = DisplayUtils.dpToPx(mContext,8f)
            }.let {
                cardView.layoutParams = it
            }
        }
        // A score of 80 or more shows the learn_item_90 badge, 1 to 79 shows learn_item_60, and 0
        // or less hides it. The text is set in every case, so a score of 65 shows "65" on the 60
        // badge.
        helper.getView<TextView>(R.id.scoreNum).also {
            if (item.score >= 80) {
                it.backgroundResource = R.mipmap.learn_item_90
                it.visibility = View.VISIBLE

            } else if (item.score > 0) {
                it.backgroundResource = R.mipmap.learn_item_60
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
            it.text = "${item.score}"
        }

    }
}
