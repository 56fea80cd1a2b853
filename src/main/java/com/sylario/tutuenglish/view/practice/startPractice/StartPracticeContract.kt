/*
 * Declares the view callback the presenter uses to deliver a fetched practice's subject list.
 */
package com.sylario.tutuenglish.view.practice.startPractice

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.practice.Subject

interface StartPracticeContract {

    interface View : IBaseView {
        fun showPractice(subjectList: List<Subject>)
    }
}
