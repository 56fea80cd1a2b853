/*
 * Reads the active network from the system ConnectivityManager to tell whether the device is
 * connected and what kind of network it is on.
 */
package com.sylario.common_library.utils

import android.content.Context
import android.net.ConnectivityManager

/** The state of the device's network connection. */
object NetworkUtils {

    @JvmStatic
    fun isConnected(context: Context): Boolean = manager(context).activeNetworkInfo?.isConnected == true

    /** "WIFI", "MOBILE", "NONE" without a connection, or "OTHER". */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val info = manager(context).activeNetworkInfo
        return when {
            // No active network and an active network that is not connected both give NONE; a
            // connected network of any other type, e.g. ethernet, gives OTHER.
            info == null || !info.isConnected -> "NONE"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> "OTHER"
        }
    }

    private fun manager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
