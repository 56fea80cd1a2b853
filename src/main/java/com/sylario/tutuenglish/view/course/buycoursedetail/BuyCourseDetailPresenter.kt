package com.sylario.tutuenglish.view.course.buycoursedetail

import com.sylario.tutuenglish.base.BasePresenter

/**
 * Adds nothing to BasePresenter and leaves its view type as Any.
 */
class BuyCourseDetailPresenter : BasePresenter<Any>() {

}
