/*
 * Lists ExchangeCourse entries with icon, name, start date and expiry date. The expiry shows "永久"
 * when the span exceeds a fixed threshold. In the evaluation flow, the item found first in the
 * data gets a recommend marker.
 */
package com.sylario.tutuenglish.adapter.mine

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.ExchangeCourse

import java.text.SimpleDateFormat
import java.util.Date

class ExchangeCourseAdapter(data: List<ExchangeCourse>, private val isEvaluate: Boolean) :
    BaseQuickAdapter<ExchangeCourse, BaseViewHolder>(R.layout.item_exchange_confirm_course, data) {

    /**
     * 86,400,000 ms per day times 29200L, computed in Long arithmetic: 2,522,880,000,000 ms.
     */
    private val forever = 24 * 60 * 60 * 1000 * 29200L //29200天
    private val format = SimpleDateFormat("yyyy.MM.dd")
    override fun convert(helper: BaseViewHolder, item: ExchangeCourse) {
        Glide.with(mContext).load(item.icon).error(R.mipmap.part_error)
            .into(helper.getView<ImageView>(com.sdd.tutu.R.id.img))

        helper.setText(R.id.level, item.name)
        // beginDate is used as epoch milliseconds for Date and rendered with the yyyy.MM.dd
        // pattern.
        helper.setText(R.id.startTime, "开课时间： " +format.format(Date(item.beginDate)))
        // The span endDate minus beginDate is compared with forever. Only a longer span prints
        // "永久"; an equal one still prints the date.
        helper.setText(R.id.endTime, "到期时间： " +if (item.endDate-item.beginDate>forever) "永久" else format.format(Date(item.endDate)))

        //是否是评测流程 如果是展示第一个 课程 推荐
        helper.setVisible(com.sdd.tutu.R.id.recommend,isEvaluate&&data.indexOf(item)==0)
    }
}
