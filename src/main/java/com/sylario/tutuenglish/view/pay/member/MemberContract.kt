/*
 * Declares the callbacks a member purchase screen implements so that MemberPresenter can hand it
 * server results. These results are the member level list, the order created for each payment
 * channel, the activity and ad popup lists, and signals that user info or membership state was
 * refreshed.
 */
package com.sylario.tutuenglish.view.pay.member

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo
import com.sylario.tutuenglish.data.pay.MemberAct
import com.sylario.tutuenglish.data.pay.MemberLevel
import com.sylario.tutuenglish.data.pay.OppoOrderInfo
import com.sylario.tutuenglish.data.pay.VivoOrderInfo
import com.sylario.tutuenglish.data.pay.WXOrderInfo
import com.sylario.tutuenglish.data.pay.ZhiFuBaoOrderInfo

interface MemberContract {
    interface View : IBaseView {
        /**
         * 获取会员等级列表
         */
        fun showMemberLevels(list: List<MemberLevel>)

        /**
         * 微信下单
         */
        fun onWxOrderCreated(wxOrderInfo: WXOrderInfo)

        /**
         * 支付宝下单
         */
        fun onZhiFuBaoOrderCreated(zhiFuBaoOrderInfo: ZhiFuBaoOrderInfo)

        /**
         * Receives the order returned by MemberPresenter.createOppoOrder, in the same way as the
         * two callbacks below it.
         */
        fun onOppoOrderCreated(orderInfo: OppoOrderInfo)

        fun onHuaWeiOrderCreated(orderInfo: HuaWeiOrderInfo)

        fun onVivoOrderCreated(orderInfo: VivoOrderInfo)

        /**
         * 更新当前用户的信息和等级
         */
        fun onUserInfoRefreshed()

        /**
         * 显示会员活动列表
         */
        fun showActivities(list: List<MemberAct>)

        /**
         * Only loadUserInfo calls this, right after onUserInfoRefreshed, so the user info in
         * SPUtils is already updated when it runs.
         */
        fun onMemberStateRefreshed()

        fun showAdPopups(list: List<AdPopups>)
    }
}
