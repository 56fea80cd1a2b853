package com.sylario.tutuenglish.view.mine.setting

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.mine.VersionUpdateReq

class SettingPresenter : BasePresenter<SettingContract.View>() {

    /**
     * Cancels the account on the server; once it is gone the view signs out.
     */
    fun cancelAccount() {
        httpRequest(service.cancelAccount(), {
            view?.onAccountCancelled()
        }, {
            view?.showCancelAccountError(it.message)
        })
    }

    fun checkVersion(req: VersionUpdateReq) {
        httpRequest(service.checkAppUpdate(req), {
            view?.showVersion(it)
        })
    }
}
