/*
 * Shows a short toast built from a custom layout, with its bar stretched to the full screen width,
 * 40 dp tall, placed at the top.
 */
package com.sylario.tutuenglish.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication

object PracticeContinueToast {

    @SuppressLint("InflateParams")
    fun showToast(context: Context) {

        // Inflated with a null parent, so the XML root's layout params are dropped, and the inner
        // layout gets explicit FrameLayout params below.
        val view = LayoutInflater.from(context).inflate(R.layout.toast_practice_continue, null)
        val toast = Toast(context)
        val linearLayout = view.findViewById<LinearLayout>(R.id.layout)
        val dm = context.resources.displayMetrics
        val screenWidth = dm.widthPixels

        // Converts 40 dp with the application context's density, giving 120 px at density 3.
        val width = DisplayUtils.dpToPx(TuTuApplication.getContext(), 40F)
        val params = FrameLayout.LayoutParams(screenWidth, width)
        linearLayout.layoutParams = params
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        toast.show()
        toast.setGravity(Gravity.TOP, 0, 0)
    }
}
