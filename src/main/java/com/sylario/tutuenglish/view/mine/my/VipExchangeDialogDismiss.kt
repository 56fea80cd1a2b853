/*
 * Closes the VIP exchange dialog when the fragment currently holds one.
 */
package com.sylario.tutuenglish.view.mine.my

fun MyFragment.dismissVipExchangeDialog() {
	vipExchangeDialog?.dismiss()
}
