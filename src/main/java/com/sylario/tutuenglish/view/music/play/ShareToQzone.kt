/*
 * Handles the Qzone choice in the more menu the same way as the QQ share. It logs the click,
 * dismisses the sheet, and checks for the QQ client. It then shares to Qzone or shows a toast.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

internal fun MusicPlayerActivity.shareToQzone(dialog: BottomSheetDialog) {
    // 埋点：分享到空间
    CommonUtils.recordEventWithData(
        getActivityContext(), "Song_SongPlayPage_MorePopupShare_Click",
        mapOf("type" to "空间"))
    dialog.dismiss()
    // 空间分享依赖QQ客户端
    if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.QQ)) {
        // The target platform here differs from the one checked above.
        share(SHARE_MEDIA.QZONE)
    } else {
        ToastUtils.showShort("没有检测到QQ客户端")
    }
}
