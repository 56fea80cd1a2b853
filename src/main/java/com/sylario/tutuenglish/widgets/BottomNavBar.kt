package com.sylario.tutuenglish.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.sylario.tutuenglish.R

/**
 * The main screen's bottom bar with its four tabs: 首页, 我的课程, 教材 and 我的. The 我的 tab is
 * [badgeTabItem], which carries the profile badge; a new badge shows after the bar is initialised again.
 */
class BottomNavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BottomNavigationBar(context, attrs, defStyleAttr) {

    val badgeTabItem = BottomNavigationItem(R.mipmap.nav_mine, "我的")

    init {
        setMode(MODE_FIXED)
        setBackgroundStyle(BACKGROUND_STYLE_STATIC)
        setBarBackgroundColor(R.color.white)
        setActiveColor(R.color.colorPrimary)
        setInActiveColor(R.color.textColorSubTitle)
        addItem(BottomNavigationItem(R.mipmap.nav_home, "首页"))
        addItem(BottomNavigationItem(R.mipmap.nav_course, "我的课程"))
        addItem(BottomNavigationItem(R.mipmap.nav_textbook, "教材"))
        addItem(badgeTabItem)
        initialise()
    }

    /**
     * Each tab's badge draws in a layer of its own size: a shape badge sizes its shape to the canvas
     * it is given, which without a layer can be the whole window's, and then its dot falls outside it.
     */
    override fun initialise() {
        super.initialise()
        val tabs = findViewById<ViewGroup>(R.id.bottom_navigation_bar_item_container)
        for (i in 0 until tabs.childCount)
            tabs.getChildAt(i).findViewById<View>(R.id.fixed_bottom_navigation_badge)?.setLayerType(LAYER_TYPE_SOFTWARE, null)
    }
}
