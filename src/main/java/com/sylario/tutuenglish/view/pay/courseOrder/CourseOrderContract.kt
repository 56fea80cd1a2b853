/*
 * Declares the callbacks that a course order screen gets: the course detail, and one order-info
 * result for each payment channel. Each result is told apart by its type, though every parameter
 * is named wxOrderInfo.
 */
package com.sylario.tutuenglish.view.pay.courseOrder

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.CourseDetail
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo

interface CourseOrderContract {
    interface View : IBaseView {
        fun showCourseDetail(courseDetail: CourseDetail)
        fun showWxOrder(wxOrderInfo: WXOrderInfo)
        fun showZhiFuBaoOrder(wxOrderInfo: ZhiFuBaoOrderInfo)
        fun showVivoOrder(wxOrderInfo: VivoOrderInfo)
        fun showHuaWeiOrder(wxOrderInfo: HuaWeiOrderInfo)
        fun showOppoOrder(wxOrderInfo: OppoOrderInfo)
    }
}
