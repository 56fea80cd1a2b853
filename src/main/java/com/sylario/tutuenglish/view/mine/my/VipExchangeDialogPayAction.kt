/*
 * Closes the VIP exchange dialog and asks the presenter to redeem payId as a code for the chosen
 * level.
 */
package com.sylario.tutuenglish.view.mine.my

import com.sylario.tutuenglish.data.mine.UserLevel
import com.sylario.tutuenglish.data.pay.PayResult
import com.sylario.tutuenglish.view.pay.payResult.PayResultActivity
import org.jetbrains.anko.internals.AnkoInternals

fun MyFragment.payVipExchange(result: PayResult, userLevel: UserLevel, payId: String) {
	vipExchangeDialog?.dismiss()
	presenter!!.exchangeVip(
		level = userLevel,
		code = payId
	) {
		// The callback opens the pay result screen, passing result and isExchange = true as
		// extras.
		AnkoInternals.internalStartActivity(
			requireActivity(),
			PayResultActivity::class.java,
			arrayOf(
				"payResult" to result,
				"isExchange" to true
			)
		)
	}
}
