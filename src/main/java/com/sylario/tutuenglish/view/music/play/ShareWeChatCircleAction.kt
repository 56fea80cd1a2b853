/*
 * Follows the same flow as the WeChat share action but logs its own type label and shares to
 * SHARE_MEDIA.WEIXIN_CIRCLE. The sheet is dismissed first, and a short toast replaces the share
 * when the client is missing.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

internal class ShareWeChatCircleAction(
    private val dialog: BottomSheetDialog,
    private val activity: MusicPlayerActivity
) {
    operator fun invoke() {
        CommonUtils.recordEventWithData(
            activity.getActivityContext(),
            "Song_SongPlayPage_MorePopupShare_Click",
            mapOf<String, String>("type" to "朋友圈")
        )
        // Dismissal happens before the install check, so the sheet closes even when sharing is
        // impossible.
        dialog.dismiss()
        if (UMShareAPI.get(activity.getActivityContext()).isInstall(
                activity.getActivityContext() as Activity,
                SHARE_MEDIA.WEIXIN
            )
        ) {
            activity.share(SHARE_MEDIA.WEIXIN_CIRCLE)
        } else {
            ToastUtils.showShort("没有检测到微信客户端")
        }
    }
}
