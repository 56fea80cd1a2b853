/*
 * Defines the contract for the main screen: the view shows version info, ad popups, the left
 * course list and WeChat binding state, and the presenter's list and ad-mark calls take optional
 * completion callbacks.
 */
package com.sylario.tutuenglish.view.main

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.AdPopups
import com.sylario.tutuenglish.data.learn.StudyCenterCourse
import com.sylario.tutuenglish.data.mine.VersionResp

interface MainContract {

    interface View : IBaseView {

        fun showVersion(resp: VersionResp)

        fun showAdPopups(list: List<AdPopups>)

        fun showLeftCourse(courses: StudyCenterCourse)

        fun showWeChatBindState(secondaryBindSms: Int)
    }

    interface Presenter {

        fun getLeftCourseList(callback: (() -> Unit)? = null)

        fun getAdMark(id: Int, success: (() -> Unit)? = null)

    }
}
