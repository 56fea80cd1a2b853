/*
 * Binds image URLs into cards and loads each image with Glide. A single image keeps its natural
 * size, while two or more images are sized to fit two across a 320 dp width.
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
import com.google.android.flexbox.FlexboxLayoutManager

class SentenceFollowUpSceneAdapter(list: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_statement_overview, list) {


    override fun convert(helper: BaseViewHolder, item: String) {
        val cardView = helper.getView<CardView>(R.id.cd_view)
        val layoutParams = cardView.layoutParams
        // Sizing applies only when the card's params come from FlexboxLayoutManager; under any
        // other layout manager the card keeps its inflated size.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            if (data.size != 1) {
                // Each card is half of 320 dp less 5 dp. For example, if dpToPx doubles values,
                // 640 / 2 − 10 = 310 px wide and 0.8 × 310 = 248 px tall.
                layoutParams.width = DisplayUtils.dpToPx(mContext, 320f) / 2 - DisplayUtils.dpToPx(
                    mContext,
                    5f
                )
                layoutParams.height = (layoutParams.width * 0.8).toInt()
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        Glide.with(mContext).load(item).into(helper.getView<ImageView>(R.id.iv_icon))

    }
}
