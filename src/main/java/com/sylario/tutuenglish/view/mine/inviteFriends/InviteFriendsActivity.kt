/*
 * Shows an invite poster with the user's personal QR code and lets the user save or share a
 * snapshot of the poster area. initListeners asks the presenter for the invite data, and the
 * presenter answers through showInviteUrl. That callback loads the poster, builds the QR bitmap,
 * reveals both images and enables the invite button. The invite button opens a share panel. Its
 * save option, and each share option whose client is installed, capture the view cl_share as a
 * bitmap and then save it or pass it to MyUtils.shareBitmap. The QR bitmap is kept in a field so
 * onDestroy can recycle it.
 */
package com.sylario.tutuenglish.view.mine.inviteFriends

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.BitmapUtils
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.common_library.utils.ZXingUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.data.mine.InviteUrl
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.sylario.tutuenglish.view.mine.inviteRecord.InviteRecordActivity
import com.githang.statusbar.StatusBarCompat
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_invite_friends.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class InviteFriendsActivity : BaseActivity<InviteFriendsContract.View,InviteFriendsPresenter>(),InviteFriendsContract.View {

    /**
     * Null until showInviteUrl runs. It is held as a field only so onDestroy can release its
     * memory.
     */
    private var qrBitmap: Bitmap?=null

    override fun showInviteUrl(posterUrl: InviteUrl) {
        Glide.with(getActivityContext()).load(posterUrl.inviteIcon).into(iv_poster)
        val userInfo = SPUtils.getUserInfo()
        // The QR content is the server's invite URL with the user's number appended as a query.
        // For example, inviteUrl U and tutuNumber 123 encode "U?fromUserId=123". Both sides are
        // 100dp converted to pixels, so the code is square at any screen density.
        qrBitmap = ZXingUtils.createQrCode(
            "${posterUrl.inviteUrl}?fromUserId=${userInfo.tutuNumber}",
            DisplayUtils.dpToPx(getActivityContext(), 100f),
            DisplayUtils.dpToPx(getActivityContext(), 100f)
        )
        iv_personal_code.setImageBitmap(qrBitmap)
        iv_personal_code.visibility = View.VISIBLE
        iv_poster.visibility = View.VISIBLE
        // The button was disabled in initView, so the share panel cannot open before the poster
        // and code are in place.
        tv_immediate_invitation.isEnabled = true
    }

    override fun initListeners() {
        CommonUtils.recordEvent(getActivityContext(), "InviteVIP_InvitationPage_Page_View")

        // The result arrives asynchronously through showInviteUrl.
        presenter.loadInviteUrl()
    }

    override fun initData() {
        title_bar.leftTv.onClick {
            finish()
        }
        title_bar.rightTv.onClick {
            CommonUtils.recordEvent(getActivityContext(), "InviteVIP_InvitationPage_ShareSuccessList_Click")
            startActivity<InviteRecordActivity>()
        }

        tv_immediate_invitation.onClick {
            CommonUtils.recordEvent(getActivityContext(), "InviteVIP_InvitationPage_ShareButton_Click")
            share.visibility = View.VISIBLE
        }
        tv_save.onClick {
            // Every panel option logs the same event name. Only the "type" value tells them apart
            // in analytics.
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String, String>("type" to "保存图片"))
            // The loading view wraps the capture. The finally block hides it whether saving
            // succeeds, fails or throws.
            showLoadingView()
            try {
                //直接生成海报图片
                var bitmap: Bitmap?=null
                // The capture takes whatever cl_share currently renders, so the result includes
                // the poster and QR code only if they have already loaded.
                bitmap = BitmapUtils.captureView(findViewById(R.id.cl_share))
                // saveImage's boolean result picks the success or failure toast. Exceptions from
                // capture or saving fall through to the catch block's retry toast.
                if (BitmapUtils.saveImage(getActivityContext(), bitmap)) {
                    ToastUtils.showShort("保存成功")
                } else {
                    ToastUtils.showShort("保存失败")
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                ToastUtils.showShort("海报生成失败，请重试。。。")
            } finally {
                showLoadSuccess()
            }
        }
        tv_wx.onClick {
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String, String>("type" to "微信分享"))

            // The panel is hidden before the install check, so it closes even when the client is
            // missing.
            share.visibility = View.GONE
            // Only the WeChat client is checked here, and the same check guards Moments below. QQ
            // and Qzone likewise share the QQ check.
            if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.WEIXIN)) {
                val bitmap = BitmapUtils.captureView(findViewById(R.id.cl_share))
                MyUtils.shareBitmap(this@InviteFriendsActivity,bitmap,SHARE_MEDIA.WEIXIN)
            } else {
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }
        tv_circle.onClick {
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String, String>("type" to "朋友圈分享"))
            share.visibility = View.GONE
            if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.WEIXIN)) {
                val bitmap = BitmapUtils.captureView(findViewById(R.id.cl_share))
                MyUtils.shareBitmap(this@InviteFriendsActivity,bitmap,SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }
        tv_qq.onClick {
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String, String>("type" to "qq分享"))
            share.visibility = View.GONE
            if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.QQ)) {
                val bitmap = BitmapUtils.captureView(findViewById(R.id.cl_share))
                MyUtils.shareBitmap(this@InviteFriendsActivity,bitmap,SHARE_MEDIA.QQ)
            } else {
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }
        tv_z.onClick {
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String ,String>("type" to "空间分享"))
            share.visibility = View.GONE
            if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.QQ)) {
                val bitmap = BitmapUtils.captureView(findViewById(R.id.cl_share))
                MyUtils.shareBitmap(this@InviteFriendsActivity,bitmap,SHARE_MEDIA.QZONE)
            } else {
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }
        btn_share_cancel.onClick {
            CommonUtils.recordEventWithData(getActivityContext(), "InviteVIP_InvitationPage_ShareHungWindows_Click",mutableMapOf<String, String>("type" to "分享取消"))
            share.visibility = View.GONE
        }
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(getActivityContext() as Activity, Color.WHITE)

        // Stays disabled until showInviteUrl has set up the poster and QR code.
        tv_immediate_invitation.isEnabled = false
        tv.text = SPUtils.getUserInfo().nickName
        Glide.with(this).load(SPUtils.getUserInfo().icon).error(R.mipmap.ic_launcher_round).circleCrop().into(icon)

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friends
    }

    /**
     * getPresenter returns this same instance, and initListeners calls loadInviteUrl on it
     * directly.
     */
    private val presenter = InviteFriendsPresenter()

    override fun getPresenter() = presenter

    /**
     * Results of screens opened by the share SDK are forwarded to UMShareAPI so it can finish the
     * share flow and fire its callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(
            requestCode, resultCode, data
        )
        Log.e("onActivityResult", "${requestCode}\n$resultCode\n$data")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling frees the QR bitmap's pixel memory. Setting the field to null afterwards keeps
        // later code from touching a recycled bitmap.
        qrBitmap?.recycle()
        qrBitmap=null
    }


}
