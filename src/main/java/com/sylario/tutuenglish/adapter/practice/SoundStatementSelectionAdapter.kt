/*
 * Binds sentence options and strips Chinese characters from each label. An item whose select flag
 * is set pulses when it is bound. The caller then marks results directly on attached views:
 * selectItem and markWrong stop every pulse and recolour one box, while resetItemBackgrounds
 * returns attached boxes to the bordered default. convert sets only text and animation, so a
 * background set here stays on a view until resetItemBackgrounds changes it.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.util.app.CommonUtils

class SoundStatementSelectionAdapter(data: List<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_sound_statement_selection, data) {

    override fun convert(helper: BaseViewHolder, item: SourceVOS) {


        helper.setText(R.id.tv_content, CommonUtils.removeChineseChars(item.text))

        // The select flag is read at bind time, so a change to it shows only after the item is
        // rebound.
        if (item.select) {
            startPulse(helper.getView(R.id.cl_box))
        } else {
            // Setting the animation to null stops any pulse left on a recycled view.
            helper.getView<View>(R.id.cl_box).animation = null
        }

    }

    // 修改选中状态的背景颜色
    fun selectItem(position: Int) {

        // Stops every attached item's pulse before colouring the chosen box; items without an
        // attached view are skipped.
        data.forEachIndexed { index, sourceVOS ->
            getViewByPosition(index, R.id.cl_box)?.let {
                it.animation = null
            }
        }

        // A position with no attached view is silently ignored.
        getViewByPosition(position, R.id.cl_box)?.let {
            it.setBackgroundResource(R.drawable.background_41d55b_30)
            it.findViewById<TextView>(R.id.tv_content)
                .setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }

    }

    /**
     * Follows the same order as selectItem: all pulses stop first, then only the given position is
     * recoloured.
     */
    fun markWrong(position: Int) {

        data.forEachIndexed { index, sourceVOS ->
            getViewByPosition(index, R.id.cl_box)?.let {
                it.animation = null
            }
        }

        getViewByPosition(position, R.id.cl_box)?.let {
            it.animation = null
            it.setBackgroundResource(R.drawable.background_f03a39_30)
            it.findViewById<TextView>(R.id.tv_content)
                .setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }
    }

    /**
     * Unlike selectItem and markWrong, this leaves running animations in place.
     */
    fun resetItemBackgrounds() {
        // 遍历每个 item 并重置背景颜色
        data.forEachIndexed { index, sourceVOS ->
            getViewByPosition(index, R.id.cl_box)?.let {
                it.setBackgroundResource(R.drawable.background_border_30_dddddd_2)
                it.findViewById<TextView>(R.id.tv_content)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary))
            }
        }
    }

    /**
     * Scales the view between 100% and 95% around its centre, reversing every 1 s forever.
     */
    private fun startPulse(view: View) {
        // 定义一个缩放动画
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.95f, 1.0f, 0.95f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            duration = 1000
        }
        view.startAnimation(scaleAnimation)
    }


}
