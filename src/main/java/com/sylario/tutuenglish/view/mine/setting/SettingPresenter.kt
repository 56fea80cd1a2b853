package com.sylario.tutuenglish.view.mine.setting

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.VersionUpdateReq

class SettingPresenter : BasePresenter<SettingContract.View>() {

    /**
     * Cancels the account on the server; once it is gone the view signs out.
     */
    fun checkRedDot() {
        httpRequest(service.cancelAccount(), {
            view?.showRedDot()
        }, {
            view?.showError5(it.message)
        })
    }

    fun checkVersion(req: VersionUpdateReq) {
        httpRequest(service.checkAppUpdate(req), {
            view?.showVersion(it)
        })
    }
}
