/*
 * Handles the QQ choice in the player's more menu. It logs the click, closes the sheet, and then
 * shares only if the QQ client is installed. Otherwise it shows a short toast.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

internal fun MusicPlayerActivity.shareToQq(dialog: BottomSheetDialog) {
    // 埋点：分享到QQ
    CommonUtils.recordEventWithData(
        getActivityContext(), "Song_SongPlayPage_MorePopupShare_Click",
        mapOf("type" to "qq"))
    dialog.dismiss()
    // The context is cast to Activity because the install check takes one.
    if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.QQ)) {
        share(SHARE_MEDIA.QQ)
    } else {
        ToastUtils.showShort("没有检测到QQ客户端")
    }
}
