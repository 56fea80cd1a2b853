/*
 * Binds text options as boxes in a flexbox list and strips Chinese characters from each label. Two
 * flags, set before binding, control box width: wide gives 320 dp, compact gives 60 dp, and wide
 * wins if both are set. After binding, the caller changes visuals directly on attached views:
 * animateSelected pulses items whose select flag is set, resetItemStyles restores the default
 * look, and setUnselectedBackground recolours one box.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.flexbox.FlexboxLayoutManager

class SoundSpellOptionAdapter(list: ArrayList<SourceVOS>?) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(
        R.layout.item_text_circle,
        list
    ) {
    // 紧凑式
    var compact: Boolean = false

    // 宽屏
    var wide: Boolean = false

    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        val cl_box = helper.getView<FrameLayout>(R.id.cl_box)
        val lp = cl_box.layoutParams

        // When neither flag is set, lp.width is not touched, so the box keeps whatever width its
        // params already hold.
        if (wide) {
            lp.width = DisplayUtils.dpToPx(mContext, 320f)
        } else if (compact) {
            lp.width = DisplayUtils.dpToPx(mContext, 60f)
        }


        val container = helper.getView<RelativeLayout>(R.id.container)

        // Runs after layout so measuredWidth holds the measured size, then fixes the container's
        // width at that value.
        container.post {
            val layoutParams = container.layoutParams
            layoutParams.width = container.measuredWidth
            container.layoutParams = layoutParams
        }

        helper.setText(R.id.tv_content, CommonUtils.removeChineseChars(item.text))
    }


    // 选中的选项开启缩放动画，其余取消动画
    fun animateSelected() {
        // Views come from the RecyclerView's layout manager, which must be a FlexboxLayoutManager
        // for the cast to succeed. Items scrolled out of view return null and are skipped.
        data.forEachIndexed { index, sourceVOS ->
            val flexboxLayoutManager = recyclerView.layoutManager as FlexboxLayoutManager
            val view = flexboxLayoutManager.findViewByPosition(index)
            if (view != null) {
                val contentLayout = view.findViewById<FrameLayout>(R.id.cl_box)
                if (contentLayout != null) {
                    if (sourceVOS.select) {
                        startPulse(contentLayout)
                    } else {
                        // Setting the animation to null drops the pulse from items that are no
                        // longer selected.
                        contentLayout.animation = null
                    }
                }

                // Schedules a redraw so the changed animation state appears.
                view.postInvalidate()
            }
        }
    }

    // 重置所有选项的背景、文字颜色和遮罩
    fun resetItemStyles() {
        // Each item's three lookups run inside the try. If a view is missing, the cast of null
        // throws, the rest of that item is skipped, and the loop moves on to the next item.
        data.forEachIndexed { index, sourceVOS ->
            try {
                //重置背景为默认白色背景
                (getViewByPosition(index, R.id.cl_box) as FrameLayout)
                    .setBackgroundResource(R.drawable.background_ffffff_30)

                (getViewByPosition(index, R.id.tv_content) as TextView)
                    .setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.textColorPrimary
                        )
                    )

                (getViewByPosition(index, R.id.iv_mask) as ImageView).visibility =
                    View.GONE
            } catch (e: Exception) {
            }

        }
    }


    /**
     * The same reversing 1 s pulse between 100% and 95% scale around the centre. It is public so
     * callers can pulse any view.
     */
    fun startPulse(view: View) {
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


    // 将指定位置选项的背景设为灰色
    fun setUnselectedBackground(position: Int) {
        (getViewByPosition(position, R.id.cl_box) as FrameLayout?)
            ?.setBackgroundResource(R.drawable.background_cecece_30)
    }

}
