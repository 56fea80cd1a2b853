/*
 * Defines the callbacks of a practice-completion screen: the server's result on success, or a
 * load-failure notice.
 */
package com.sylario.tutuenglish.view.practice.practiceComplete

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.PracticeComplete

/**
 * 练习完成界面
 */
interface PracticeCompleteContract {
    interface View : IBaseView {
        fun showPracticeComplete(practiceComplete: PracticeComplete)
        fun showLoadFailed()
    }

}
