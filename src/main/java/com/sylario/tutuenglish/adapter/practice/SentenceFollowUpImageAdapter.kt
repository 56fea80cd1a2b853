/*
 * Loads image URLs into rounded cards inside a Flexbox list. A lone image keeps its own size
 * unless wrapContent is set. Otherwise each card is a fixed square. Sizing and rounding apply only
 * when the card's layout params are Flexbox params.
 */
package com.sylario.tutuenglish.adapter.practice

import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * 文字跟读的图片适配器
 */
class SentenceFollowUpImageAdapter(list:List<String>?): BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_statement_overview, list) {
    /**
     * When true, it forces the fixed square size even for a single image; convert reads it, so it
     * must be set before binding.
     */
    var wrapContent =false
    override fun convert(helper: BaseViewHolder, item: String) {
        val cd_view = helper.getView<CardView>(R.id.cd_view)
        val layoutParams = cd_view.layoutParams
        if (layoutParams is FlexboxLayoutManager.LayoutParams){
            if (data.size==1&&!wrapContent){
                layoutParams.width = FlexboxLayoutManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = FlexboxLayoutManager.LayoutParams.WRAP_CONTENT
            }else{
                // Five cards per 340dp row minus 8dp of spacing; at density 2 that is 680 / 5 - 16
                // = 120 px, and the height copies it.
                layoutParams.width = DisplayUtils.dpToPx(mContext, 340f) / 5 - DisplayUtils.dpToPx(mContext, 8f)
                layoutParams.height = layoutParams.width
            }
            val cd_view = helper.getView<CardView>(R.id.cd_view)
            // Rounds the card corners by 10dp converted to pixels.
            cd_view.radius= DisplayUtils.dpToPx(mContext,10f).toFloat()
        }
        Glide.with(mContext).load(item).into(helper.getView<ImageView>(com.sdd.tutu.R.id.iv_icon))
    }
}
