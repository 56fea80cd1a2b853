package com.sylario.tutuenglish.util

import android.animation.ObjectAnimator
import android.view.View

/**
 * Turns a two-sided card about an axis. The first side of [Builder.sides] shows while the card
 * faces the viewer (-90..90 degrees), the second while it is turned away; they swap half way.
 */
class Rotatable private constructor(private val view: View, private val firstSideId: Int,
                                    private val secondSideId: Int) {

    /** The card turns only through [rotate]: dragging it is not supported, and every caller switches it off. */
    @Suppress("UNUSED_PARAMETER")
    fun setTouchEnable(enable: Boolean) {
    }

    /** Turns the card to [degrees] about [direction] (ROTATE_X or ROTATE_Y) in [duration] ms. */
    fun rotate(direction: Int, degrees: Float, duration: Int) {
        val property = if (direction == ROTATE_X) "rotationX" else "rotationY"
        view.cameraDistance = view.resources.displayMetrics.density * 8000
        ObjectAnimator.ofFloat(view, property, degrees).apply {
            this.duration = duration.toLong()
            addUpdateListener { showSide(it.animatedValue as Float) }
            start()
        }
    }

    private fun showSide(angle: Float) {
        val turned = ((angle % 360 + 360) % 360) in 90f..270f
        view.findViewById<View>(firstSideId).visibility = if (turned) View.GONE else View.VISIBLE
        view.findViewById<View>(secondSideId).visibility = if (turned) View.VISIBLE else View.GONE
    }

    /** [direction] and [rotationCount] would set up dragging, which is not supported; they keep the callers' chain. */
    class Builder(private val view: View) {
        private var firstSideId = 0
        private var secondSideId = 0

        fun sides(firstSideId: Int, secondSideId: Int) = apply {
            this.firstSideId = firstSideId
            this.secondSideId = secondSideId
        }

        @Suppress("UNUSED_PARAMETER")
        fun direction(direction: Int) = this

        @Suppress("UNUSED_PARAMETER")
        fun rotationCount(count: Float) = this

        fun build() = Rotatable(view, firstSideId, secondSideId)
    }

    companion object {
        const val ROTATE_X = 1
        const val ROTATE_Y = 2
    }
}
