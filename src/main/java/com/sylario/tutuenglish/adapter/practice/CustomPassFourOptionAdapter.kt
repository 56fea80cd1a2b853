/*
 * Shows option icons loaded with Glide, where items not yet chosen pulse and chosen ones are
 * still. A chosen item also has its mask view shown. Each bind either starts or drops the pulse on
 * the fl container according to item.select.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS

class CustomPassFourOptionAdapter(list: List<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_custom_pass_four_option, list) {

    private fun startPulseAnimation(view: View) {
        // Shrinks to 95% around the view's centre and grows back, reversing every 1000 ms without
        // end.
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.95f,
            1.0f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 1000
        }
        view.startAnimation(scaleAnimation)
    }


    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        // The mask is visible only while the item is selected.
        helper.setGone(R.id.iv_mask, item.select)
        Glide.with(mContext).load(item.icon).into(helper.getView<ImageView>(R.id.iv))
        if (item.select) {
            // Dropping the animation matters because a recycled view may still carry the pulse
            // from an unselected item.
            clearAnimation(helper.getView(com.sdd.tutu.R.id.fl))
        } else {
            selectView(helper.getView(com.sdd.tutu.R.id.fl))
        }
    }

    public  fun selectView(view: View){
        startPulseAnimation(view)
    }

    public  fun clearAnimation(view: View){
        view.animation = null
    }

}
