/*
 * Binds plain strings into TextViews, one token per item, for a flexbox list.
 */
package com.sylario.tutuenglish.adapter.practice

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.google.android.flexbox.FlexboxLayoutManager

class SentenceFollowUpTextAdapter(list: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text, list) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val contentView = helper.getView<TextView>(R.id.tv_content)
        val layoutParams = contentView.layoutParams
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            // The flex basis is overridden only for views inside a FlexboxLayoutManager; other
            // layout params are left as inflated.
            layoutParams.flexBasisPercent = 0.00f
        }
        helper.setText(R.id.tv_content, item)
    }
}
