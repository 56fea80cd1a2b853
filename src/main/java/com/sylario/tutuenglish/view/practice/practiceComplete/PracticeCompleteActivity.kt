/*
 * Shows a study report in a WebView at the end of a practice session, in one of two modes picked
 * by the "data" intent extra. With no record, it totals the answers held by PracticeUtils, uploads
 * them through the presenter and loads the report once showPracticeComplete returns a report id.
 * With a LearnRecordListResp, it loads that record's report directly. The page calls back through
 * the "android" JavaScript interface to move to another part, retry, or open the share panel. The
 * share buttons send a type=2 report link along with the numbers that posterShare supplied, and
 * each one reports a channel code through recordPunch.
 */
package com.sylario.tutuenglish.view.practice.practiceComplete

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.common_library.utils.ActivityManager
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.LearnRecordListResp
import com.sylario.tutuenglish.data.practice.PracticeComplete
import com.sylario.tutuenglish.data.practice.PracticeCompleteReq
import com.sylario.tutuenglish.database.entity.Answer
import com.sylario.tutuenglish.database.entity.RepeatScore
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.PracticeUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.util.media_player.MyExoPlayer
import com.sylario.tutuenglish.view.practice.bigCustomsPass.BigCustomsPassActivity
import com.sylario.tutuenglish.view.practice.startPractice.StartPracticeActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import kotlinx.android.synthetic.main.activity_practice_complete.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class PracticeCompleteActivity : BaseActivity<PracticeCompleteContract.View, PracticeCompletePresenter>(),
    PracticeCompleteContract.View {
    override fun getPresenter(): PracticeCompletePresenter {
        return presenter
    }


    override fun getLayoutId(): Int =
        R.layout.activity_practice_complete

    /**
     * Returns loadingEnabled, which starts false and is not reassigned in this class.
     */
    override fun isFullScreen(): Boolean = loadingEnabled

    /**
     * Runs the mode branch. The player is created first because onProgressChanged and onDestroy
     * both use the lateinit field.
     */
    override fun initListeners() {
        mediaPlayer = MyExoPlayer()

        // A missing extra leaves learnRecord null, and that selects upload mode.
        learnRecord = intent.getSerializableExtra("data") as LearnRecordListResp?
        shouldPlay = intent.getBooleanExtra("shouldPlay", true)

        if (learnRecord == null) {
            // Takes the shared answer list. It is cleared in showPracticeComplete only after the
            // upload succeeds, so a failed upload can be retried.
            answers = PracticeUtils.answers
            partId = intent.getStringExtra("partId")

            val userInfo = SPUtils.getUserInfo()
            LogUtils.d("答案集合：${GsonUtils.toJson(answers)}")

            answers.forEach {
                totalGold+=it.gold

                for (score in it.repeatScores){
                    // Each score is copied with answer cleared, so the request carries the ids,
                    // score and audio URL without the owning Answer.
                    val item=RepeatScore(score.subjectOneId,score.dialogueId,score.score,score.audioUrl)
                    item.answer = null
                    repeatScores.add(item)

                    LogUtils.d("当前答案： ${GsonUtils.toJson(item)}")
                }

                // Answers whose end time is not after their begin time add nothing, so a negative
                // span cannot reduce the total.
                if(it.endTime-it.beginTime>0){
                    totalTime+=(it.endTime-it.beginTime)
                }
                readTime+=it.readTime
                listenTime+=it.listenTime
            }

            // 换算成分钟，最多记60分钟
            totalTime = totalTime/1000/60+1
            // The line above turns milliseconds into whole minutes plus one. For example, 150000
            // ms becomes 150 s, then 2 min, then 3, and 0 ms still counts as 1. Anything above 60
            // is capped here.
            if(totalTime>60){
                totalTime=60
            }


            // partId!! throws if the intent had no "partId" extra in this mode.
            val practiceCompleteReq = PracticeCompleteReq(
                totalGold, partId!!, totalTime,repeatScores,readTime, listenTime,1
            )

            LogUtils.d("上传数据：" + GsonUtils.toJson(practiceCompleteReq))

            // The result comes back through showPracticeComplete on success or showLoadFailed on
            // failure. The dialog shown here is dismissed when the report page reaches 100%.
            presenter.getPracticeComplete(practiceCompleteReq)
            showUploadDialog("学习数据上传中，请稍后...")
        } else {
            // In view mode the report URL comes from the record id and the user's tutuNumber. The
            // stored url keeps no type, so that "&type=1" is appended for display and "&type=2"
            // for copying and sharing.
            url =Config.actUrl+"studyReport?reportId=${learnRecord!!.id}&userId=${SPUtils.getUserInfo().tutuNumber}"
            web_view.loadUrl(url+"&type=1")

            showUploadDialog("学习报告生成中...")
        }
    }

    private lateinit var answers: ArrayList<Answer>
    private var partId: String? = null
    private var totalGold = 0
    private var totalTime: Long = 0
    private var readTime=0
    private var listenTime=0
    /**
     * speakNum and studyDays stay 0 until posterShare fills them from the page.
     */
    private var speakNum=0
    private var studyDays=0
    private var shouldPlay=false

    /**
     * These scores are kept so that the retry in showLoadFailed resends the same list.
     */
    private val repeatScores= mutableListOf<RepeatScore>()

    private lateinit var mediaPlayer: MyExoPlayer

    private var shareDialog: AlertDialog? = null

    /**
     * The retry dialog cannot be cancelled. Cancel closes the activity, and confirm rebuilds the
     * request from the stored totals and shows a new upload dialog.
     */
    override fun showLoadFailed() {
        var builder = AlertDialog.Builder(activityContext, R.style.dialog)
        val inflate = layoutInflater.inflate(R.layout.dialog_recommit, null)
        inflate.findViewById<View>(R.id.cancel).onClick {
            alertDialog.dismiss()
            finish()
        }

        inflate.findViewById<View>(R.id.confirm).onClick {
            presenter.getPracticeComplete(
                PracticeCompleteReq(
                    totalGold, partId!!,
                    totalTime,repeatScores,readTime, listenTime,1
                )
            )
            alertDialog.dismiss()
            showUploadDialog("正在提交学习作品...")
        }

        builder.setView(inflate)
        builder.setCancelable(false)
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Called from page JavaScript. The argument is ignored, and the call does the same thing as
     * applyWeChatNotify.
     */
    @JavascriptInterface
    fun webLink(str:String){
        CommonUtils.requestSubscribeMessage(activityContext)
    }

    /**
     * Wires the toolbar back button and the share panel. Every share option hides the panel first.
     * The recordPunch code depends on the option: save 0, WEIXIN 1, WEIXIN_CIRCLE 2, QQ 3, QZONE
     * 4.
     */
    override fun initData() {
        left_tv.onClick {
            if(web_view.canGoBack()){
                web_view.goBack()
            }else{
                finish()
            }
        }

        btn_share_cancel.onClick {
            ic_share.visibility=View.GONE
        }

        // If the report has not loaded yet, reading the lateinit url throws. The Throwable catch
        // turns that into a failure toast, and finally always hides the loading view.
        tv_save.onClick {
            showLoadingView()

            ic_share.visibility=View.GONE
            var partsId = ""
            try {
                SystemUtil.copyToClipboard(activityContext,"$url&type=2")
                ToastUtils.showShort("保存成功")
                // Upload mode uses the intent's partId, and view mode uses the record's partsId.
                partsId = partId ?: learnRecord!!.partsId
                presenter.recordPunch(partsId,0)
            }catch (e:Throwable){
                e.printStackTrace()
                ToastUtils.showShort("海报生成失败，请重试。。。")
            } finally {
                showLoadSuccess()
            }
        }

        tv_wx.onClick {
            ic_share.visibility=View.GONE

            val umShareAPI = UMShareAPI.get(activityContext)
            if (umShareAPI.isInstall(activityContext as Activity,SHARE_MEDIA.WEIXIN)){
                share(SHARE_MEDIA.WEIXIN)
                val partsId = partId ?: learnRecord!!.partsId
                presenter.recordPunch(partsId,1)
            }else{
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }

        tv_circle.onClick {
            ic_share.visibility=View.GONE

            val umShareAPI = UMShareAPI.get(activityContext)
            // The circle target is checked against the WEIXIN client, because both targets share
            // that app.
            if (umShareAPI.isInstall(activityContext as Activity,SHARE_MEDIA.WEIXIN)){
                share(SHARE_MEDIA.WEIXIN_CIRCLE)
                val partsId = partId ?: learnRecord!!.partsId
                presenter.recordPunch(partsId,2)
            }else{
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }

        tv_qq.onClick {
            ic_share.visibility=View.GONE
            val umShareAPI = UMShareAPI.get(activityContext)
            if (umShareAPI.isInstall(activityContext as Activity,SHARE_MEDIA.QQ)){
                share(SHARE_MEDIA.QQ)
                val partsId = partId ?: learnRecord!!.partsId
                presenter.recordPunch(partsId,3)
            }else{
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }

        tv_z.onClick {
            ic_share.visibility=View.GONE

            val umShareAPI = UMShareAPI.get(activityContext)
            // QZONE is checked against the QQ client in the same way.
            if (umShareAPI.isInstall(activityContext as Activity,SHARE_MEDIA.QQ)){
                share(SHARE_MEDIA.QZONE)
                val partsId = partId ?: learnRecord!!.partsId
                presenter.recordPunch(partsId,4)
            }else{
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }
    }

    override fun initView() {
        initWebView()
        topLayout.setOnClickListener { ic_share.visibility = View.GONE }

        tv_save.text="复制链接"
        val drawable = ContextCompat.getDrawable(tv_save.context, R.drawable.save_link)
        if (drawable != null) {
            // setCompoundDrawables draws using the bounds already set, so the icon is sized to
            // 40dp square here first.
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(activityContext, 40f), DisplayUtils.dpToPx(activityContext, 40f))
            tv_save.setCompoundDrawables(null, drawable, null, null)
        }

        // View.setOnScrollChangeListener needs API 23. Below it the toolbar keeps its initial
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Once the page scrolls past 50dp, the toolbar switches from transparent to the
            // color_FDAF16 resource.
            web_view.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (scrollY > DisplayUtils.dpToPx(activityContext, 50f)) {
                    tb.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.color_FDAF16))
                } else {
                    tb.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.transparent))
                }
            }
        }
    }

    private lateinit var url:String

    private val presenter = PracticeCompletePresenter()

    private lateinit var practiceComplete: PracticeComplete

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        web_view.addJavascriptInterface(this,"android")
        web_view.webChromeClient=webChromeClient
        web_view.webViewClient=webViewClient

        val settings = web_view.settings
        settings.javaScriptEnabled = true
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true

        settings.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //自适应屏幕
        settings.setLoadWithOverviewMode(true)
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    /**
     * Builds the share card from the type=2 link and the partName, speakNum and studyDays that
     * posterShare set. Before that call they are "" and 0.
     */
    private fun share(media: SHARE_MEDIA){
        val url="$url&type=2"
        val title="孩子在示例学堂完成了新作品《$partName》，快来看看吧！"
        // In upload mode this reads practiceComplete, which is assigned only in
        // showPracticeComplete. An empty icon falls back to the book icon.
        val icon=if(learnRecord==null){ if(practiceComplete.icon.isEmpty()){practiceComplete.bookIcon}else practiceComplete.icon }else{if(learnRecord!!.icon.isEmpty()){learnRecord!!.bookIcon}else learnRecord!!.icon}
        // A page-supplied icon value of the literal "undefined" is replaced by the part_error
        // drawable.
        val image=if(icon=="undefined") UMImage(this,R.mipmap.part_error) else UMImage(this,icon)
        val content="孩子今天开口${speakNum}次，坚持学习了${studyDays}天，看图学英语，轻松练听说，一起来试试吧～"

        MyUtils.shareWebPage(this,url,title,image,content,media)
    }

    /**
     * Runs when the upload succeeds. It posts "book" on EventBus, then deletes this part's stored
     * answers and resets PracticeUtils so that the next session starts empty. Only after that does
     * it load the report.
     */
    override fun showPracticeComplete(practiceComplete: PracticeComplete) {
        EventBus.getDefault().post("book")
        PracticeUtils.deleteAnswers(partId!!)
        PracticeUtils.reset()

        this.practiceComplete = practiceComplete
        url=Config.actUrl+"studyReport?reportId=${practiceComplete.reportId}&userId=${SPUtils.getUserInfo().tutuNumber}"
        web_view.loadUrl(url+"&type=1")
    }

    /**
     * Only http(s) links on the same host as Config.actUrl stay inside the WebView. Any other link
     * is passed to the system as ACTION_VIEW, and a failure, such as no app to handle it, is only
     * logged. Both branches return true.
     */
    private val webViewClient= object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            logMessage(url)
            return if ((url.startsWith("http:") || url.startsWith("https:")) && isActPage(url)) {
                view.loadUrl(url)
                true
            } else {
                try {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                } catch (e: Exception) {
                    logMessage(e.toString())
                }
                true
            }
        }
    }


    private fun isActPage(url: String): Boolean {
        // A URL without a host, such as a mailto link, returns false and so opens outside. Host
        // case is ignored.
        val host = Uri.parse(url).host ?: return false
        val actHost = Uri.parse(Config.actUrl).host ?: return false
        return host.equals(actHost, ignoreCase = true)
    }

    private val webChromeClient= object : WebChromeClient() {
        override fun onJsAlert(
            web_view: WebView, url: String, message: String,
            result: JsResult
        ): Boolean {
            // Confirms JavaScript alerts at once without showing a dialog, so the page never waits
            // for the user.
            result.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100% it plays the end sound unless the intent set "shouldPlay" to false, and it
            // dismisses the upload or report dialog.
            if (newProgress == 100) {
                if(shouldPlay) {
                    mediaPlayer.playUrl("rawresource:///${R.raw.part_end}")
                }
                dismissDialog()
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            center_tv.text=title
        }
    }

    /**
     * JavaScript interface methods run off the UI thread. The JSON must hold the ints "partId" and
     * "rateScale". "hasLevel" is read only when partId is not 0. For example,
     * {"partId":12,"rateScale":3,"hasLevel":false} closes BigCustomsPassActivity, then opens
     * StartPracticeActivity with "12" and "3". With partId 0 the activity just finishes.
     */
    @JavascriptInterface
    fun nextPart(data: String) {
        val json = JSONObject(data)
        val partId = json.getInt("partId")
        val rate = json.getInt("rateScale")
        if (partId != 0) {
            val hasLevel=json.getBoolean("hasLevel")
            if(hasLevel){
                startActivity<BigCustomsPassActivity>("practiceId" to partId.toString(),"rateScale" to rate.toString())
            }else {
                ActivityManager.finishActivity(BigCustomsPassActivity::class.java)
                startActivity<StartPracticeActivity>("practiceId" to partId.toString(),"rateScale" to rate.toString())
            }
        }
        finish()
    }

    /**
     * Restarts the current part at the page's rate. The part id comes from partId or, in view
     * mode, from the record.
     */
    @JavascriptInterface
    fun studyAgain(data: String) {
        val rate = JSONObject(data).getInt("rateScale")
        val partsId = partId ?: learnRecord!!.partsId

        startActivity<StartPracticeActivity>("practiceId" to partsId, "rateScale" to rate.toString())
        finish()
    }

    @JavascriptInterface
    fun studyAgainForLevel(data: String) {
        val rate = JSONObject(data).getInt("rateScale")
        val partsId = partId ?: learnRecord!!.partsId

        startActivity<BigCustomsPassActivity>("practiceId" to partsId, "rateScale" to rate.toString())
        finish()
    }

    private lateinit var alertDialog: AlertDialog

    private var loadingEnabled = false

    @JavascriptInterface
    fun applyWeChatNotify() {
        CommonUtils.requestSubscribeMessage(activityContext)
    }

    private var partName: String = ""

    /**
     * Stores the poster numbers for share. The panel is shown through runOnUiThread because this
     * call arrives on the JavaScript thread.
     */
    @JavascriptInterface
    fun posterShare(data:String){
        val json = JSONObject(data)
        speakNum=json.getInt("speakNum")
        studyDays=json.getInt("studyDays")
        partName=json.getString("partName")
        runOnUiThread { ic_share.visibility=View.VISIBLE }
    }

    /**
     * Releases the player, the WebView and UMShareAPI before the base teardown.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        web_view.destroy()
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Clears any loading view each time the activity returns, for example after a share app
        // hands control back.
        showLoadSuccess()
    }

    override fun onStop() {
        super.onStop()
        mediaPlayer.setMuted(true)
    }

    /**
     * Back walks the page history first and leaves the activity only when the history is empty.
     */
    override fun onBackPressed() {
        if(web_view.canGoBack()){
            web_view.goBack()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * After 1000 ms it builds a dialog that closes on tap. The dialog is skipped if the activity
     * is finishing by then. Handler() binds to the calling thread's looper, so this must be called
     * from a looper thread.
     */
    fun showShareSuccess() {
        Handler().postDelayed({
            var builder = AlertDialog.Builder(activityContext, R.style.dialog)
            val inflate = layoutInflater.inflate(R.layout.dialog_share_success, null)
            inflate.onClick {
                shareDialog?.dismiss()
            }

            builder.setView(inflate)

            shareDialog = builder.create()

            if (!isFinishing) {
                shareDialog?.show()
            }
        }, 1000)
    }

    private var learnRecord: LearnRecordListResp? = null
}
