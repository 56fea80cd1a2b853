/*
 * Handles the Moments choice in the collection popup like the WeChat share. It logs the click,
 * closes the referenced dialog if set, and requires the WeChat client. It then shares to Moments
 * or shows a toast.
 */
package com.sylario.tutuenglish.view.music.play

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.sylario.tutuenglish.util.app.CommonUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlin.jvm.internal.Ref

internal fun MusicPlayerActivity.shareToWeChatMoments(dialogRef: Ref.ObjectRef<AlertDialog?>) {
    // 埋点：分享到朋友圈
    CommonUtils.recordEventWithData(
        getActivityContext(), "Song_SongPlayPage_CollectionPopupShare_Click",
        mapOf("type" to "朋友圈"))
    // The dialog closes before the install check, so it disappears even when sharing is refused.
    dialogRef.element?.dismiss()
    // 朋友圈分享依赖微信客户端
    if (UMShareAPI.get(getActivityContext()).isInstall(getActivityContext() as Activity, SHARE_MEDIA.WEIXIN)) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE)
    } else {
        ToastUtils.showShort("没有检测到微信客户端")
    }
}
