/*
 * Base screen paired with a presenter. onCreate attaches the presenter, registers for EventBus,
 * styles the status bar, sets the layout and runs the subclass hooks initView, initData and
 * initListeners in that order, then adds a floating, rotating player button over the content. The
 * button's visibility and spin follow MusicCache.isPlaying on each resume and on each Album event.
 * Loading, network-error and empty states are drawn over a container FrameLayout the subclass
 * supplies, and showLoadingView blocks touches until showLoadSuccess. The AutoSize design size is
 * picked from the screen aspect ratio and reapplied in getResources.
 */
package com.sylario.tutuenglish.base

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.billy.android.loading.Gloading
import com.blankj.utilcode.util.AppUtils
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.music.MusicCache
import com.sylario.tutuenglish.view.music.album.Album
import com.sylario.tutuenglish.view.music.play.MusicPlayerActivity
import com.umeng.analytics.MobclickAgent

import java.lang.reflect.Field

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.internal.CustomAdapt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Ui界面基类
 */
abstract class BaseActivity<V : IBaseView, T : BasePresenter<V>> : com.sylario.common_library.base.BaseActivity(), IBaseView, View.OnClickListener, CustomAdapt {
    /**
     * Set only by initPlayer at the end of onCreate; onResume and refreshPlayerImage use both
     * fields whenever isPlayerEnabled returns true.
     */
    private lateinit var playerImg: ImageView
    private lateinit var animator: ValueAnimator
    /**
     * Returning false leaves the button hidden; initPlayer still creates it, with visibility GONE.
     */
    open fun isPlayerEnabled(): Boolean = true
    /**
     * When true, the no-title feature and FLAG_FULLSCREEN are applied in onCreate before
     * setContentView.
     */
    open fun isFullScreen(): Boolean = false
    /**
     * Stays null until AutoSize calls isBaseOnWidth; getResources skips conversion while it is
     * null.
     */
    private var baseOnWidth: Boolean? = null
    private var sizeInDp: Float = 0.0f
    /**
     * FrameLayout that the network-error view is added to; showError only draws the error view if
     * this was set by setContainer or showNoNetworkFailed.
     */
    private var container: FrameLayout? = null
    private var networkErrorView: View? = null
    private var emptyView: View? = null
    /**
     * Holds the dialog from showUploadDialog so dismissDialog can close it.
     */
    private var dialog: Dialog? = null
    protected val tag: String = javaClass.simpleName

    private var loadingHolder: Gloading.Holder? = null

    open val activity: Activity
        get() = this

    /**
     * Wraps the activity with Gloading's default adapter once; its retry action removes the
     * network-error view.
     */
    private fun initLoading() {
        if (loadingHolder == null) {
            loadingHolder = Gloading.getDefault().wrap(this).also {
                it.withRetry {
                    removeNetworkErrorView()
                }
            }
        }
    }

    private fun initPlayer() {
        // The decor's content frame, so the button sits above the subclass layout.
        val align = window.decorView.findViewById<FrameLayout>(android.R.id.content)
        playerImg = ImageView(getActivityContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(getActivityContext(), 70f),
                DisplayUtils.dpToPx(getActivityContext(), 70f)
            ).apply {
                // A 70dp square anchored at the bottom and lifted 70dp from the bottom edge.
                gravity = Gravity.BOTTOM
                bottomMargin = DisplayUtils.dpToPx(getActivityContext(), 70f)
            }
            setBackgroundResource(R.mipmap.player)
            onClick {
                CommonUtils.recordEvent(getActivityContext(), "Song_BackstagePlay_HungWindow_Click")
                startActivity<MusicPlayerActivity>()
            }
        }
        // One full turn every 20000 ms at constant speed, repeating without end.
        animator = ObjectAnimator.ofFloat(playerImg, "rotation", 0f, 360f).apply {
            duration = 20000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()// 匀速
        }


        align.addView(playerImg)
        // Hidden until onResume or an Album event sees music playing.
        playerImg.visibility = View.GONE
    }

    override fun onClick(view: View) {

    }

    /**
     * Design size in dp: 360 when adapting on width, otherwise 640.
     */
    override fun getSizeInDp(): Float {
        sizeInDp = if (isBaseOnWidth()) {
            360f
        } else {
            640f
        }
        return sizeInDp
    }

    override fun isBaseOnWidth(): Boolean {
        // A ratio of 2.0 is at least 16/9 (about 1.78), so the result is true and the design width
        // is 360dp; a ratio of 1.5 gives false and a design height of 640dp.
        baseOnWidth = DisplayUtils.getScreenAspectRatio(this) >= 16 / 9f
        return baseOnWidth!!
    }


    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system recreates the activity with saved state, the app is relaunched and this
        // returns before EventBus registration, presenter attach or layout.
        if (savedInstanceState != null) {
            AppUtils.relaunchApp(true)
            return
        }
        EventBus.getDefault().register(this)
        getPresenter().attachView(this)
        // Marshmallow and later make the status bar translucent, and from Nougat up to but not
        // including Q reflection also clears DecorView's semi-transparent status color. Lollipop
        // and Lollipop MR1 instead draw the bar background in colorPrimary.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setTranslucentStatusBar(true)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                // 去掉系统默认的半透明状态栏颜色
                val decorViewClazz = Class.forName("com.android.internal.policy.DecorView")
                val field: Field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor")
                field.isAccessible = true
                field.setInt(window.decorView, Color.TRANSPARENT)
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
        if (this.isFullScreen()) {
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            //定义全屏参数
            val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
            //设置当前Activity为全屏显示
            window.setFlags(flag, flag)
        }
        // initPlayer runs last, so the button is added after the layout's views and drawn on top
        // of them.
        setContentView(getLayoutId())
        initView()
        initData()
        initListeners()
        initPlayer()

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatusBar(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    override fun getResources(): Resources {
        // Activities implementing CancelAdapt are left alone. Otherwise, once the app density is
        // recorded (not -1) and the current density differs, the conversion is reapplied using the
        // stored base and sizeInDp.
        if (this !is CancelAdapt) {
            val resources: Resources = super.getResources()
            val newDensity: Float = resources.displayMetrics.density
            if (TuTuApplication.appDensity != -1f) {
                if (newDensity != TuTuApplication.appDensity) {
                    if (baseOnWidth != null) {
                        if (baseOnWidth!!) {
                            AutoSizeCompat.autoConvertDensityBaseOnWidth(super.getResources(), sizeInDp)
                        } else {
                            AutoSizeCompat.autoConvertDensityBaseOnHeight(super.getResources(), sizeInDp)
                        }
                    }
                }
            }
        }
        return super.getResources()
    }

    abstract fun getPresenter(): T
    override fun onDestroy() {
        // The animator is not initialised if onCreate returned early, hence the check.
        if (::animator.isInitialized) {
            animator.cancel()
        }
        super.onDestroy()
        getPresenter().detachView()
        EventBus.getDefault().unregister(this)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun initListeners()
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // A paused animator resumes, an unstarted one starts, and a running one is left alone;
        // when nothing plays it is cancelled and the button hidden.
        if (isPlayerEnabled()) {
            if (MusicCache.isPlaying()) {
                if (animator.isPaused) {
                    animator.resume()
                } else {
                    if (!animator.isStarted) {
                        animator.start()
                    }
                }
                playerImg.visibility = View.VISIBLE
            } else {
                animator.cancel()
                playerImg.visibility = View.GONE
            }
        }
    }

    /**
     * Runs on the main thread for each posted Album and repeats the onResume logic; the Album
     * itself is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPlayerImage(data: Album) {
        if (isPlayerEnabled()) {
            if (MusicCache.isPlaying()) {
                if (animator.isPaused) {
                    animator.resume()
                } else {
                    if (!animator.isStarted) {
                        animator.start()
                    }
                }
                playerImg.visibility = View.VISIBLE
            } else {
                animator.cancel()
                playerImg.visibility = View.GONE
            }
        }
    }

    //隐藏键盘
    fun hideKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when the input method is active and the focused view has a
        // window token.
        if (imm.isActive && activity.currentFocus != null) {
            if (activity.currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun logMessage(msg: String, vararg tags: String) {
        MyUtils.logError(msg, tag)
    }

    // 覆写showError，作加载失败处理。
    override fun showError(msg: String) {
        showLoadSuccess()
        showToast(msg)
        // The checks are case-sensitive substring matches; a message containing neither word only
        // clears the loading view and shows the toast.
        if (msg.contains("connect")) {
            if (container != null) {
                showNoNetworkFailed(container!!)
            }
        } else if (msg.contains("timeout")) {
            if (container != null) {
                showNoNetworkFailed(container!!)
            }
        }
    }

    /**
     * Remembers the container and inflates the error view only once; while networkErrorView is
     * non-null, further calls add nothing.
     */
    fun showNoNetworkFailed(container: FrameLayout) {
        this.container = container
        if (networkErrorView == null) {
            networkErrorView = layoutInflater.inflate(R.layout.view_global_loading_status, null).apply {
                // The empty click handler consumes taps so views underneath do not receive them.
                this.onClick { }
                this.findViewById<TextView>(R.id.text).text = getString(R.string.load_failed_no_network)
                this.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.no_network)
                this.findViewById<TextView>(R.id.retry).onClick {
                    // Retry removes the overlay only when the network is connected; otherwise it
                    // shows a toast.
                    if (CommonUtils.isNetworkConnected(getActivityContext())) {
                        removeNetworkErrorView()
                    } else {
                        showToast("请检查网络")
                    }
                }
            }
            container.addView(networkErrorView)
        }
    }

    /**
     * 根据屏幕大小自适应，定制Alert弹窗大小
     * 目前固定弹窗长度
     *
     * @param dialog 之前创建好的Alert弹窗
     */
    protected fun adjustDialogSize(dialog: AlertDialog) {
        // Fixes the dialog at 300dp wide with wrap-content height.
        val window = dialog.window
        val attributes = window?.attributes
        if (window != null && attributes != null) {
            attributes.width = DisplayUtils.dpToPx(activity, 300f)
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog.window?.attributes = attributes
    }

    protected fun setContainer(container: FrameLayout?) {
        this.container = container
    }

    /**
     * Added only once; nothing here removes it, and it does not use the container field.
     */
    fun showEmpty(container: FrameLayout) {
        if (emptyView == null) {
            emptyView = layoutInflater.inflate(R.layout.layout_empty, null).apply {
                this.onClick { }
            }
            container.addView(emptyView)
        }
    }

    fun showLoadSuccess() {
        // Undoes the touch block set by showLoadingView.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        initLoading()
        loadingHolder!!.showLoadSuccess()
    }

    /**
     * After this the window ignores touches until showLoadSuccess clears the flag again.
     */
    fun showLoadingView() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        initLoading()
        loadingHolder!!.showLoading()
    }

    /**
     * Clearing the reference lets the next showNoNetworkFailed inflate and add a fresh view.
     */
    open fun removeNetworkErrorView() {
        container?.removeView(networkErrorView)
        networkErrorView = null
    }

    fun showToast(text: CharSequence) {
        // Posted to the UI thread so callers on background threads can use it.
        runOnUiThread {
            MyUtils.showToastAgain(activity, text)
        }
    }

    fun showUploadDialog(alert: String) {
        // Non-cancelable dialog with a running frame animation; it is stored in dialog, so a
        // second call replaces the reference that dismissDialog closes.
        val builder = androidx.appcompat.app.AlertDialog.Builder(getActivityContext(), R.style.custom_dialog)
        val view: View = layoutInflater.inflate(R.layout.dialog_upload, null)
        val txt: TextView = view.findViewById<TextView>(com.sdd.tutu.R.id.txt)
        txt.text = alert
        val loading: ImageView = view.findViewById<ImageView>(R.id.loading)
        val animationDrawable = loading.drawable as AnimationDrawable
        animationDrawable.start()
        builder.setView(view)
        builder.setCancelable(false)
        dialog = builder.show()
    }
}
