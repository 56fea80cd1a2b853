/*
 * Shows the about-us screen. The title bar's back text closes it, and each of three text views
 * copies its own fixed string to the clipboard through SystemUtil. initView paints the status bar
 * white, and initListeners only calls the presenter's init.
 */
package com.sylario.tutuenglish.view.mine.aboutUs

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.util.SystemUtil
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.sdk27.coroutines.onClick

class AboutUsActivity : BaseActivity<IBaseView, AboutUsPresenter>(), IBaseView {

    override fun getLayoutId() = R.layout.activity_about_us
    private val presenter = AboutUsPresenter()
    override fun getPresenter() = presenter

    override fun initListeners() {
        presenter.init()
    }

    override fun initData() {
        findViewById<TitleBar>(R.id.tb).leftTv.onClick {
            finish()
        }

        findViewById<TextView>(R.id.tv_copy_qr_code).onClick {
            // Each copy view passes its own literal string, so changing a copied code means
            // editing it here.
            SystemUtil.copyToClipboard(activityContext, "wechat_demo01")
        }

        findViewById<TextView>(R.id.tv_copy_customer_code).onClick {
            SystemUtil.copyToClipboard(activityContext, "service_demo")
        }

        findViewById<TextView>(R.id.tv_copy_qq_code).onClick {
            SystemUtil.copyToClipboard(activityContext, "100000001")
        }
    }

    override fun initView() {
        // The cast assumes activityContext is an Activity.
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
    }
}
