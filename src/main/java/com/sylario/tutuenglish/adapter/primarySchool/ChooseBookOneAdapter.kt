/*
 * Binds a PrimarySchoolBook into a card with its cover, name and description, up to five learner
 * avatars, and a learner count. The cover and the avatars load through Glide with fallback images.
 */
package com.sylario.tutuenglish.adapter.primarySchool

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook

class ChooseBookOneAdapter(list: List<PrimarySchoolBook>) :
    BaseQuickAdapter<PrimarySchoolBook, BaseViewHolder>(R.layout.item_primary_school_choose_book_one, list) {
    override fun convert(helper: BaseViewHolder, item: PrimarySchoolBook) {

        Glide.with(mContext).load(item.icon).error(R.mipmap.learn_part_error).into(helper.getView<ImageView>(R.id.bookImg))
        helper.setText(R.id.bookName, item.name)
        helper.setText(R.id.bookInfo, item.presentation)

        // The views are listed from icon5 down to icon1, so the first avatar URL lands in icon5.
        val list = arrayOf(
            helper.getView(R.id.icon5) as ImageView,
            helper.getView(R.id.icon4) as ImageView,
            helper.getView(R.id.icon3) as ImageView,
            helper.getView(R.id.icon2) as ImageView,
            helper.getView(R.id.icon1) as ImageView
        ).asList()
        for (i in 0 until list.size) {
            // randomUserIcons must be non-null; when it has fewer than five URLs, the remaining
            // slots show the launcher icon.
            if (i < item.randomUserIcons!!.size) {
                Glide.with(mContext).load(item.randomUserIcons!![i]).error(R.mipmap.ic_launcher_round).circleCrop().into(list[i])
            } else {
                Glide.with(mContext).load(R.mipmap.ic_launcher_round).into(list[i])
            }
        }

        var num = item.totalUsers!!.toString()
        // Six or more digits switch to units of 10,000: 123456 becomes 12.3456, formatted as
        // "12.35" plus 万, while 98765 is shown as it is.
        if (num.length >= 6) {
            num = String.format("%.02f", item.totalUsers!! / 10000f)
            num += "万"
        }
        helper.setText(R.id.learnNum, "${num}人已学习")
    }
}
