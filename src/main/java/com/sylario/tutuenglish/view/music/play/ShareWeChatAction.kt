/*
 * Logs a share click tagged with its WeChat type label and closes the menu sheet. If the WeChat
 * client is installed, it shares to SHARE_MEDIA.WEIXIN through the activity; otherwise it shows a
 * short toast.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

internal class ShareWeChatAction(
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        CommonUtils.recordEventWithData(
            activity.getActivityContext(),
            "Song_SongPlayPage_MorePopupShare_Click",
            mapOf<String, String>("type" to "微信")
        )
        // The sheet closes before the install check, so it is gone in both outcomes.
        dialog.dismiss()
        if (UMShareAPI.get(activity.getActivityContext()).isInstall(
                activity.getActivityContext() as Activity,
                SHARE_MEDIA.WEIXIN
            )
        ) {
            activity.share(SHARE_MEDIA.WEIXIN)
        } else {
            ToastUtils.showShort("没有检测到微信客户端")
        }
    }
}
