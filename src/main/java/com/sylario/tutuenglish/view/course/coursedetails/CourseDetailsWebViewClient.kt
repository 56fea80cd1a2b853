/*
 * Keeps links clicked in the course detail WebView loading inside that same WebView.
 */
package com.sylario.tutuenglish.view.course.coursedetails

import android.webkit.WebView
import android.webkit.WebViewClient

internal class CourseDetailsWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        // Returning false lets the WebView carry on with the load itself.
        return false
    }
}
