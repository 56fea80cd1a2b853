/*
 * Handles a tap on an exchange-level list item: it closes the fragment's level dialog, then passes
 * the tapped entry to the supplied callback.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.adapter.mine.ExchangeLevelAdapter

class ExchangeLevelItemClickListener(
	private val levelAdapter: ExchangeLevelAdapter,
	private val fragment: MyFragment,
	private val function: (Any) -> Unit,
) : BaseQuickAdapter.OnItemClickListener {
	override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
		fragment.levelDialog?.dismiss()
		// The entry is read from levelAdapter, not from the adapter argument.
		val course = levelAdapter.data[i]
		function(course)
	}
}
