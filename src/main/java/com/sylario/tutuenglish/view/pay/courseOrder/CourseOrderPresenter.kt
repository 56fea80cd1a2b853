/*
 * Sends the same OrderCreateReq to one of five order endpoints and hands the response to that
 * channel's view callback. Two more calls load course detail by user and course id, converted to
 * strings, through different endpoints into the same showCourseDetail. Each callback asserts that
 * the response is non-null, so a null body throws instead of reaching the view. Nothing is
 * delivered if no view is attached.
 */
package com.sylario.tutuenglish.view.pay.courseOrder

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.pay.OrderCreateReq

class CourseOrderPresenter: BasePresenter<CourseOrderContract.View>() {
    fun createWxCourseOrder(req: OrderCreateReq){
        httpRequest(service.createWechatOrder(req), {
            view?.showWxOrder(it!!)
        })
    }
    fun createZhiFuBaoCourseOrder(req: OrderCreateReq){
        httpRequest(service.createAlipayOrder(req), {
            view?.showZhiFuBaoOrder(it!!)
        })
    }
    fun createVivoCourseOrder(req: OrderCreateReq){
        httpRequest(service.createVivoOrder(req), {
            view?.showVivoOrder(it!!)
        })
    }
    fun createHuaWeiCourseOrder(req: OrderCreateReq){
        httpRequest(service.createHuaweiOrder(req), {
            view?.showHuaWeiOrder(it!!)
        })
    }
    fun createOppoCourseOrder(req: OrderCreateReq){
        httpRequest(service.createOppoOrder(req), {
            view?.showOppoOrder(it!!)
        })
    }
    fun getCourseDetail(userId: Int, courseId: Int){
        httpRequest(service.confirmPackage(userId.toString(), courseId.toString()), {
            view?.showCourseDetail(it!!)
        })
    }
    fun getSysContinueCourseDetail(userId: Int, courseId: Int){
        httpRequest(service.getPackageContentConfirm(userId.toString(), courseId.toString()), {
            view?.showCourseDetail(it!!)
        })
    }
}
