/*
 * Base fragment that ties a presenter to the view, loads data lazily once, and manages a
 * touch-blocking loading overlay plus empty and network-error views placed in FrameLayouts the
 * caller passes in. onCreateView reuses or inflates the root view, attaches the presenter and
 * tries the lazy load. onViewCreated then runs initViews, initData and setListeners in that order,
 * and setUserVisibleHint tries the lazy load again. Page start and end are reported to analytics
 * on resume and pause.
 */
package com.sylario.tutuenglish.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.billy.android.loading.Gloading
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.util.app.CommonUtils
import com.umeng.analytics.MobclickAgent

import me.jessyan.autosize.internal.CustomAdapt

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * V is the view type the presenter takes; onCreateView casts this to V, so subclasses must
 * implement it.
 */
abstract class BaseFragment<in V : IBaseView, T : BasePresenter<@UnsafeVariance V>> : com.sylario.common_library.base.BaseFragment(),
    IBaseView, View.OnClickListener, CustomAdapt {
    /**
     * Kept after onDestroyView, so a recreated view hierarchy reuses the first inflated root.
     */
    private var rootView: View? = null
    private var dataLoaded = false
    private var loadingHolder: Gloading.Holder? = null
    /**
     * Set only by showNetworkError; until it is set, showError shows just a toast for connection
     * errors.
     */
    private var statusContainer: FrameLayout? = null
    private var networkErrorView: View? = null
    private var emptyView: View? = null

    /**
     * When the aspect ratio from DisplayUtils is at least 16/9 (about 1.78), sizes are scaled
     * against a 360dp width, otherwise against a 640dp height.
     */
    override fun getSizeInDp(): Float = if (isBaseOnWidth()) 360f else 640f

    override fun isBaseOnWidth() = DisplayUtils.getScreenAspectRatio(getHostActivity()) >= (16f / 9f)

    open fun releaseViews() {}

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected abstract fun initData()

    protected abstract fun setListeners()

    override fun getHostActivity(): Activity {
        // Throws when activity returns null.
        return activity!!
    }

    fun showToast(text: CharSequence) {
        // Posting to the UI thread lets callbacks running on other threads show toasts.
        requireActivity().runOnUiThread { MyUtils.showToastAgain(getHostActivity(), text) }
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Views are set up before data is loaded, and listeners are attached last.
        initViews()
        initData()
        setListeners()
    }


    override fun onDestroy() {
        super.onDestroy()
        createPresenter()?.detachView()
    }

    protected abstract fun createPresenter(): T?


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(javaClass.simpleName)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        releaseViews()
    }

    override fun onClick(v: View) {
    }

    fun hideLoading() {
        // Clears the FLAG_NOT_TOUCHABLE set by showLoading, so the window takes touches again.
        getHostActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        ensureLoadingHolder()
        loadingHolder?.let { holder ->
            holder.showLoadSuccess()
        }
    }

    /**
     * 显示空视图
     */
    fun showEmpty(view: FrameLayout) {
        // Inflated once while shown. A second call does nothing, even with another container. The empty
        // click listener keeps taps from reaching views underneath.
        if (emptyView == null) {
            emptyView = layoutInflater.inflate(R.layout.layout_empty, null)
            emptyView?.onClick { }
            emptyView?.let {
                view.addView(it)
            }
        }
    }

    /**
     * emptyView is cleared after removal, so a later showEmpty inflates and adds it again.
     */
    fun removeEmptyView(view: FrameLayout) {
        if (emptyView != null) {
            view.removeView(emptyView)
            emptyView = null
        }
    }

    /**
     * 显示加载动画
     */
    fun showLoading() {
        // The whole window ignores touches until hideLoading clears the flag.
        getHostActivity().window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        ensureLoadingHolder()
        loadingHolder?.let { holder ->
            holder.showLoading()
        }
    }

    override fun showError(msg: String) {
        hideLoading()
        showToast(msg)
        // Matching is by case-sensitive substring: "failed to connect" matches, while "Read timed
        // out" does not, and a match brings back the network-error view in the last container.
        if (msg.contains("connect")) {
            statusContainer?.let { showNetworkError(it) }
        } else if (msg.contains("timeout")) {
            statusContainer?.let { showNetworkError(it) }
        }
    }

    fun showNetworkError(view: FrameLayout) {
        this.statusContainer = view
        // Inflated and added once while it is shown; the empty click listener swallows taps meant
        // for the views beneath.
        if (networkErrorView == null) {
            networkErrorView = layoutInflater.inflate(R.layout.view_global_loading_status, null)
            networkErrorView?.onClick { }
            val progress = networkErrorView?.findViewById<TextView>(R.id.text)
            progress?.text = getString(R.string.load_failed_no_network)
            val image = networkErrorView?.findViewById<ImageView>(R.id.image)
            image?.setImageResource(R.mipmap.no_network)
            val retry = networkErrorView?.findViewById<TextView>(R.id.retry)
            retry?.onClick {
                // Retry only removes the overlay when the network is connected; it does not reload
                // anything itself.
                if (CommonUtils.isNetworkConnected(mContext)) {
                    removeNetworkErrorView()
                } else {
                    showToast("请检查网络")
                }
            }
            networkErrorView?.let {
                view.addView(it)
            }
        }
    }


    open fun removeNetworkErrorView() {
        statusContainer?.removeView(networkErrorView)
        networkErrorView = null
    }

    private fun ensureLoadingHolder() {
        if (loadingHolder == null) {
            // Created on the first showLoading or hideLoading, and wraps the host activity rather
            // than this fragment's view; its retry calls onLoadRetry.
            loadingHolder = Gloading.getDefault().wrap(getHostActivity()).apply {
                withRetry {
                    onLoadRetry()
                }
            }
        }
    }

    /** The loading view's retry; screens that can load again override it. */
    open fun onLoadRetry() {
        removeNetworkErrorView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = getOrInflateView(inflater, container)
        // Attached after the root view exists and before the lazy load, so lazyLoad runs with a
        // presenter already attached.
        createPresenter()?.attachView(this as V)
        tryLazyLoad(view)
        return view
    }

    /**
     * Each call retries the one-time lazy load, using getView() as the view.
     */
    override fun setUserVisibleHint(z: Boolean) {
        super.setUserVisibleHint(z)
        tryLazyLoad(null)
        onUserVisibilityChanged(z)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUserVisibilityChanged(z: Boolean) {
    }

    private fun getOrInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        return rootView!!
    }

    private fun tryLazyLoad(view: View?) {
        // Falls back to getView() when called from setUserVisibleHint, which can run before any
        // view exists.
        val currentView = view ?: getView()

        // dataLoaded is set before lazyLoad runs, so lazyLoad runs at most once per instance, and
        // only when userVisibleHint holds and a view exists.
        if (!dataLoaded && userVisibleHint && currentView != null) {
            dataLoaded = true
            lazyLoad()
        }
    }

    abstract fun lazyLoad()

    init {
        MyUtils.getClassName(this)
    }
}
