/*
 * Resolves a umengShare folder inside the app's external files directory, without creating it.
 */
package com.sylario.tutuenglish.util.file_provider

import android.content.Context

import java.io.File

object FileProviderPathHelper {

    //FileProvider提供的路径获得分享图片的文件夹
    fun getShareDir(context: Context): File {
        return File(context.getExternalFilesDir(null), "umengShare")
    }
}
