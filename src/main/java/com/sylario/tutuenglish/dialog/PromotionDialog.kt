/*
 * Builds and shows a full-screen promotion card for the logged-in user, with their nickname, round
 * avatar and a QR code that encodes the H5 link carrying their tutu number as the promotion
 * parameter. The object keeps the last created dialog in one shared field. show() reads that field
 * to avoid stacking a second visible dialog, and every button handler dismisses through it. Each
 * action button turns the imageLayout view into a bitmap, then saves it to the gallery or passes
 * it to a share target once the matching client is found installed.
 */
package com.sylario.tutuenglish.dialog

import android.app.Activity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sylario.common_library.utils.BitmapUtils
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.common_library.utils.ZXingUtils
import com.sylario.tutuenglish.Config
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.util.MyUtils
import com.sylario.tutuenglish.util.app.SPUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.sdk27.coroutines.onClick

object PromotionDialog {
    /**
     * Replaced on every show() that passes the visibility check; click handlers read it when
     * clicked, not when built.
     */
    private var dialog: AlertDialog? = null

    fun getDialog(): AlertDialog? {
        return dialog
    }

    fun show(activity: Activity) {
        // Only a dialog that is still showing blocks a rebuild; a dismissed but non-null one lets
        // a fresh dialog replace it.
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.load)
        val layout = activity.layoutInflater.inflate(R.layout.dialog_promotion, null, false)
        val tv = layout.findViewById<TextView>(R.id.tv)
        tv.text = SPUtils.getUserInfo().nickName
        Glide
            .with(layout)
            .load(SPUtils.getUserInfo().icon)
            .placeholder(R.mipmap.ic_launcher_round)
            .circleCrop()
            .into(layout.findViewById(R.id.icon))
        // The payload is h5Url + "?promotion=" + tutuNumber, drawn as a square bitmap whose side
        // is 110dp converted to pixels.
        val bitmap = ZXingUtils.createQrCode(
            Config.h5Url + "?promotion=" + SPUtils.getUserInfo().tutuNumber,
            DisplayUtils.dpToPx(activity, 110f),
            DisplayUtils.dpToPx(activity, 110f)
        )
        layout.findViewById<ImageView>(R.id.image2).setImageBitmap(bitmap)
        val btnShareCancel: Button = layout.findViewById(R.id.btn_share_cancel)
        btnShareCancel.onClick {
            dialog?.dismiss()
        }

        // 保存图片到相册
        val tvSave: TextView = layout.findViewById(R.id.tv_save)
        tvSave.onClick {
            // The snapshot is taken at click time, so it shows whatever avatar and QR code are
            // drawn in the layout at that moment.
            val bitmap2 = BitmapUtils.captureView(layout.findViewById(R.id.imageLayout))
            if (BitmapUtils.saveImage(activity, bitmap2)) {
                ToastUtils.showShort("保存成功")
            } else {
                ToastUtils.showShort("保存失败")
            }
            // Here the dialog closes only after the save result toast, unlike the share buttons,
            // which close first.
            dialog?.dismiss()
        }
        // 分享到微信好友
        val tvWx: TextView = layout.findViewById(R.id.tv_wx)
        tvWx.onClick {
            dialog?.dismiss()
            // Sharing goes ahead only when the WeChat client is installed; otherwise the user gets
            // a toast and nothing is captured.
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                val bitmap1 = BitmapUtils.captureView(layout.findViewById(R.id.imageLayout))
                MyUtils.shareBitmap(activity, bitmap1, SHARE_MEDIA.WEIXIN)
            } else {
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }

        // 分享到微信朋友圈
        val tvCircle: TextView = layout.findViewById(R.id.tv_circle)
        tvCircle.onClick {
            dialog?.dismiss()
            // Moments sharing checks for the same WeChat client as friend sharing; only the share
            // target passed to shareBitmap differs.
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                val bitmap12 = BitmapUtils.captureView(layout.findViewById(R.id.imageLayout))
                MyUtils.shareBitmap(activity, bitmap12, SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                ToastUtils.showShort("没有检测到微信客户端")
            }
        }
        // 分享到QQ好友
        val tvQq: TextView = layout.findViewById(R.id.tv_qq)
        tvQq.onClick {
            dialog?.dismiss()
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                val bitmap13 = BitmapUtils.captureView(layout.findViewById(R.id.imageLayout))
                MyUtils.shareBitmap(activity, bitmap13, SHARE_MEDIA.QQ)
            } else {
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }
        // 分享到QQ空间
        val tvZ: TextView = layout.findViewById(R.id.tv_z)
        tvZ.onClick {
            dialog?.dismiss()
            // QZone sharing depends on the QQ client check, so it shows the QQ missing-client
            // toast.
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                val bitmap14 = BitmapUtils.captureView(layout.findViewById(R.id.imageLayout))
                MyUtils.shareBitmap(activity, bitmap14, SHARE_MEDIA.QZONE)
            } else {
                ToastUtils.showShort("没有检测到QQ客户端")
            }
        }

        builder.setView(layout)
        dialog = builder.create()
        // Window params are changed after show(), and both width and height are set to
        // MATCH_PARENT so the card fills the screen.
        dialog?.show()
        val window = dialog?.window
        var wl: WindowManager.LayoutParams? = window?.attributes
        if (wl != null) {
            wl.width = (WindowManager.LayoutParams.MATCH_PARENT)
            wl.height = (WindowManager.LayoutParams.MATCH_PARENT)
        }
        // The edited params are assigned back so the window applies the new size; a null window
        // leaves this a no-op.
        dialog?.window?.attributes = wl
    }

}
