/*
 * Callbacks a settings screen gives its presenter: the outcome of cancelling the account, hiding
 * the red dot, and version results.
 */
package com.sylario.tutuenglish.view.mine.setting

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.mine.VersionResp

interface SettingContract {

    interface View : IBaseView {
        fun showCancelAccountError(tips: String)
        fun onAccountCancelled()
        fun hideRedDot()
        fun showVersion(versionResp: VersionResp)
    }
}
