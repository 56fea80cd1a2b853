/*
 * Caps a RecyclerView's height at a maxHeight read from XML, so it shrinks to fit fewer items and
 * scrolls once the items exceed that height.
 */
package com.sylario.tutuenglish.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.sylario.tutuenglish.R

class MaxHeightRecyclerView : RecyclerView {

    private var maxHeight = 0

    /**
     * A view built from code has no attributes, so maxHeight stays 0 and measuring is unchanged.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightRecyclerView
        )
        // 样式中的第一个属性为最大高度
        maxHeight = array.getLayoutDimension(
            0,
            maxHeight
        )

        array.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's height spec is replaced by AT_MOST maxHeight. With maxHeight 300px and
        // 500px of items, the list measures 300px and scrolls.
        if (maxHeight > 0) {
            super.onMeasure(
                widthSpec, MeasureSpec.makeMeasureSpec(
                    maxHeight,
                    MeasureSpec.AT_MOST
                )
            )
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }
}
