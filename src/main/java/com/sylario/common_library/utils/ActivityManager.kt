package com.sylario.common_library.utils

import android.app.Activity

/**
 * The stack of running activities; the base activity adds each one when it is created and
 * removes it when it is destroyed.
 */
object ActivityManager {

    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every running activity of the class. */
    @JvmStatic
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    @JvmStatic
    fun countActivities(cls: Class<*>): Int = activities.count { it.javaClass == cls && !it.isFinishing }

    @JvmStatic
    fun finishAll() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
