/*
 * Closes the tag-exchange success dialog if the fragment holds one.
 */
package com.sylario.tutuenglish.view.mine.my

fun MyFragment.dismissTagSuccessDialog() {
	tagSuccessDialog?.dismiss()
}
