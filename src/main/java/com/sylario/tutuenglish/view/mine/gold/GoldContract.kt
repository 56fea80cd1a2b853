/*
 * View callbacks the gold presenter uses to show the coin count and summary text.
 */
package com.sylario.tutuenglish.view.mine.gold

import com.sylario.tutuenglish.base.IBaseView

interface GoldContract {

    interface View: IBaseView {

        fun showTime(time: Int)

        fun showSummary(summary: String)

    }

}
