/*
 * Binds Bag entries as icon buttons whose width depends on how many entries there are. Each shows
 * a name and an icon with a fallback image, and a click logs its position before opening its link.
 */
package com.sylario.tutuenglish.adapter.course

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Bag
import com.sylario.tutuenglish.util.app.CommonUtils
import org.jetbrains.anko.sdk27.coroutines.onClick

class CourseFlagAdapter(layoutResId: Int, data: MutableList<Bag>) :
    BaseQuickAdapter<Bag, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Bag) {
        LogUtils.d("当前item ${GsonUtils.toJson(item)}")
        val view = helper.getView<View>(R.id.item)
        val params = view.layoutParams
        // Fewer than five entries share the screen width; otherwise 4.5 entries fit on screen
        params.width = if (data.size < 5) {
            mContext.resources.displayMetrics.widthPixels/ data.size
        } else {
            (mContext.resources.displayMetrics.widthPixels.toFloat()/ 4.5).toInt()
        }
        helper.setText(R.id.tv_course_flag, item.name.toString())
        Glide.with(mContext)
            .load(item.icon)
            .error(R.drawable.ic_book_error)
            .into(helper.getView<ImageView>(R.id.iv_course_flag))

        helper.itemView.onClick {
            // indexOf returns the first equal entry, so a Bag equal to an earlier one reports the
            // earlier index.
            CommonUtils.recordEventWithData(mContext, "Homepage_QuickBar_Button_Click",mapOf("index" to data.indexOf(item).toString()))
            CommonUtils.navigateToUrl(item.link, mContext)
        }
    }

}
