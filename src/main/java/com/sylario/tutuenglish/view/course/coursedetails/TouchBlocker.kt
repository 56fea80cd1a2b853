package com.sylario.tutuenglish.view.course.coursedetails

import android.view.MotionEvent
import android.view.View

// Consumes every touch so the views underneath never receive it.
class TouchBlocker : View.OnTouchListener {
    /**
     * Returning true also keeps the view's own onTouchEvent from running, so its click listeners
     * never fire.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * The listener holds no state, so this one instance can be attached to any number of views.
     */
    companion object {
        val touchBlocker = TouchBlocker()
    }
}
