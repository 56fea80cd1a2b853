/*
 * Shows a web page, whose address comes from the intent extra "url", in a WebView and lets the
 * page drive native screens. initView stores the address, shows a loading dialog and configures
 * the WebView; initListeners then loads the page, so initView has to run first. Links with the
 * same scheme, host and port as the start address stay in the WebView, and every other link is
 * sent to the system as a VIEW intent. When a page reaches 100% progress, the pull-to-refresh
 * stops, the loading dialog closes and, on the start origin only, the stored token is passed to
 * the page's fetchToken. The page calls back through the "android" bridge to open practice
 * screens, a promotion dialog, the book chooser or links.
 */
package com.sylario.tutuenglish.view.course.h5

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sylario.tutuenglish.R
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.dialog.PromotionDialog
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import com.sylario.tutuenglish.view.primarySchool.ChooseBookActivity
import com.githang.statusbar.StatusBarCompat
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_h5.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class H5Activity : BaseActivity<IBaseView, H5Presenter>(), IBaseView {

    /**
     * Start address. isStartOrigin also uses it as the reference origin, so nothing may call that
     * check before initView assigns it.
     */
    private lateinit var url: String

    override fun getLayoutId() = R.layout.activity_h5

    /**
     * Single presenter instance, handed out by getPresenter.
     */
    private var presenter = H5Presenter()

    private val web_view_client = object : WebViewClient() {
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Logs each resource request and then falls back to default handling, so every
            // resource still loads normally.
            Log.e("weburl", request!!.url.toString())
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Stays false for same-origin http(s) links, which are loaded into this view. It
            // becomes true for every other link, which tells the WebView the link was handled
            // here.
            var result = false
            logMessage(url)
            // Example: with a start address that has no port, a link on the same host with no port
            // stays in the view. A tel: link, or a link to another host, goes to the system.
            when {
                (url.startsWith("http:") || url.startsWith("https:")) && isStartOrigin(url) -> view.loadUrl(url)
                else -> {
                    try {
                        // If no app handles the address, the exception is only logged and the link
                        // still counts as handled, so the page does not change.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        this@H5Activity.logMessage(e.toString())
                    }
                    result = true
                }
            }
            return result
        }

    }
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            web_view: WebView, url: String, message: String,
            result: JsResult
        ): Boolean {
            // Confirms every JS alert at once without showing anything, so page scripts continue
            // without waiting for the user.
            result.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
            // Only full progress ends the refresh indicator and hides the loading dialog that
            // initView opened.
            if (progress == 100) {
                swipe_refresh.finishRefresh()
                MyUtils.dismissLoadingDialog()
                // view.url may be null, and isStartOrigin treats that as no match, so the token is
                // sent only to pages on the start origin.
                if (isStartOrigin(view.url)) {
                    // Calls a global fetchToken function that the page must define, passing the
                    // stored token as-is between single quotes.
                    view.loadUrl("javascript:fetchToken('" + SPUtils.getToken() + "')")
                }
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // The toolbar centre shows each page's document title.
            tb.centerTv.text = title
        }
    }

    /**
     * Needs a start host, a scheme and host equal ignoring case, and equal ports. Uri.getPort
     * gives -1 when no port is written, so ":443" and no port count as different origins.
     */
    private fun isStartOrigin(pageUrl: String?): Boolean {
        if (pageUrl == null) return false
        val start = Uri.parse(url)
        val page = Uri.parse(pageUrl)
        return start.host != null &&
            start.scheme.equals(page.scheme, ignoreCase = true) &&
            start.host.equals(page.host, ignoreCase = true) &&
            start.port == page.port
    }

    private fun initWebView() {
        // Only methods marked @JavascriptInterface are reachable from page scripts, as
        // window.android.
        web_view.addJavascriptInterface(this, "android")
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
            // 是否支持viewport属性，默认值false
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
            // An empty user agent makes the WebView fall back to its default string.
            userAgentString = ""
            allowFileAccess = true
            allowFileAccessFromFileURLs = false // 禁止从一个文件中的JavaScript访问其他的源，包括本地和网络
            allowUniversalAccessFromFileURLs = false // 禁止从file中访问全部源
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

    }

    override fun initListeners() {
        // First load. It relies on url having been set in initView.
        web_view.loadUrl(url)
    }

    override fun initData() {
        // The toolbar back button walks back through WebView history and closes the screen only on
        // the first page.
        tb.leftTv.onClick {
            if (web_view.canGoBack()) {
                web_view.goBack()
            } else {
                finish()
            }
        }
        swipe_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Reloads the page; the refresh indicator is cleared in onProgressChanged once
                // progress reaches 100.
                web_view.reload()
            }

        })
    }

    override fun initView() {
        //设置状态栏为白色
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        MyUtils.showLoadingDialog(activityContext)
        // The caller must supply the "url" extra; if it is missing, the !! throws.
        url = intent.getStringExtra("url")!!
        swipe_refresh.setHeaderMaxDragRate(1.3f)
        initWebView()

    }


    @JavascriptInterface
    fun goPart(data: String) {
        // Runs on the WebView's bridge thread. A missing or non-integer partId or rateScale throws
        // a JSONException before any screen opens.
        val jsonObject = JSONObject(data)
        val partId = jsonObject.getInt("partId")
        val rateScale = jsonObject.getInt("rateScale")
        // A partId of 0 opens nothing and only closes this screen; hasLevel is read only for
        // non-zero ids.
        if (partId != 0) {
            val hasLevel = jsonObject.getBoolean("hasLevel")
            if (hasLevel) {
                startActivity<BigCustomsPassActivity>(
                    "practiceId" to partId.toString(),
                    "rateScale" to rateScale.toString()
                )
            } else {
                // Example: {"partId":12,"rateScale":3,"hasLevel":false} closes any open
                // BigCustomsPassActivity and then starts StartPracticeActivity with practiceId
                // "12" and rateScale "3".
                ActivityManager.finishActivity(BigCustomsPassActivity::class.java)
                startActivity<StartPracticeActivity>(
                    "practiceId" to partId.toString(),
                    "rateScale" to rateScale.toString()
                )
            }
        }
        // Closes this screen in every case that gets past the JSON parsing.
        finish()
    }

    override fun getPresenter(): H5Presenter {
        return presenter
    }

    /**
     * The hardware back key behaves like the toolbar back button.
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
        web_view.destroy()
    }

    /**
     * 推广分享
     */
    @JavascriptInterface
    fun promotionShare() {
        // Bridge calls arrive off the UI thread, so the dialog is posted to the UI thread.
        runOnUiThread {
            PromotionDialog.show(this)
        }
    }

    /**
     * 选教材
     */
    @JavascriptInterface
    fun selectMaterial() {
        // Opens the book chooser and leaves this page open underneath it.
        startActivity<ChooseBookActivity>()
    }

    @JavascriptInterface
    fun startLearning(str: String) {
        // Hands the raw string to navigateToUrl as the target and then closes this screen.
        CommonUtils.navigateToUrl(str, activityContext)
        finish()
    }


    /**
     * 外部用来访问打开链接的统一接口
     */
    @JavascriptInterface
    fun webLink(str: String) {
        // Expects a JSON object with a string "link"; a missing key throws. Unlike startLearning,
        // this screen stays open.
        val data = JSONObject(str)
        val link = data.getString("link")
        CommonUtils.navigateToUrl(link, activityContext)
    }
}
