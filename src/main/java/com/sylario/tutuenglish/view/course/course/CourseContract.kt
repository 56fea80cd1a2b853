/*
 * Declares the view side of the course screen contract, which receives banner data and
 * home-element data to display.
 */
package com.sylario.tutuenglish.view.course.course

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.course.Banner
import com.sylario.tutuenglish.data.course.HomeElement

interface CourseContract {
    interface View : IBaseView {

        fun showBanner(banner: Banner)

        fun showHomeElement(data: HomeElement)

    }
}
