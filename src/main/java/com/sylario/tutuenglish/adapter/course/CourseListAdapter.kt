/*
 * Binds each HomeElementCardList as a titled section holding its own horizontal list of cards,
 * with a load-more link that opens item.showMore through CommonUtils.navigateToUrl.
 */
package com.sylario.tutuenglish.adapter.course

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.course.HomeElementCardList
import com.sylario.tutuenglish.util.app.CommonUtils
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class CourseListAdapter(list: List<HomeElementCardList>) :
    BaseQuickAdapter<HomeElementCardList, BaseViewHolder>(R.layout.item_course_list, list) {
    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: HomeElementCardList) {
        LogUtils.d("头部：" + GsonUtils.toJson(item))

        helper.setText(R.id.tv_course_title, item.name)

        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a quick
        // double tap opens the link once.
        RxView.clicks(helper.getView(R.id.tv_load))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                CommonUtils.navigateToUrl(item.showMore, mContext)
            }

        val layoutManager = LinearLayoutManager(mContext)
        // 0 is LinearLayoutManager.HORIZONTAL, so the cards scroll sideways.
        layoutManager.orientation = 0
        helper.getView<RecyclerView>(R.id.rv_course_list).layoutManager = layoutManager

        // A new CourseCardAdapter is built on every bind, from the section's type and its
        // sub-items.
        val courseCardAdapter = CourseCardAdapter(item.type, item.subItemsList)
        helper.getView<RecyclerView>(R.id.rv_course_list).adapter = courseCardAdapter
    }

}
