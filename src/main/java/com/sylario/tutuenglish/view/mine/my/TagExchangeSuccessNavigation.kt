/*
 * Closes the tag success dialog, then switches the host MainActivity's bottom bar to its first
 * tab.
 */
package com.sylario.tutuenglish.view.mine.my

import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.view.main.MainActivity
import com.sylario.tutuenglish.widgets.BottomNavBar

fun MyFragment.dismissTagSuccessAndShowHome() {
	tagSuccessDialog?.dismiss()
	(activity as MainActivity).apply {
		findViewById<BottomNavBar>(R.id.bnb).selectTab(0)
	}
}
