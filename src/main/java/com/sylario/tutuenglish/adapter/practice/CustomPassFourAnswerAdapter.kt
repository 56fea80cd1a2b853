/*
 * Shows answer icons as square cells in a Flexbox grid and marks each one green or red after an
 * attempt. convert sizes the cell, hides both markers and loads the icon with Glide. showAllGreen
 * and showResult act directly on the children that FlexboxLayoutManager has laid out, so positions
 * without a view are skipped. showResult disables and shakes the wrong cells, then after one
 * second re-enables them. When position is below 2 it also clears the answers.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.google.android.flexbox.FlexboxLayoutManager

class CustomPassFourAnswerAdapter(list: List<SourceVOS>?) : BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_custom_pass_four_answer, list) {
    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        val cl_box = helper.getView<ConstraintLayout>(R.id.cl_box)
        val layoutParams = cl_box.layoutParams
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            // Six cells per 340dp row, minus 8dp of spacing; at density 3 that is 1020 / 6 - 24 =
            // 146 px, and the height copies it to make a square.
            layoutParams.width = DisplayUtils.dpToPx(mContext, 340f) / 6 - DisplayUtils.dpToPx(mContext, 8f)
            layoutParams.height = layoutParams.width
        }
        // Markers are reset on every bind because recycled holders may still show a previous
        // result.
        helper.getView<ImageView>(R.id.iv_green).visibility = View.GONE
        helper.getView<ImageView>(R.id.iv_red).visibility = View.GONE
        Glide.with(mContext).load(item.icon).into(helper.getView<ImageView>(R.id.iv))
    }

    fun showAllGreen(){
        for (index in data.indices){
            // The cast throws if the RecyclerView uses another layout manager; findViewByPosition
            // returns null for positions that are not laid out.
            val childAt = (recyclerView.layoutManager as FlexboxLayoutManager).findViewByPosition(index)
            if (childAt!=null){
                childAt.findViewById<ImageView>(R.id.iv_green).visibility = View.VISIBLE
            }
        }
    }

    fun showResult(position:Int,errorIndexList:List<Int>){
        //标记每个答案的对错
        for(index in data.indices){
            val childAt = (recyclerView.layoutManager as FlexboxLayoutManager).findViewByPosition(index)
            if (childAt!=null){
                // The cell stays disabled until the delayed runnable below re-enables it.
                childAt.isEnabled = false
                if (errorIndexList.contains(index)){
                    childAt.findViewById<ImageView>(R.id.iv_red).visibility = View.VISIBLE
                    // Moves the cell by up to -2dp on x, and CycleInterpolator(3) repeats the move
                    // three times within 500 ms to make a shake.
                    val animation = TranslateAnimation(0F, DisplayUtils.dpToPx(mContext,-2F).toFloat(), 0F, 0F)
                    animation.interpolator = CycleInterpolator(3F)
                    animation.duration = 500L
                    childAt.startAnimation(animation)
                }else{
                    childAt.findViewById<ImageView>(R.id.iv_green).visibility = View.VISIBLE
                }
                childAt.postDelayed({
                    //一秒后恢复可点击并清除动画
                    childAt.isEnabled=true
                    childAt.animation=null
                    // For position 0 or 1, each visible cell's runnable replaces every data entry
                    // with an empty SourceVOS and then notifies only its own index.
                    if (position<2){
                        for (subIndex in data.indices){
                            childAt.findViewById<ImageView>(R.id.iv_red).visibility = View.GONE
                            childAt.findViewById<ImageView>(R.id.iv_green).visibility = View.GONE
                            data[subIndex] =SourceVOS()
                            notifyItemChanged(index)
                        }
                    }
                },1000L)
            }

        }
    }
}
