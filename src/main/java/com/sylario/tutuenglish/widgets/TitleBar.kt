package com.sylario.tutuenglish.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.melririx.titlebar.R

/**
 * A title bar with a left, a centre and a right text (layout_title_bar), set up from the `tb_*`
 * attributes: text, colour, size and a drawable beside each text, and the bottom line.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val leftTv: TextView
    val centerTv: TextView
    val rightTv: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        // The bar itself carries the background, so screens can change it on the bar.
        val root = getChildAt(0)
        if (background == null) background = root.background
        root.background = null
        leftTv = findViewById(R.id.left_tv)
        centerTv = findViewById(R.id.center_tv)
        rightTv = findViewById(R.id.right_tv)

        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0)
        setUp(a, leftTv, R.styleable.TitleBar_tb_leftText, R.styleable.TitleBar_tb_leftTextColor,
            R.styleable.TitleBar_tb_leftTextSize, R.styleable.TitleBar_tb_leftTextDrawable,
            R.styleable.TitleBar_tb_left_drawable_padding, false)
        setUp(a, centerTv, R.styleable.TitleBar_tb_centerText, R.styleable.TitleBar_tb_centerTextColor,
            R.styleable.TitleBar_tb_centerTextSize, R.styleable.TitleBar_tb_centerTextDrawable, -1, false)
        setUp(a, rightTv, R.styleable.TitleBar_tb_rightText, R.styleable.TitleBar_tb_rightTextColor,
            R.styleable.TitleBar_tb_rightTextSize, R.styleable.TitleBar_tb_rightTextDrawable,
            R.styleable.TitleBar_tb_right_drawable_padding, true)
        findViewById<View>(R.id.bottom_line).visibility =
            if (a.getBoolean(R.styleable.TitleBar_tb_has_bottom_line, true)) View.VISIBLE else View.GONE
        a.recycle()
    }

    /**
     * The title is centred; one too wide for that is moved clear of the left and right texts, and cut with an
     * ellipsis where even the room between them is too small.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val room = (measuredWidth - shown(leftTv) - shown(rightTv)).coerceAtLeast(0)
        if (centerTv.maxWidth != room) {
            centerTv.maxWidth = room
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val start = centerTv.left.coerceIn(shown(leftTv), maxOf(shown(leftTv), width - shown(rightTv) - centerTv.width))
        centerTv.offsetLeftAndRight(start - centerTv.left)
    }

    /** The width a side text takes up: none when it is gone. */
    private fun shown(tv: TextView) = if (tv.visibility == View.GONE) 0 else tv.measuredWidth

    private fun setUp(a: TypedArray, tv: TextView, text: Int, color: Int, size: Int, drawable: Int, padding: Int,
                      drawableAtEnd: Boolean) {
        tv.text = a.getString(text)
        if (a.hasValue(color)) tv.setTextColor(a.getColor(color, 0))
        if (a.hasValue(size)) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(size, 0f))
        a.getDrawable(drawable)?.let {
            if (drawableAtEnd) tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null)
            else tv.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
        }
        if (padding >= 0) tv.compoundDrawablePadding = a.getDimensionPixelSize(padding, 0)
    }
}
