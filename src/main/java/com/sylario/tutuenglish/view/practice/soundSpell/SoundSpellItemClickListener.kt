/*
 * Handles taps on option cards in the sound-spell practice screen, in one of two modes chosen by
 * activity.isSingleBlank. In single-blank mode, one tap locks the options and checks the chosen
 * text with matchesBlank. A correct answer shows the text in green, awards coins and plays a
 * playlist that ends in reloadPractice. A wrong answer shows it in red, shakes it, plays the wrong
 * sound and resets the blank. In multi-blank mode, each tap fills the next underscored blank and
 * masks the card, and tapping a masked card undoes that fill. All state is read and written on the
 * activity and its optionAdapter and problemAdapter, chiefly optionsEnabled, mistakes, mAnswerMap,
 * playStage and the blank views.
 */
package com.sylario.tutuenglish.view.practice.soundSpell

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer

/**
 * Keeps no state of its own; every flag and counter it changes lives on the activity.
 */
class SoundSpellItemClickListener(private val activity: SoundSpellActivity) :
    BaseQuickAdapter.OnItemClickListener {
    /**
     * p indexes both adp.data and activity.optionList, so the two lists must hold the same options
     * in the same order.
     */
    override fun onItemClick(adp: BaseQuickAdapter<*, BaseViewHolder>, view: View, p: Int) {
        if (activity.isSingleBlank) {
            if (activity.optionsEnabled) {
                // Clearing the flag first makes any further tap in single-blank mode do nothing;
                // this method never sets it back to true.
                activity.optionsEnabled = false
                //选项模式
                //1.清除所有选择痕迹
                activity.optionAdapter.getData().forEach { vo ->
                    vo.select = false
                }
                // Selection flags are cleared before animateSelected so that the redraw shows no
                // card as chosen.
                activity.optionAdapter.animateSelected()
                val rvOption = activity.findViewById<RecyclerView>(R.id.rv_option)
                // Posting defers the answer check and its feedback to a later turn of the UI
                // thread's message queue.
                rvOption.post {
                    //2.判断答案是否正确
                    if (activity.matchesBlank((adp.data[p] as SourceVOS).text)) {
                        //答案正确
                        //显示coin
                        val tv = activity.problemAdapter.blankViews[activity.problemAdapter.blankPositions[0]]
                        // Only blankPositions[0] is written, so single-blank mode always targets
                        // the first blank, and removeChineseChars leaves just the English part of
                        // the option text.
                        tv.text = CommonUtils.instance.removeChineseChars((adp.data[p] as SourceVOS).text)
                        tv.setTextColor(ContextCompat.getColor(activity.mContext, R.color.colorAccentGreen))
                        // Clearing the animation stops the blank's current animation so the answer
                        // stays still while it is shown.
                        tv.setAnimation(null)
                        activity.optionAdapter.setUnselectedBackground(p)
                        val ivGold = activity.findViewById<ImageView>(R.id.iv_gold)
                        ivGold.visibility = View.VISIBLE
                        val answer = activity.answer

                        // 根据尝试次数设置金币
                        val coinCount = when (activity.playStage) {
                            // playStage rises by one per wrong try, at the end of the wrong path.
                            // So the first try (0) pays 10 coins with the gold_10 image, a try
                            // after one miss (1) pays 6, and any later try pays 0 and hides the
                            // coin.
                            0 -> {
                                MyUtils.loadGifIntoView(activity, activity.findViewById<ImageView>(R.id.iv_gold), R.drawable.gold_10)
                                10
                            }

                            1 -> {
                                MyUtils.loadGifIntoView(activity, activity.findViewById<ImageView>(R.id.iv_gold), R.drawable.gold_6)
                                6
                            }

                            else -> {
                                ivGold.visibility = View.GONE
                                0
                            }
                        }
                        // Stored on the answer of this question, so each question keeps its own
                        // result.
                        answer.gold = coinCount

                        // The correct sound, then the question audio, then the coin sound play in
                        // turn; only when the last one completes is the coin hidden and the
                        // practice reloaded.
                        activity.mMediaPlayer.playPlaylist(
                            arrayOf(
                                "rawresource:///${R.raw.answer_correct}",
                                activity.mAudioPath,
                                "rawresource:///${R.raw.audio_coin}"
                            ),
                            object :MyExoPlayer.OnPlayCompleteListener{
                                override fun onComplete() {
                                    ivGold.visibility = View.GONE
                                    activity.reloadPractice()
                                }

                            }
                        )
                    } else {
                        // 答案不正确
                        //1.左右抖动
                        val tv = activity.problemAdapter.blankViews[activity.problemAdapter.blankPositions[0]]
                        // The wrong choice is still written into the blank, in red, so the learner
                        // sees what was picked before the reset clears it.
                        tv.text = CommonUtils.instance.removeChineseChars((adp.data[p] as SourceVOS).text)
                        tv.setTextColor(ContextCompat.getColor(activity.mContext, R.color.colorAccentRed))
                        tv.setAnimation(null)

                        // The view moves from 0 towards -5dp on X, and CycleInterpolator(3f) makes
                        // that value swing sinusoidally between -1 and 1 three times. So over 500
                        // ms the text shakes between about -5dp and +5dp and ends at 0.
                        val shakeAnimation = TranslateAnimation(
                            0f, DisplayUtils.dpToPx(activity.mContext, -5f).toFloat(), // 沿X轴左右抖动
                            0f, 0f
                        ).apply {
                            interpolator = CycleInterpolator(3f)    // 执行3次完整抖动
                            duration = 500L                         // 动画持续时间
                        }
                        tv.animation = shakeAnimation

                        // 3. 监听动画结束
                        shakeAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}

                            // The wrong sound starts as soon as the shake ends, while resetting
                            // the blanks and raising playStage wait a further 500 ms.
                            override fun onAnimationEnd(animation: Animation?) {
                                //3.清楚痕迹
                                tv.postDelayed({
                                    activity.problemAdapter.resetBlanks()
                                    // For example, after one miss playStage is 1, so a correct
                                    // answer on the next try pays 6 coins instead of 10.
                                    activity.playStage++
                                }, 500)
                                activity.mMediaPlayer.playUrlWithListener("rawresource:///${R.raw.answer_wrong}", activity.mErrorRadioListener)
                            }

                            override fun onAnimationRepeat(animation: Animation?) {}
                        })

                        //2.将选中效果取消
                        activity.optionAdapter.setUnselectedBackground(p)
                    }
                }

            }
        } else {
            //填空模式
            //1.判断是否为已选中,选中就换成未填

            val image = view.findViewById<ImageView>(R.id.iv_mask)
            // A card whose mask is hidden is still unused. mistakes is used here as the number of
            // filled blanks: it rises with each fill and is compared with blankCount, so no card
            // can be placed once every blank is full.
            if (image.visibility == View.GONE && activity.optionsEnabled && activity.mistakes < activity.blankCount) {

                val vo = adp.data[p] as SourceVOS
                // A select value of false marks the card as used, and the undo path sets it back
                // to true, which it then treats as available.
                vo.select = false
                //执行卡片点击
                val box = view.findViewById<View>(R.id.cl_box)

                box.animation = null

                if (activity.mistakes < activity.blankCount) {
                    // 存储答案
                    activity.mistakes++
                    //显示 mask
                    view.findViewById<ImageView>(R.id.iv_mask).visibility = View.VISIBLE
                    //将所选的答案填空到当前空格
                    for (i in 0 until activity.mAnswerMap.size) {
                        // The answer goes into the first empty slot of mAnswerMap. With three
                        // slots and slot 0 already filled, this choice lands in slot 1.
                        if (activity.mAnswerMap[i] == null) {
                            activity.mAnswerMap[i] = CommonUtils.instance.removeChineseChars(activity.optionList[p]!!.text)
                            //选项卡选中后，试题卡的空格（下划线）要替换
                            //找出所有包含下划线的view 并添加到集合中
                            val viewsWithUnderscores = mutableListOf<TextView>()

                            //1.找到 View
                            for (v in activity.problemAdapter.blankViews) {
                                // Blanks are found by an underscore in their text, so a filled
                                // blank drops out of this list.
                                if (v.text.toString().contains("_")) {
                                    viewsWithUnderscores.add(v)
                                }
                            }
                            if (viewsWithUnderscores.isNotEmpty()) {
                                //2.对第一个下划线替换
                                val firstUnderscoreIndex = 0
                                val tv = viewsWithUnderscores[firstUnderscoreIndex]

                                //试题卡更换成橙色字体
                                val spannable = SpannableString(activity.mAnswerMap[i])
                                // The span covers the whole answer, from index 0 to its length, so
                                // the entire filled word is drawn in orange.
                                spannable.setSpan(
                                    ForegroundColorSpan(ContextCompat.getColor(activity.mContext, R.color.color_FF9D03)),
                                    0,
                                    activity.mAnswerMap[i]!!.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                tv.text = spannable


                                //移除动画
                                tv.setAnimation(null)
                                val rvOption = activity.findViewById<RecyclerView>(R.id.rv_option)
                                rvOption.invalidate()
                            }

                            //一条一条更新试题卡片
                            if (viewsWithUnderscores.size > 1) {
                                // Index 1 is the next blank still empty after the one just filled,
                                // so the blink moves there; if the filled blank was the last,
                                // nothing blinks.
                                activity.problemAdapter.startBlink(viewsWithUnderscores[1])
                            }
                            break
                        }
                    }
                    if (activity.mistakes == activity.blankCount) {
                        // Next is enabled only when the fill count reaches blankCount exactly.
                        activity.findViewById<Button>(R.id.btn_next).isEnabled = true
                    }
                }
            } else {

                // Undo path: a masked card was tapped while options are still enabled, so its
                // answer is taken back out.
                if (view.findViewById<ImageView>(R.id.iv_mask).visibility == View.VISIBLE && activity.optionsEnabled) {
                    // 已选中
                    val vo = adp.data[p] as SourceVOS
                    vo.select = true
                    if (activity.mistakes == activity.blankCount) {
                        // Next is disabled before the decrement, because the count is about to
                        // fall below blankCount; the count is then kept from going below 0.
                        activity.findViewById<Button>(R.id.btn_next).isEnabled = false
                    }
                    activity.mistakes--
                    if (activity.mistakes < 0) {
                        activity.mistakes = 0
                    }

                    //recycleView全列表重新选中效果
                    activity.optionAdapter.data.forEachIndexed { index, item ->
                        if (!item.select) {
                            // 停止当前动画并显示遮罩
                            adp.getViewByPosition(index, R.id.cl_box)?.animation = null
                            // Every card's mask and pulse are rebuilt from its select flag, and
                            // rows that getViewByPosition returns no view for are skipped by the
                            // safe calls.
                            adp.getViewByPosition(index, R.id.iv_mask)?.visibility = View.VISIBLE
                        } else {
                            // 启动新动画并隐藏遮罩
                            adp.getViewByPosition(index, R.id.cl_box)?.let {
                                // A card with select true counts as available, so it pulses and
                                // has no mask.
                                activity.optionAdapter.startPulse(it)
                            }
                            adp.getViewByPosition(index, R.id.iv_mask)?.visibility = View.GONE
                        }
                    }

                    for (i in 0 until activity.mAnswerMap.size) {
                        // The first slot holding this card's text is cleared, so if two slots hold
                        // the same text, only the earlier one is undone.
                        if (activity.mAnswerMap[i] == CommonUtils.instance.removeChineseChars(activity.optionList[p]!!.text)) {
                            val newFlag = mutableListOf<Any>()
                            for (index in activity.problemAdapter.blankPositions) {
                                var textView: TextView =activity.problemAdapter.blankViews[index]
                                if(CommonUtils.instance.removeChineseChars(textView.text.toString()) == CommonUtils.instance.removeChineseChars(activity.optionList[p]!!.text)){
                                    // Only blanks whose shown text equals the card's text are
                                    // collected. At least one must match, because the first match
                                    // is reset.
                                    newFlag.add(index)
                                }
                            }
                            activity.problemAdapter.resetBlank(newFlag[0] as Int)

                            //找到所有包含 "_" 的 TextView
                            val viewsWithUnderscores = mutableListOf<TextView>()
                            for (v in activity.problemAdapter.blankViews) {
                                if (v.text.toString().contains("_")) {
                                    viewsWithUnderscores.add(v)
                                }
                            }

                            //清除动画
                            for (tv in viewsWithUnderscores) {
                                // Animations on all underscored blanks are stopped first, so that
                                // only one blank blinks after the undo.
                                tv.setAnimation(null)
                            }
                            val firstTextView = viewsWithUnderscores.first()
                            // Focus moves to the first view whose text still holds "_".
                            activity.problemAdapter.startBlink(firstTextView)

                            //取出所填答案的 index
                            activity.mAnswerMap[i] = null

                            // The loop stops after one slot, so each tap undoes exactly one fill.
                            break
                        }
                    }
                }
            }
        }
    }
}
