/*
 * Shows a test-history web page, whose address comes from the intent extra "url", in a WebView.
 * initView stores the address and shows a loading dialog; initListeners then configures the
 * WebView, registers the "tutukids" bridge and loads the page, so initView has to run first. Every
 * link is loaded inside the same view. At 100% progress the loading dialog closes and, on the
 * start origin only, the stored token is passed to the page's fetchToken. The page can call
 * goCustomCourse to open a course's details.
 */
package com.sylario.tutuenglish.view.course.testhistory

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.course.coursedetails.CourseDetailsActivity
import com.githang.statusbar.StatusBarCompat

import kotlinx.android.synthetic.main.activity_test_history.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class TestHistoryActivity : BaseActivity<IBaseView, TestHistoryPresenter>(), IBaseView {
    /**
     * Start address. It is set in initView and read by isStartOrigin and initListeners, so both of
     * those need initView to have run.
     */
    private lateinit var history: String

    override fun getLayoutId() = R.layout.activity_test_history

    private var presenter = TestHistoryPresenter()

    private val web_view_client = object : WebViewClient() {
        // Links of any scheme are loaded into this same view. Returning true tells the WebView not
        // to load the link a second time.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            web_view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Confirms every JS alert at once with no dialog, so page scripts are never blocked.
            result.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
            if (progress == 100) {
                // The loading dialog from initView stays up until the first page is fully loaded.
                MyUtils.dismissLoadingDialog()
                // A null page URL counts as no match, so no token is sent to it.
                if (isStartOrigin(view.url)) {
                    web_view.loadUrl("javascript:fetchToken('" + SPUtils.getToken() + "')")
                }
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }


    /**
     * A page matches when it has the same scheme and host, ignoring case, and the same port as the
     * start address. A missing port reads as -1, so an explicit default port does not match an
     * address without one.
     */
    private fun isStartOrigin(pageUrl: String?): Boolean {
        if (pageUrl == null) return false
        val start = Uri.parse(history)
        val page = Uri.parse(pageUrl)
        return start.host != null &&
            start.scheme.equals(page.scheme, ignoreCase = true) &&
            start.host.equals(page.host, ignoreCase = true) &&
            start.port == page.port
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initListeners() {
        // Only methods marked @JavascriptInterface are callable from page scripts, as
        // window.tutukids.
        web_view.addJavascriptInterface(this, "tutukids")
        web_view.webChromeClient = webChromeClient
        web_view.webViewClient = web_view_client
        web_view.settings.run {
            ///设置是否支持JavaScript脚本，必须设置为true
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCacheEnabled(true)
            ///缓存目录
            setAppCachePath(cacheDir.absolutePath) //设置Application Caches缓存目录
            savePassword = false
            // 是否支持zoom，前提setBuiltInZoomControls为true才有用
            setSupportZoom(true)
            // An empty user agent makes the WebView use its default string.
            userAgentString = ""
            allowFileAccess = true
            allowFileAccessFromFileURLs = false // 禁止从一个文件中的JavaScript访问其他的源，包括本地和网络
            allowUniversalAccessFromFileURLs = false // 禁止从file中访问全部源
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Loading after the settings block means the first page already gets JavaScript, storage
        // and the clients set above.
        web_view.loadUrl(history)
    }

    override fun initData() {
        //'返回'按钮监听
        iv_left.onClick {
            // The back button walks back through WebView history and closes the screen only on the
            // first page.
            if (web_view.canGoBack()) {
                web_view.goBack()
            } else {
                finish()
            }
        }
    }

    override fun initView() {
        //设置状态栏为白色
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        MyUtils.showLoadingDialog(activityContext)
        // The caller must supply the "url" extra; if it is missing, the !! throws.
        history = intent.getStringExtra("url")!!
    }

    @JavascriptInterface
    fun goCustomCourse(partId: String?) {
        logMessage("goCustomCourse：$partId")
        if (partId != null && partId != "undefined") {
            startActivity<CourseDetailsActivity>(
                    "partId" to partId
            )
        } else {
            ToastUtils.showShort("数据异常")
        }
    }

    override fun getPresenter(): TestHistoryPresenter {
        return presenter
    }

    /**
     * The hardware back key follows the same history-first rule as the toolbar button.
     */
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView once the activity is destroyed.
        web_view.destroy()
    }
}
