package com.sylario.common_library.base

import android.app.Application

/**
 * The application base: keeps the one running instance for code that has no Context at hand.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: BaseApplication? = null

        @JvmStatic
        fun getInstance(): BaseApplication = instance!!

        @JvmStatic
        fun getInstanceOrNull(): BaseApplication? = instance
    }
}
