/*
 * Small helpers that copy text to the clipboard and read the device model, brand and Android
 * release string from Build.
 */
package com.sylario.tutuenglish.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build

object SystemUtil {

    fun copyToClipboard(context: Context, text: String) {//复制文本到剪切板
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label only describes the clip; pasting yields the plain text.
        val clipData = ClipData.newPlainText("simple text copy", text)
        cmb.primaryClip = clipData
    }

    //获取手机型号
    fun getModel():String{
        return android.os.Build.MODEL;
    }

    //获取手机厂商
    fun getBrand():String{
        return Build.BRAND;
    }

    //Android发行版本号
    fun getVersionRelease():String{
        return Build.VERSION.RELEASE;
    }
}
