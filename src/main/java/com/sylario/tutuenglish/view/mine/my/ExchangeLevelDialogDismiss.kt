/*
 * Closes the fragment's level dialog if one is set; otherwise nothing happens.
 */
package com.sylario.tutuenglish.view.mine.my

fun MyFragment.dismissExchangeLevelDialog() {
	levelDialog?.dismiss()
}
