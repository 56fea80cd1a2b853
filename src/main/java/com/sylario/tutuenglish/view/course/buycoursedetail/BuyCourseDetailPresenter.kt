package com.sylario.tutuenglish.view.course.buycoursedetail

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView

/**
 * Adds nothing to BasePresenter; its view is the plain IBaseView.
 */
class BuyCourseDetailPresenter : BasePresenter<IBaseView>() {

}
