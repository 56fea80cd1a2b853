/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout that shows a text label and an image.
 * While the user drags, onMoving picks one of sixty numbered frames from the drag percentage. Once
 * refreshing starts, onStartAnimator swaps in an animated GIF. onFinish writes the result text and
 * returns a short pause before the header retracts. onStateChanged keeps the label in step with
 * the pull, release and refreshing states.
 */
package com.sylario.tutuenglish.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import kotlin.math.ceil

class CustomHeader : FrameLayout, RefreshHeader {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Preloading the loading GIF warms Glide's cache, so onStartAnimator can show it from
        // cache.
        Glide.with(context).load(R.drawable.list_loading).preload()
        LayoutInflater.from(context).inflate(R.layout.custom_header, this, true)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // 状态改变时回调
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                // 下拉刷新状态
                findViewById<TextView>(R.id.state).setText("下拉刷新")
            }

            RefreshState.ReleaseToRefresh -> {
                // 松开刷新状态
                findViewById<TextView>(R.id.state).setText("松开刷新")
            }

            RefreshState.Refreshing -> {
                // 刷新中状态
                findViewById<TextView>(R.id.state).setText("刷新中...")
            }

            else -> {
                // 其他状态
            }
        }
    }

    /**
     * Translate moves the header down together with the content instead of keeping it fixed behind
     * it.
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        // 设置 Spinner 样式
        return SpinnerStyle.Translate
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
        // 下拉过程中的进度回调
        if (isDragging) {
            // The drag percent is scaled to a frame number and rounded up, then clamped to 1..60.
            // For example, 0.5 gives 30, 0 is raised to 1, and 1.4 gives 84, which is capped to
            // 60.
            var scale = ceil(percent * 60).toInt().coerceAtLeast(1).coerceAtMost(60)
            // The frame is looked up by name among the mipmap resources, for example
            // refresh_loading_30. getIdentifier returns 0 when no resource has that name.
            val resId = resources.getIdentifier(
                "refresh_loading_$scale",
                "mipmap",
                TuTuApplication.getContext().getPackageName()
            )
            findViewById<ImageView>(R.id.img).setImageResource(resId)
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // 刷新完成时的回调
        if (success) {
            // 刷新成功
            findViewById<TextView>(R.id.state).setText("刷新完成")
        } else {
            // 刷新失败
            findViewById<TextView>(R.id.state).setText("刷新失败")
        }
        return 500 // 延时500ms后自动收起刷新头部
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
        // Replaces the last drag frame with the animated GIF for the rest of the refresh.
        Glide.with(context).asGif().load(R.drawable.list_loading)
            .into(findViewById<ImageView>(R.id.img))
    }

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {
        // 水平拖动回调
    }

    override fun isSupportHorizontalDrag(): Boolean {
        // 是否支持水平拖动
        return false
    }

    override fun getView(): CustomHeader {
        return this
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {
        // 初始化
    }

    override fun setPrimaryColors(vararg colors: Int) {
        // 设置主色调
    }
}
