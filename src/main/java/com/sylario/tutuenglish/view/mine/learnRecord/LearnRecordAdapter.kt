/*
 * Binds each LearnRecordListResp to an item_learn_record row: the icon loaded with Glide and a
 * placeholder, the creation time, "textbook-unit" text and the part title.
 */
package com.sylario.tutuenglish.view.mine.learnRecord

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.mine.LearnRecordListResp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LearnRecordAdapter(data: List<LearnRecordListResp>) : BaseQuickAdapter<LearnRecordListResp, BaseViewHolder>(R.layout.item_learn_record, data){
    override fun convert(helper: BaseViewHolder, item: LearnRecordListResp) {
        Glide.with(mContext)
            .load(item.icon).placeholder(R.mipmap.part_error)
            .into(helper.getView<ImageView>(com.sdd.tutu.R.id.icon))

        // createdAt is passed to Date as epoch milliseconds and shown in the device's default
        // locale.
        helper.setText(com.sdd.tutu.R.id.time
            ,SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault()).format(Date(item.createdAt)))

        helper.setText(R.id.unit,"${item.textbookName}-${item.unitName}")

        helper.setText(R.id.part,item.partTitle)

    }
}
