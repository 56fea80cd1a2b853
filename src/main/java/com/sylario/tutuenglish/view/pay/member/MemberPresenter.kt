/*
 * Turns member screen actions into server calls through the inherited httpRequest and service,
 * then passes each parsed result to the attached view. Every success callback asserts the body is
 * non-null with !!, and the view call is skipped when no view is attached. User info responses are
 * saved with SPUtils before the view is told.
 */
package com.sylario.tutuenglish.view.pay.member

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.mine.UserInfo
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.MemberAct
import com.sylario.tutuenglish.data.pay.MemberLevel
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.OrderCreateReq
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo
import com.sylario.tutuenglish.util.app.SPUtils

class MemberPresenter : BasePresenter<MemberContract.View>() {

    /**
     * 获取会员等级信息
     */
    fun loadUserLevels() {
        // An empty list is still non-null, so it reaches showMemberLevels unchanged.
        httpRequest(
            service.getMemberLevels(),
            { list: List<MemberLevel>? -> view?.showMemberLevels(list!!) }
        )
    }

    /**
     * 微信下单
     */
    fun createWxOrder(orderCreateReq: OrderCreateReq) {
        // Each create*Order method sends the same request body to a different channel endpoint and
        // returns its result only through the matching view callback, so callers must pick the
        // method for their payment channel.
        httpRequest(
            service.createWechatOrder(orderCreateReq),
            { wxOrderInfo: WXOrderInfo? ->
            view?.onWxOrderCreated(wxOrderInfo!!)
        })
    }

    fun createHuaWeiOrder(orderCreateReq: OrderCreateReq) {
        httpRequest(
            service.createHuaweiOrder(orderCreateReq),
            { orderInfo: HuaWeiOrderInfo? ->
            view?.onHuaWeiOrderCreated(orderInfo!!)
        })
    }

    fun createOppoOrder(orderCreateReq: OrderCreateReq) {
        httpRequest(
            service.createOppoOrder(orderCreateReq),
            { orderInfo: OppoOrderInfo? ->
            view?.onOppoOrderCreated(orderInfo!!)
        })
    }

    fun createVivoOrder(orderCreateReq: OrderCreateReq) {
        httpRequest(
            service.createVivoOrder(orderCreateReq),
            { orderInfo: VivoOrderInfo? ->
            view?.onVivoOrderCreated(orderInfo!!)
        })
    }

    /**
     * 支付宝下单
     */
    fun createZhiFuBaoOrder(orderCreateReq: OrderCreateReq) {
        httpRequest(
            service.createAlipayOrder(orderCreateReq),
            { zhiFuBaoOrderInfo: ZhiFuBaoOrderInfo? ->
            view?.onZhiFuBaoOrderCreated(zhiFuBaoOrderInfo!!)
        })
    }

    fun loadActivities() {
        httpRequest(
            service.getMemberActivities(),
            { list: List<MemberAct>? -> view?.showActivities(list!!) }
        )
    }

    /**
     * 标记广告后重新获取用户信息
     */
    fun loadAdMark(popupId: Int) {
        // Two requests run in sequence: the mark response body is ignored, and user info is
        // fetched only inside the mark request's success callback.
        httpRequest(
            service.markAdPopup(popupId),
            { _: String? ->
                httpRequest(service.getUserInfo(), { userInfo: UserInfo? ->
                    SPUtils.setUserInfo(userInfo!!)
                    // Unlike loadUserInfo, this path does not call onMemberStateRefreshed.
                    view?.onUserInfoRefreshed()
                })
            }
        )
    }

    fun loadAdPopups() {
        httpRequest(
            service.getAdPopups(),
            { popups: List<AdPopups>? -> view?.showAdPopups(popups!!) }
        )
    }

    /**
     * 刷新用户信息并保存到本地
     */
    fun loadUserInfo() {
        httpRequest(
            service.getUserInfo(),
            { userInfo: UserInfo? ->
            SPUtils.setUserInfo(userInfo!!)
            // The info is saved before both callbacks run, so a view that reads SPUtils inside
            // them sees the new data.
            view?.onUserInfoRefreshed()
            view?.onMemberStateRefreshed()
        })
    }
}
