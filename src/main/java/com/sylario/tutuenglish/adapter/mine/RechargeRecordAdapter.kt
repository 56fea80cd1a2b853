/*
 * Fills an item_recharge_record row from a pay Data record. The amount, time, description texts
 * and order number are each formatted into text fields.
 */
package com.sylario.tutuenglish.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.pay.Data
import com.sylario.tutuenglish.util.DateUtils
import com.sylario.tutuenglish.util.app.CommonUtils

class RechargeRecordAdapter(mutableList: MutableList<Data>?) :
    BaseQuickAdapter<Data, BaseViewHolder>(R.layout.item_recharge_record, mutableList) {
    override fun convert(helper: BaseViewHolder, rechargeRecord: Data) {
        // orderAmount is turned into a string before being passed to
        // CommonUtils.formatCentsToYuan.
        helper.setText(
            com.sdd.tutu.R.id.tv_money,
            CommonUtils.formatCentsToYuan(rechargeRecord.orderAmount.toString())
        )
        helper.setText(R.id.tv_record, rechargeRecord.itemName)
        // createdAt is stringified and passed to DateUtils.formatTimestamp with the pattern
        // yyyy-MM-dd HH:mm:ss.
        helper.setText(com.sdd.tutu.R.id.tv_time, DateUtils.formatTimestamp(rechargeRecord.createdAt.toString(),"yyyy-MM-dd HH:mm:ss") )
        helper.setText(R.id.tv_order_status, rechargeRecord.statusDesc)
        helper.setText(R.id.tv_pay_type, rechargeRecord.payTypeDesc)
        // The order number is prefixed with a fixed label; for example, orderNo A1 yields
        // "订单号:A1".
        val s = String.format("订单号:%s", rechargeRecord.orderNo)
        helper.setText(R.id.tv_order_number, s)
    }
}
