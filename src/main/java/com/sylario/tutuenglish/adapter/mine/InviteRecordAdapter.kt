/*
 * Shows one invite record per InviteUser: nickname, invite time, a fixed success status and a
 * rounded avatar. The date formatter is created once per adapter and reused across binds.
 */
package com.sylario.tutuenglish.adapter.mine

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.InviteUser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class InviteRecordAdapter(list: List<InviteUser>?) :
    BaseQuickAdapter<InviteUser, BaseViewHolder>(R.layout.item_invite_record, list) {

    /**
     * Dates use the device's default locale with a minute-precision pattern.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd HH:mm",  // 指定日期格式
        Locale.getDefault()
    ) // 这里设置了本地化格式

    override fun convert(helper: BaseViewHolder, inviteUser: InviteUser) {
        helper.setText(R.id.tv_username, inviteUser.nickName)
        // inviteDate is converted with toLong and treated as epoch milliseconds.
        helper.setText(
            R.id.tv_invite_time, dateFormat.format(Date(
                inviteUser.inviteDate.toLong())))
        // Every row shows the same status text; no field of InviteUser decides it.
        helper.setText(R.id.tv_invite_status, "邀请成功")

        // CenterCrop runs before the corner transform, so the 25dp radius, with margin 0 on all
        // corners, is cut from the cropped image. A failed load falls back to ic_launcher_round.
        Glide.with(mContext).load(inviteUser.icon).error(R.mipmap.ic_launcher_round).transform(
            CenterCrop(),
            RoundedCornersTransformation(
                DisplayUtils.dpToPx(mContext, 25f), 0, RoundedCornersTransformation.CornerType.ALL
            )
        ).into(helper.getView<ImageView>(R.id.iv_user_icon))
    }
}
