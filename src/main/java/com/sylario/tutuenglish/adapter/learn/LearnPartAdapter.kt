/*
 * Binds each Part to an item_learn_part row: margins by list position, name and tips, pass
 * counter, best-score badge, lock overlay, study-state label and icon. Each visual property is
 * assigned on every branch, so a recycled holder is fully overwritten. The score badge and the
 * state label both read state, and they are evaluated independently.
 */
package com.sylario.tutuenglish.adapter.learn

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.learn.Part

class LearnPartAdapter(list: MutableList<Part>) :
    BaseQuickAdapter<Part, BaseViewHolder>(R.layout.item_learn_part, list) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: Part) {
        // The root's params are cast to RecyclerView.LayoutParams and changed in place. Each
        // branch then reassigns them so the new margins take effect.
        val param = helper.getView<View>(com.sdd.tutu.R.id.root).layoutParams as RecyclerView.LayoutParams

        // The position test compares with equals against data.first() and data.last(). In a
        // one-item list only the first branch runs, giving a 10dp top margin and no bottom margin.
        if (item == data.first()) {
            param.topMargin = DisplayUtils.dpToPx(mContext, 10f)
            param.bottomMargin = DisplayUtils.dpToPx(mContext, 0f)
            helper.getView<View>(com.sdd.tutu.R.id.root).layoutParams = param
        } else if (item == data.last()) {
            param.topMargin = DisplayUtils.dpToPx(mContext, 0f)
            param.bottomMargin = DisplayUtils.dpToPx(mContext, 10f)
            helper.getView<View>(com.sdd.tutu.R.id.root).layoutParams = param
        } else {
            // Middle rows zero both margins. Otherwise a holder recycled from an edge row would
            // keep its 10dp spacing.
            param.topMargin = DisplayUtils.dpToPx(mContext, 0f)
            param.bottomMargin = DisplayUtils.dpToPx(mContext, 0f)
            helper.getView<View>(com.sdd.tutu.R.id.root).layoutParams = param
        }

        helper.setText(R.id.tv_part_name, item.title + " " + item.tips)
        // Two leading spaces, then pass and max counts; for example, passAmount 3 and maxAmount 5
        // give "  3/5".
        helper.setText(R.id.tv_part_gold, "  " + item.passAmount.toString() + "/" + item.maxAmount)

        //判断完成分数
        if (item.state == 2 || item.topScore > 0) {
            // The badge shows once the part is finished (state 2) or has any positive top score,
            // even if the part is unfinished.
            helper.getView<TextView>(com.sdd.tutu.R.id.tv_fraction).visibility = View.VISIBLE
            helper.setText(com.sdd.tutu.R.id.tv_fraction, item.topScore.toString())

            // Background bands, checked from the top: 95 gets learn_item_90, 75 gets
            // learn_item_60, and 40 gets learn_item_0.
            if (item.topScore >= 90) {
                helper.getView<TextView>(com.sdd.tutu.R.id.tv_fraction)
                    .setBackgroundResource(R.drawable.learn_item_90)
            } else if (item.topScore >= 60) {
                helper.getView<TextView>(com.sdd.tutu.R.id.tv_fraction)
                    .setBackgroundResource(R.drawable.learn_item_60)
            } else {
                helper.getView<TextView>(com.sdd.tutu.R.id.tv_fraction)
                    .setBackgroundResource(R.drawable.learn_item_0)
            }
        } else {
            helper.getView<TextView>(com.sdd.tutu.R.id.tv_fraction).visibility = View.GONE
        }

        //是否是锁课展示
        if (item.canLock > 1) {
            // The lock overlay appears only for canLock values above 1. Values 0 and 1 hide it.
            helper.getView<View>(R.id.rl_canLock).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.rl_canLock).visibility = View.GONE
        }

        //判断完成状态
        if (item.state == 2) {
            // State 2 hides the label, state 1 shows "待继续", and any other value falls to the "未学习"
            // style.
            helper.getView<TextView>(R.id.tv_complete).visibility = View.GONE
        } else if (item.state == 1) {
            //待继续
            helper.getView<TextView>(R.id.tv_complete).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_complete).text = "待继续"
            helper.getView<TextView>(R.id.tv_complete)
                .setBackgroundResource(R.drawable.shape_learn_continue)
            helper.getView<TextView>(R.id.tv_complete)
                .setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary))
        } else {
            //未学习
            helper.getView<TextView>(R.id.tv_complete).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_complete).text = "未学习"
            helper.getView<TextView>(R.id.tv_complete)
                .setBackgroundResource(R.drawable.shape_learn)
            helper.getView<TextView>(R.id.tv_complete)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_FF9E00))
        }

        // If the icon fails to load, learn_part_error is shown.
        Glide.with(mContext).load(item.icon).error(R.mipmap.learn_part_error)
            .into(helper.getView<ImageView>(R.id.iv_part))
    }
}
