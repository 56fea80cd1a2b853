/*
 * Presenter for the about-us screen; its init call does nothing.
 */
package com.sylario.tutuenglish.view.mine.aboutUs

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.base.BasePresenter

class AboutUsPresenter : BasePresenter<IBaseView>() {

    fun init() {
    }
}
