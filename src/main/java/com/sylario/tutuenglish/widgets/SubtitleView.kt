package com.sylario.tutuenglish.widgets

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylario.tutuenglish.data.course.Subtitle

/**
 * Shows the English and Chinese lines of the caption playing at the current time. Captions come
 * as a JSON array of {begin, end, english, chinese}, times in ms.
 */
class SubtitleView(context: Context) : LinearLayout(context) {

    var showChinese = true
        set(value) {
            field = value
            refresh()
        }
    var showEnglish = true
        set(value) {
            field = value
            refresh()
        }

    private var subtitles: List<Subtitle> = emptyList()
    private var current: Subtitle? = null
    private val englishTv = line(18f)
    private val chineseTv = line(16f)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(englishTv)
        addView(chineseTv)
        refresh()
    }

    /**
     * Reads the captions and tells [onLoaded] which languages they have: 0 Chinese only, 1
     * English only, 2 both, 3 none.
     */
    fun setSubtitle(captions: String?, onLoaded: (Int) -> Unit) {
        subtitles = if (captions.isNullOrEmpty()) emptyList()
        else Gson().fromJson(captions, object : TypeToken<List<Subtitle>>() {}.type)
        current = null
        refresh()
        // Gson leaves a missing text null despite the declared type.
        val hasChinese = subtitles.any { !(it.chinese as String?).isNullOrEmpty() }
        val hasEnglish = subtitles.any { !(it.english as String?).isNullOrEmpty() }
        onLoaded(when {
            hasChinese && hasEnglish -> 2
            hasChinese -> 0
            hasEnglish -> 1
            else -> 3
        })
    }

    /** Shows the caption whose time span holds [timeMs], or nothing between captions. */
    fun updatePosition(timeMs: Long) {
        val caption = subtitles.firstOrNull { timeMs >= it.begin && timeMs < it.end }
        if (caption != current) {
            current = caption
            refresh()
        }
    }

    private fun refresh() {
        show(englishTv, if (showEnglish) current?.english else null)
        show(chineseTv, if (showChinese) current?.chinese else null)
    }

    private fun show(tv: TextView, text: String?) {
        tv.text = text
        tv.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun line(sizeSp: Float) = TextView(context).apply {
        textSize = sizeSp
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setShadowLayer(4f, 0f, 1f, Color.BLACK)
    }
}
