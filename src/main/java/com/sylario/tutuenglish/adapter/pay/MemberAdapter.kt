/*
 * Binds membership purchase options into price cards in a RecyclerView row, where itemType 1 is
 * treated as a MemberAct offer and any other value as a MemberLevel plan. Each bind first sizes
 * the card, then fills the price, the struck-through original price and the title, then shows or
 * hides the end date and the tag. With exactly three items each card takes a third of the screen
 * width; otherwise only the first and last cards get a 10dp outer margin. The card whose list
 * index equals selectedIndex gets the yellow background. setSelectedIndex only stores the index,
 * so the list must be refreshed before the change shows.
 */
package com.sylario.tutuenglish.adapter.pay

import android.graphics.Paint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.pay.BaseMemberPay
import com.sylario.tutuenglish.data.pay.MemberAct
import com.sylario.tutuenglish.data.pay.MemberLevel
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils

class MemberAdapter(data: List<BaseMemberPay>) :
    BaseQuickAdapter<BaseMemberPay, BaseViewHolder>(R.layout.item_member_activity,data) {

    private var selectedIndex = 0


    override fun convert(helper: BaseViewHolder, item: BaseMemberPay) {
        if (data.size == 3) {
            val rootParent = helper.getView<View>(R.id.root_parent)
            val layoutParams = rootParent.layoutParams
            // Integer division of the screen width, e.g. 1080 px gives 360 px per card.
            layoutParams.width = mContext.resources.displayMetrics.widthPixels / 3
            rootParent.layoutParams = layoutParams
        } else {
            // indexOf compares by equals, so if two items are equal both get the first one's index
            // for margins and selection.
            val index = data.indexOf(item)
            val rootParent = helper.getView<View>(R.id.root_parent)
            // The cast to RecyclerView.LayoutParams is what gives access to the start and end
            // margins.
            val layoutParams = rootParent.layoutParams as RecyclerView.LayoutParams
            when (index) {
                0 -> {
                    layoutParams.marginStart = DisplayUtils.dpToPx(mContext, 10f)
                    layoutParams.marginEnd = 0
                }
                // With a single item, index 0 matches the first branch before this one, so it only
                // gets the start margin.
                data.size - 1 -> {
                    layoutParams.marginStart = 0
                    layoutParams.marginEnd = DisplayUtils.dpToPx(mContext, 10f)
                }
                else -> {
                    layoutParams.marginStart = 0
                    layoutParams.marginEnd = 0
                }
            }
            rootParent.layoutParams = layoutParams
        }
        // Any itemType other than 1 is cast to MemberLevel, and the cast throws if the object is
        // of another class.
        if (item.itemType == 1) {
            item as MemberAct
            // Amounts are held in cents and formatted to yuan through CommonUtils.
            helper.setText(R.id.tv_price, CommonUtils.instance.formatCentsToYuan(item.activeMoney.toString()))
            helper.setText(R.id.tv_price_old, "￥%s".format(CommonUtils.instance.formatCentsToYuan(item.orgAmount.toString())))
            val textView = helper.getView<TextView>(R.id.tv_price_old)
            // The OR keeps the existing paint flags and adds strike-through; the flag stays on
            // because both branches set it.
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            helper.setText(R.id.tv_member_activity_title, item.title)
            // In this holder, setGone with true makes the view visible and false makes it GONE.
            helper.setGone(R.id.tv_time_over, true)
            helper.setText(R.id.tv_time_over, "${DateUtils.formatTimestamp(item.endAt.toString(), "yyyy-MM-dd")} 结束")
            helper.setGone(R.id.tag, true)
            helper.setText(R.id.tag, item.content)

        } else {
            item as MemberLevel
            helper.setText(R.id.tv_price, CommonUtils.instance.formatCentsToYuan(item.needMoney.toString()))
            helper.setText(R.id.tv_price_old, "￥%s".format(CommonUtils.instance.formatCentsToYuan(item.orgMoney.toString())))
            val textView = helper.getView<TextView>(R.id.tv_price_old)
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            helper.setText(R.id.tv_member_activity_title, item.levelName)
            helper.setGone(R.id.tv_time_over, false)
            //十二个月的会员显示“最受欢迎”标签
            if (item.exprieDays / 30 == 12) {
                helper.setGone(R.id.tag, true)
                helper.setText(R.id.tag, "最受欢迎")
            } else {
                helper.setGone(R.id.tag, false)
            }
        }

        // Both branches set a background so a recycled card never keeps the previous selection
        // colour.
        if (data.indexOf(item) == selectedIndex) {
            helper.getView<RelativeLayout>(com.sdd.tutu.R.id.card)
                .setBackgroundResource(R.mipmap.vip_yellow_bg)
        } else {
            helper.getView<RelativeLayout>(com.sdd.tutu.R.id.card)
                .setBackgroundResource(R.mipmap.vip_white_bg)
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
}
