/*
 * Shows the user's coin count and a coin summary text, both fetched through GoldPresenter into the
 * fl container. initData asks for the count only when the network is up, and otherwise shows the
 * no-network view. The summary is requested only after a count has arrived, from showTime, so the
 * two calls run one after the other. After a network error, a retry requests the count again, and
 * the summary follows it.
 */
package com.sylario.tutuenglish.view.mine.gold

import android.app.Activity
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.widgets.TitleBar
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.sdk27.coroutines.onClick

class GoldActivity: BaseActivity<GoldContract.View, GoldPresenter>(), GoldContract.View {

    private val presenter = GoldPresenter()

    override fun getPresenter() = presenter

    override fun initData() {
        if (CommonUtils.instance.isNetworkConnected(activityContext)) {
            presenter.getGold()
        } else {
            val fl = findViewById<FrameLayout>(R.id.fl)
            showNoNetworkFailed(fl)
        }
    }

    override fun initListeners() {
        findViewById<TitleBar>(R.id.tb).run {
            leftTv.onClick {
                finish()
            }
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        setContainer(findViewById(R.id.fl))
    }

    /**
     * Every count result starts a new summary request, so the summary text is refreshed after each
     * count load.
     */
    override fun showTime(time: Int) {
        presenter.getGoldSummary()
        findViewById<TextView>(R.id.tv_time).text = "$time"
    }

    override fun showSummary(summary: String) {
        findViewById<TextView>(R.id.tv_gold_summary).text = summary
    }

    /**
     * The base view is cleared first, then the chain restarts from the count request.
     */
    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        presenter.getGold()
    }

    override fun getLayoutId(): Int = R.layout.activity_gold

}
