/*
 * View callback that receives the list of invited users once the presenter has loaded it.
 */
package com.sylario.tutuenglish.view.mine.inviteRecord

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.mine.InviteUser

interface InviteRecordContract {

    interface View: IBaseView {

        fun showInviteUsers(inviteUserList: List<InviteUser>)

    }

}
