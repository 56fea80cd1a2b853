/*
 * Handles the WeChat choice in the collection popup. It logs the click, closes the dialog held in
 * the shared reference, and shares to WeChat when its client is installed. Otherwise it shows a
 * toast.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlin.jvm.internal.Ref

internal fun MusicPlayerActivity.shareToWeChat(dialogRef: Ref.ObjectRef<AlertDialog?>) {
    // 埋点：分享到微信
    CommonUtils.recordEventWithData(
        getActivityContext(), "Song_SongPlayPage_CollectionPopupShare_Click",
        mapOf("type" to "微信"))
    // The reference may still be empty, so dismissal is then skipped without failing.
    dialogRef.element?.dismiss()
    if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.WEIXIN)) {
        share(SHARE_MEDIA.WEIXIN)
    } else {
        ToastUtils.showShort("没有检测到微信客户端")
    }
}
