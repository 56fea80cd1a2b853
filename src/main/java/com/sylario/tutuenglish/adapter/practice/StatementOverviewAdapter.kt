/*
 * Loads each option's icon with Glide into a card. The caller sets wrapContent before binding:
 * true keeps cards at content size, and false sizes them to fit two across a 320 dp width.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS

class StatementOverviewAdapter(list: ArrayList<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_statement_overview, list) {

    var wrapContent = true;

    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        val cardView = helper.getView<CardView>(R.id.cd_view)
        val layoutParams = cardView.layoutParams
        if (wrapContent) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // Half of 320 dp less 8 dp. For example, if dpToPx doubles values, 320 − 16 = 304 px
            // wide and 0.8 × 304 truncates to 243 px tall.
            layoutParams.width = DisplayUtils.dpToPx(mContext, 320f) / 2 - DisplayUtils.dpToPx(
                mContext,
                8f
            )
            layoutParams.height = (layoutParams.width * 0.8).toInt()
        }

        Glide.with(mContext).load(item.icon).into(helper.getView<ImageView>(R.id.iv_icon))

    }
}
