/*
 * Binds each Banners entry to a list row with an image, an optional caption and a click that logs
 * events before opening the entry's link; margins and caption visibility are set on every bind
 * because holders are reused.
 */
package com.sylario.tutuenglish.adapter.course

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.Banners
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.main.MainActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class CourseBoutiqueAdapter(list: MutableList<Banners>) :
    BaseQuickAdapter<Banners, BaseViewHolder>(R.layout.item_course_boutique, list) {
    override fun convert(helper: BaseViewHolder, item: Banners) {
        Glide.with(mContext).load(item.img).into(helper.getView<ImageView>(R.id.iv_course_boutique))
        val root = helper.getView<View>(com.sdd.tutu.R.id.root)
        // Only the last item gets a bottom margin
        if (data.last() == item) {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.bottomMargin = DisplayUtils.dpToPx(mContext, 20f)
            root.layoutParams = layoutParams
        } else {
            val layoutParams = root.layoutParams as RecyclerView.LayoutParams
            layoutParams.bottomMargin = DisplayUtils.dpToPx(mContext, 0f)
            root.layoutParams = layoutParams
        }

        // setGone hides the caption when the name is null or empty, so text from an earlier item
        // stays out of sight.
        helper.setGone(R.id.textView, !item.name.isNullOrEmpty())
        if (!item.name.isNullOrEmpty())
            helper.setText(R.id.textView, item.name)

        helper.itemView.onClick {
            // The two checks are independent, so a link matching both values records both events
            // before navigating.
            if (item.link == MainActivity.pageKey)
                CommonUtils.recordEvent(mContext, "Homepage_Class_Exp_Click")
            if (item.link == MainActivity.currentPage)
                CommonUtils.recordEvent(mContext, "Homepage_Class_Sys_Click")
            CommonUtils.navigateToUrl(item.link, mContext)
        }
    }

}
