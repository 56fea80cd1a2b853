package com.sylario.tutuenglish.view.pay.courseOrder

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.pay.OrderCreateReq

/**
 * Each create method sends the request to its channel's endpoint and passes the reply to that
 * channel's view callback.
 */
class CourseOrderPresenter: BasePresenter<CourseOrderContract.View>() {
    fun createWxCourseOrder(req: OrderCreateReq){
        httpRequest(service.b0(req), {
            // !! runs only when a view is attached, and throws on a null reply.
            getAttachedView()?.showWxOrder(it!!)
        })
    }
    fun createZhiFuBaoCourseOrder(req: OrderCreateReq){
        httpRequest(service.X(req), {
            getAttachedView()?.showZhiFuBaoOrder(it!!)
        })
    }
    fun createVivoCourseOrder(req: OrderCreateReq){
        httpRequest(service.L(req), {
            getAttachedView()?.showVivoOrder(it!!)
        })
    }
    fun createHuaWeiCourseOrder(req: OrderCreateReq){
        httpRequest(service.a0(req), {
            getAttachedView()?.showHuaWeiOrder(it!!)
        })
    }
    fun createOppoCourseOrder(req: OrderCreateReq){
        httpRequest(service.k0(req), {
            getAttachedView()?.showOppoOrder(it!!)
        })
    }
    fun getCourseDetail(userId: Int, courseId: Int){
        httpRequest(service.x(userId.toString(), courseId.toString()), {
            getAttachedView()?.showCourseDetail(it!!)
        })
    }
    /**
     * Uses the same view callback as getCourseDetail, so the view cannot tell which request
     * answered.
     */
    fun getSysContinueCourseDetail(userId: Int, courseId: Int){
        httpRequest(service.d(userId.toString(), courseId.toString()), {
            getAttachedView()?.showCourseDetail(it!!)
        })
    }
}
