/*
 * Shows picture options loaded by Glide into a CustomImageView. The caller assigns mSource to the
 * target item before binding, and convert records that item's layout position in isSelect for
 * highlightSelected to use later. The shared animating flag makes every bound item pulse or stop,
 * and startAnimating and stopAnimating rebind the whole list so the change reaches each item.
 */
package com.sylario.tutuenglish.adapter.practice

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.widgets.CustomImageView

class SoundSelectPictureAdapter(list: List<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(
        R.layout.item_custom_pass_third,
        list
    ) {

    /**
     * This must be assigned before the first bind, because convert compares each item's id against
     * it.
     */
    lateinit var mSource: SourceVOS

    private var animating = false

    /**
     * Stays -1 until the item matching mSource is bound; highlightSelected reads it as a position.
     */
    private var isSelect = -1

    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        // Clears marks left on a recycled view before its new image loads.
        helper.getView<CustomImageView>(R.id.civ).setAllGone()

        Glide.with(mContext).load(item.icon)
            .into(helper.getView<CustomImageView>(R.id.civ).iv)

        if (mSource.id == item.id) {
            isSelect = helper.layoutPosition
        }

        //如果动画需要被开启
        if (animating) {
            startPulse(helper.getView<CustomImageView>(R.id.civ))
        } else {
            helper.getView<CustomImageView>(R.id.civ).clearAnimation()
        }

    }

    /**
     * Scales the view between 100% and 95% around its centre, reversing every 1 s, repeating until
     * the animation is cleared.
     */
    private fun startPulse(view: View) {
        // 定义一个缩放动画
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.95f, 1.0f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.repeatMode = Animation.REVERSE // 动画结束后反向播放
        scaleAnimation.repeatCount = Animation.INFINITE // 无限循环播放
        scaleAnimation.duration = 1000 // 动画时长
        view.startAnimation(scaleAnimation) // 启动动画
    }


    /**
     * Reaches only items whose views are attached; for the others getViewByPosition gives null,
     * the as? cast yields null, and the item is skipped.
     */
    fun hideAllIcons() {
        data.forEachIndexed { index, sourceVOS ->
            (getViewByPosition(index, R.id.civ) as? CustomImageView)?.setAllGone()
        }
    }

    fun highlightSelected() {
        (getViewByPosition(isSelect, R.id.civ)!! as CustomImageView).setGreenShow()
    }

    fun startAnimating() {
        animating = true
        notifyDataSetChanged()
    }

    fun stopAnimating() {
        animating = false
        notifyDataSetChanged()
    }

}
