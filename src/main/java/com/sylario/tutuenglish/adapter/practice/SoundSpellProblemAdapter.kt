/*
 * Binds the tokens of a spelling prompt into flexbox TextViews. Each "_" token is a blank, shown
 * as one or four underscores depending on showUnderscore. Every bind appends its TextView to
 * blankViews, and each blank appends its layout position to blankPositions. Only the first blank
 * bound since the last reset starts blinking. resetBlanks and resetBlank later restore colour and
 * underscore text through these lists, treating index n of blankViews as the view at position n.
 */
package com.sylario.tutuenglish.adapter.practice

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.view.animation.CycleInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.flexbox.FlexboxLayoutManager
import com.sdd.tutu.R

@SuppressLint("ResourceAsColor")
class SoundSpellProblemAdapter(
    private val showUnderscore: Boolean,
    layoutResId: Int,
    data: List<String>?
) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    /**
     * Set by the first blank that blinks, so later blanks stay still; resetBlanks clears it.
     */
    private var blinkStarted = false

    /**
     * Grows by one view on every convert call, including rebinds.
     */
    val blankViews = ArrayList<TextView>()
    val blankPositions = ArrayList<Int>()

    override fun convert(helper: BaseViewHolder, item: String) {
        val lp = helper.getView<TextView>(R.id.tv_content).layoutParams
        if (lp is FlexboxLayoutManager.LayoutParams) {
            lp.flexBasisPercent = 0.00f
        }

        helper.setTextColor(
            R.id.tv_content,
            ContextCompat.getColor(mContext, com.sylario.tutuenglish.R.color.textColorPrimary)
        )

        blankViews.add(helper.getView<TextView>(R.id.tv_content))

        // Clears any blink left on a recycled view before deciding whether this view blinks.
        helper.getView<TextView>(R.id.tv_content).animation = null

        if (item == "_") {
            // Blank views are tagged "_" and other tokens get a null tag, so a recycled view does
            // not keep a stale mark.
            helper.getView<TextView>(R.id.tv_content).tag = "_"
            if (showUnderscore) {
                helper.setText(R.id.tv_content, "_")
            } else {
                helper.setText(R.id.tv_content, "____")
            }
            if (!blinkStarted) {
                blinkStarted = true
                startBlink(helper.getView<TextView>(R.id.tv_content))
            }

            blankPositions.add(helper.layoutPosition)

        } else {
            helper.getView<TextView>(R.id.tv_content).tag = null
            helper.setText(R.id.tv_content, CommonUtils.removeChineseChars(item))
        }
    }


    /**
     * Animates alpha with a one-cycle CycleInterpolator over 1 s, repeating forever.
     */
    fun startBlink(view: View) {
        // 创建闪动效果（在透明度从0到1之间变化）
        val blink = AlphaAnimation(0.0f, 1.0f).apply {
            interpolator = CycleInterpolator(1f) // 使用循环插值器，制造闪动效果
            repeatCount = Animation.INFINITE // 无限重复
            duration = 1000 // 动画时长，可以根据需要调整
        }
        view.startAnimation(blink)
    }
    fun resetBlanks() {

        // Cleared first so the loop below restarts the blink on the first entry in blankPositions.
        blinkStarted = false
        blankViews.forEach {
            it.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    com.sylario.tutuenglish.R.color.textColorPrimary
                )
            )
        }

        blankPositions.forEach {
            // For tokens ["I", "_", "go"], blankPositions holds 1, and blankViews[1] is reset to
            // "_" or "____".
            blankViews[it].text = if (showUnderscore) "_" else "____"

            if (!blinkStarted) {
                blinkStarted = true
                startBlink(blankViews[it])
            }
        }

    }


    /**
     * Restores one view's colour and underscore text but leaves its animation and blinkStarted
     * unchanged.
     */
    fun resetBlank(position:Int){

        blankViews[position].setTextColor(
            ContextCompat.getColor(
                mContext,
                com.sylario.tutuenglish.R.color.textColorPrimary
            )
        )


        blankViews[position].text = if (showUnderscore) "_" else "____"

    }
}
