package com.sylario.tutuenglish.view.mine.aboutUs

import com.sylario.tutuenglish.base.BasePresenter

class AboutUsPresenter : BasePresenter<Any>() {

    /**
     * Empty hook, called from AboutUsActivity.initListeners.
     */
    fun init() {
    }
}
