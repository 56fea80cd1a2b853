/*
 * Binds each SourceVOS into a row that shows a cleaned-up English sentence, swapped for its
 * translation while the image area is held down. The touch listener sets the translation on
 * ACTION_DOWN and restores formatSentence's output on ACTION_UP, choosing the gravity again after
 * each swap.
 */
package com.sylario.tutuenglish.adapter.practice

import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS
import com.sylario.tutuenglish.util.app.CommonUtils

class StatementTranslationAdapter(data: ArrayList<SourceVOS>) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(R.layout.item_statement_translation, data) {
    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        val txt = helper.getView<TextView>(com.sdd.tutu.R.id.txt)
        txt.text = formatSentence(item.text)
        // The image is visible only when translate is non-empty.
        helper.setGone(com.sdd.tutu.R.id.img, item.translate.isNotEmpty())
        helper.getView<FrameLayout>(com.sdd.tutu.R.id.img).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Stops the list from intercepting the gesture, so ACTION_UP still reaches this
                // listener and restores the sentence.
                view.parent.requestDisallowInterceptTouchEvent(true)
                txt.text = item.translate
                // Posted so that lineCount reflects the new text after layout: a single line is
                // centred and wrapped text is start-aligned.
                txt.post {
                    if (txt.lineCount == 1) {
                        txt.gravity = Gravity.CENTER
                    } else {
                        txt.gravity = Gravity.START
                    }
                }
                CommonUtils.recordEventWithData(mContext, "ClassStudy_SentenceOverview_TranslationButton_View", mapOf("type" to "句子概览"))
            }

            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
                txt.text = formatSentence(item.text)
                txt.post {
                    if (txt.lineCount == 1) {
                        txt.gravity = Gravity.CENTER
                    } else {
                        txt.gravity = Gravity.START
                    }
                }
            }

            return@setOnTouchListener true
        }
    }

    private fun formatSentence(s: String): String {
        var s = CommonUtils.removeChineseChars(s).trim()
        // Only text that starts upper-case and contains a space is treated as a sentence, and it
        // gets a period when its last character passes isWordChar; single words stay as they are.
        when {
            s.isEmpty() -> return ""
            s.first().isUpperCase() && s.contains(" ") -> {
                if (CommonUtils.isWordChar(s.last())) {
                    s = "$s."
                }
            }
        }
        return s
    }
}
