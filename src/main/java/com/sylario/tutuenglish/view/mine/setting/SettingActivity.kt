/*
 * Settings screen whose rows open the about page, show agreement and privacy pages in H5Activity,
 * check for a new version, clear the cache, log out or cancel the account. Actions that need the
 * server go through the shared SettingPresenter. Its results come back through the
 * SettingContract.View callbacks: showVersion, onAccountCancelled and showCancelAccountError.
 * initView paints the status bar white and fills the version and cache-size labels. Logout and
 * account cancellation end the same way: revoke QQ, then WeChat authorization, then call
 * CommonUtils.logout.
 */
package com.sylario.tutuenglish.view.mine.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.VersionResp
import com.sylario.tutuenglish.data.mine.VersionUpdateReq
import com.sylario.tutuenglish.util.VersionUpdateUtil
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.cache.DataCleanManager
import com.sylario.tutuenglish.view.course.h5.H5Activity
import com.sylario.tutuenglish.view.mine.aboutUs.AboutUsActivity
import com.githang.statusbar.StatusBarCompat
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity<SettingContract.View, SettingPresenter>() , SettingContract.View {
    /**
     * Created eagerly and returned by getPresenter, so the base class and the click handlers use
     * the same instance.
     */
    private val presenter: SettingPresenter = SettingPresenter()
    override fun getPresenter() = presenter
    override fun getLayoutId(): Int = R.layout.activity_setting

    /**
     * Left empty: setup happens in initView and initListeners.
     */
    override fun initData() {

    }

    override fun initListeners() {
        tb.leftTv.onClick {
            finish()
        }

        si_about_us.onClick {
            startActivity<AboutUsActivity>()
        }

        si_use_protocol.onClick {
            // H5Activity gets the page address under the "url" extra. The three document rows
            // differ only in the path suffix added to Config.actUrl.
            startActivity<H5Activity>(
                "url" to Config.actUrl + "agreement"
            )
        }

        si_use_privacy.onClick {
            startActivity<H5Activity>(
                "url" to Config.actUrl + "privacyPolicy"
            )
        }

        si_child_privacy.onClick {
            startActivity<H5Activity>(
                "url" to Config.actUrl + "childPrivacyPolicy"
            )
        }

        si_check_version.onClick {
            requestVersionUpdate()
        }

        si_clear_cache.onClick {
            clearCache()
        }

        btn_logout.onClick {
            logout()

        }

        // Confirming calls presenter.cancelAccount(); onAccountCancelled() then runs the same
        // sign-out sequence as the logout dialog: revoke QQ and WeChat, then CommonUtils.logout.
        si_account_cancellation.onClick {
            // Uses the AppCompat builder with R.style.BDAlertDialog, unlike clearCache and logout,
            // which build Anko alerts and cast them to the framework AlertDialog.
            val builder = androidx.appcompat.app.AlertDialog.Builder(this@SettingActivity, R.style.BDAlertDialog)
            builder.setMessage(R.string.mine_cancellation_label)
            builder.setPositiveButton("确定") { dialog: DialogInterface?, _: Int ->

                dialog?.dismiss()
                // The dialog is dismissed before the request is sent. The outcome arrives later
                // through onAccountCancelled or showCancelAccountError.
                presenter.cancelAccount()
            }

            builder.setNegativeButton("点错了") { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }
            builder.show()
        }

    }

    override fun initView() {
        // The cast requires activityContext to be an Activity.
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
        showVersionInfo()
        refreshCacheSize()
    }

    override fun showCancelAccountError(tips: String) {
        ToastUtils.showShort(tips)
    }


    /**
     * Runs without a second prompt, because the user already confirmed in the cancellation dialog.
     */
    override fun onAccountCancelled() {
        //QQ解授权
        UMShareAPI.get(activity).deleteOauth(this@SettingActivity, SHARE_MEDIA.QQ, null)
        //微信解授权
        UMShareAPI.get(activity).deleteOauth(this@SettingActivity, SHARE_MEDIA.WEIXIN, null)

        CommonUtils.logout(activityContext)
    }

    /**
     * Left empty, so the presenter's call has no effect on this screen.
     */
    override fun hideRedDot() {
    }

    override fun showVersion(versionResp: VersionResp) {
        // The whole response is passed on, and VersionUpdateUtil decides what to do with it.
        VersionUpdateUtil.startUpdate(activityContext, versionResp)
    }


    /**
     * 请求版本更新接口
     */
    private fun requestVersionUpdate() {
        // The request carries only the installed version name, as read by AppUtils.
        val currentVersionName = AppUtils.getAppVersionName()
        val versionUpdateReq = VersionUpdateReq(currentVersionName)
        presenter.checkVersion(versionUpdateReq)
    }


    private fun clearCache() {
        val dialog = alert("是否要应用缓存？", "清除缓存") {
            positiveButton("清除") {
                // The cache is cleared first, then the size is read again so the label shows what
                // remains. If reading fails, the clear has still happened and the label keeps its
                // old text.
                DataCleanManager.clearAllCache(activityContext);
                try {
                    si_clear_cache.rightText.text = DataCleanManager.getTotalCacheSize(activityContext)
                } catch (exception: Exception) {
                    exception.printStackTrace();
                    logMessage(exception.toString())
                }
            }
            negativeButton("取消") { }
        }.build() as AlertDialog
        dialog.show()
        // Called on the built dialog after show().
        adjustDialogSize(dialog)
    }

    private fun refreshCacheSize() {
        try {
            // Exceptions from the size calculation are printed and logged, and the label keeps its
            // layout text.
            si_clear_cache.rightText.text = DataCleanManager.getTotalCacheSize(activityContext)
        } catch (exception: Exception) {
            exception.printStackTrace();
            logMessage(exception.toString())
        }
    }

    private fun showVersionInfo() {
        val packageName = this@SettingActivity.packageName
        val packageInfo = AppUtils.getAppInfo(packageName)
        val versionName = packageInfo!!.versionName

        // The suffix comes from matching Config.getNewUrl() against the three API base URLs. For
        // example, version name v with preApiUrl gives "V-v-预发版", and an unmatched URL gives just
        // "V-v".
        si_check_version.setRightText("V-$versionName${ when(Config.getNewUrl()){
            Config.apiUrl->"-正式版"
            Config.preApiUrl->"-预发版"
            Config.testApiUrl->"-测试版"
            else -> ""
        } }")
    }

    private fun logout() {
        val dialog = alert("是否退出登录？", "提示") {
            positiveButton("确定") {
                //QQ解授权
                UMShareAPI.get(activity).deleteOauth(this@SettingActivity, SHARE_MEDIA.QQ, null)
                //微信解授权
                UMShareAPI.get(activity).deleteOauth(this@SettingActivity, SHARE_MEDIA.WEIXIN, null)

                CommonUtils.logout(activityContext)
            }
            negativeButton("取消") { }
        }.build() as AlertDialog
        dialog.show()
        adjustDialogSize(dialog)
    }

}
