/*
 * Gives every tab view inside a TabLayout's first child equal start and end padding, both for the
 * tabs present now and, through a hierarchy listener, for tabs added later.
 */
package com.sylario.common_library.utils

import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/** Tab layout helpers. */
object IndicatorLineUtil {

    private const val TAB_PADDING_DP = 10f

    /** Gives every tab of the layout, present and added later, a 10dp side padding. */
    @JvmStatic
    fun adjustTabPadding(tabLayout: TabLayout) {
        // The first child is taken as the strip that holds the tab views; the cast throws if that
        // child is not a ViewGroup.
        val strip = tabLayout.getChildAt(0) as ViewGroup
        val padding = DisplayUtils.dpToPx(tabLayout.context, TAB_PADDING_DP)
        for (i in 0 until strip.childCount) {
            strip.getChildAt(i).setPaddingRelative(padding, 0, padding, 0)
        }
        // This replaces any hierarchy listener the strip already had, because a ViewGroup keeps
        // only one.
        strip.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                child.setPaddingRelative(padding, 0, padding, 0)
            }

            override fun onChildViewRemoved(parent: View, child: View) {
            }
        })
    }
}
