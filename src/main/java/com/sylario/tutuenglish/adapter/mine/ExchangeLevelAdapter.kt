/*
 * Labels each item_exchange_level button with its ExchangeCourse name; no other field of the
 * course is displayed.
 */
package com.sylario.tutuenglish.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.ExchangeCourse

class ExchangeLevelAdapter(data: List<ExchangeCourse>) :
    BaseQuickAdapter<ExchangeCourse, BaseViewHolder>(R.layout.item_exchange_level, data) {
    override fun convert(helper: BaseViewHolder, item: ExchangeCourse) {
        helper.setText(R.id.button, item.name)
    }
}
