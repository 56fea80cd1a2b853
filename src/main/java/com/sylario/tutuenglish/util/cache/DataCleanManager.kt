package com.sylario.tutuenglish.util.cache

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's cache folders (internal and external): their total size and clearing them. */
object DataCleanManager {

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** The total size as text, e.g. "0K", "512.00KB", "3.25MB". */
    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } })

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            kb < 1 -> "0K"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }
}
