/*
 * Binds a PrimarySchoolBook into a card with its cover and name, and marks the book whose id
 * matches the stored bound book.
 */
package com.sylario.tutuenglish.adapter.primarySchool

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.sylario.tutuenglish.util.app.SPUtils

class ChooseBookTwoAdapter(list: List<PrimarySchoolBook>) :
    BaseQuickAdapter<PrimarySchoolBook, BaseViewHolder>(R.layout.item_primary_school_choose_book_two, list) {
    /**
     * Read once when the adapter is created, so a binding changed later is not reflected until a
     * new adapter is built.
     */
    private var selectedBookId = SPUtils.getBookBindId()
    override fun convert(helper: BaseViewHolder, item: PrimarySchoolBook) {
        Glide.with(mContext).load(item.icon).error(R.mipmap.learn_part_error).into(helper.getView<ImageView>(R.id.bookImg))
        helper.setText(R.id.bookName, item.name)
        helper.setGone(R.id.learning, item.id.toInt() == selectedBookId)
    }
}
