/*
 * Shows the FAQ page in a WebView inside a pull-to-refresh layout, loading Config.actUrl with
 * "FAQ" appended. initView shows a loading dialog, and initListeners configures the WebView,
 * attaches the two client objects and registers this activity as the script object "android". Each
 * page start shows the loading dialog again; page finish or 100% progress dismisses it, and 100%
 * also ends any pull-to-refresh. initData lets the back button walk the WebView history and makes
 * a pull reload the page. Page scripts can open the feedback screen through getFeedBack, and the
 * WebView is destroyed in onDestroy.
 */
package com.sylario.tutuenglish.view.mine.commonProblem

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.view.mine.feedback.FeedBackActivity
import com.githang.statusbar.StatusBarCompat
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_common_problem.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 *
 * 常见问题 h5页面
 *
 */
class CommonProblemActivity : BaseActivity<IBaseView, CommonProblemPresenter>(), IBaseView {
    override fun getLayoutId(): Int {
        return R.layout.activity_common_problem
    }
    private var presenter = CommonProblemPresenter()

    override fun getPresenter(): CommonProblemPresenter {
        return presenter
    }

    override fun initListeners() {
        // Page scripts see this activity as window.android, but they can call only the methods
        // marked @JavascriptInterface, which here is only getFeedBack.
        web_view.addJavascriptInterface(this,"android")
        web_view.setWebChromeClient(webChromeClient)  //设置 WebChromeClient
        web_view.webViewClient = mWebViewClient

        val webSettings = web_view.settings
        // Without JavaScript, neither the FAQ page scripts nor the android bridge would run.
        webSettings.javaScriptEnabled = true   //启用JS 

        webSettings.domStorageEnabled = true;

        webSettings.databaseEnabled = true
        webSettings.setLoadsImagesAutomatically(true) //自动加载图片

        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches them from
        // the network.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT  //设置缓存模式

        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        val cacheDirPath = cacheDir.absolutePath
        //设置  Application Caches 缓存目录
        webSettings.setAppCachePath(cacheDirPath);

        webSettings.setSavePassword(false)
        webSettings.setSupportZoom(true)

        //设置User-Agent
        webSettings.userAgentString= ""

        webSettings.allowFileAccess = true;

        webSettings.setAllowFileAccessFromFileURLs(false) //禁用当从其来源是文件方案网址时，文件访问是否允许的JavaScript的。请注意该设置不影响，是否JavaScript代码DOM当从一个文件方案访问时，由采取的行动

        webSettings.setAllowUniversalAccessFromFileURLs(false)

        // Lets a page loaded over HTTPS pull in some HTTP content, following WebView's
        // compatibility rules for mixed content.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Plain concatenation, so Config.actUrl must already end with whatever separator the FAQ
        // path needs.
        web_view.loadUrl(Config.actUrl + "FAQ")
    }

    /**
     * Page script calls this as android.getFeedBack(); WebView runs it on its own background
     * thread, not the UI thread.
     */
    @android.webkit.JavascriptInterface
    fun getFeedBack(){
        startActivity<FeedBackActivity>()
    }

    override fun initData() {
        // Back goes to the previous WebView page first and closes the activity only when there is
        // no history left.
        title_bar.leftTv.onClick {
            // 是否可以返回
            if (web_view.canGoBack()) web_view.goBack() else finish()
        }
        // The refresh indicator is not stopped here; it stops in onProgressChanged when progress
        // reaches 100.
        swipe_refresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                web_view.reload()
            }
        })
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        MyUtils.showLoadingDialog(activityContext)
        swipe_refresh.setHeaderMaxDragRate(1.3f)
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Confirms every JS alert at once without showing a dialog; returning true tells
            // WebView the alert has been handled.
            result.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Only a full 100 counts, so partial progress leaves the refresh header and loading
            // dialog up.
            if (newProgress == 100) {
                swipe_refresh.finishRefresh()

                MyUtils.dismissLoadingDialog()
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

    }

    private val mWebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            MyUtils.dismissLoadingDialog()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Runs for each main-frame load, including reloads and back navigation, so every one
            // of them shows the dialog again.
            MyUtils.showLoadingDialog(activityContext)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true for this exact URL stops the WebView from loading it; every other URL
            // follows the default handling.
            if (url == "http://www.google.com/") {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView's native resources once the activity is going away.
        web_view.destroy()
    }

}
