/*
 * When run, marks rows in the exchange-level list: the given course's button becomes selected, and
 * the fragment's current course shows its recommend view.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.mine.ExchangeLevelAdapter
import com.sylario.tutuenglish.data.mine.ExchangeCourse

class ExchangeLevelSelectRunnable(
	private val levelAdapter: ExchangeLevelAdapter,
	private val fragment: MyFragment,
	private val course: ExchangeCourse?,
) : Runnable {
	override fun run() {
		// Each step is skipped when its course is null or no row view is found.
		course?.let { hasCoures ->
			levelAdapter.getViewByPosition(
				levelAdapter.data.indexOf(hasCoures),
				R.id.button
			)?.isSelected = true
		}
		fragment.currentCourse?.let { current ->
			levelAdapter.getViewByPosition(
				levelAdapter.data.indexOf(current),
				com.sdd.tutu.R.id.recommend
			)?.visibility = View.VISIBLE
		}
	}
}
