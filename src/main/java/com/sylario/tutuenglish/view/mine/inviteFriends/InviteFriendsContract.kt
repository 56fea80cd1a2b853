/*
 * View callback that receives the invite link data once the presenter has loaded it.
 */
package com.sylario.tutuenglish.view.mine.inviteFriends

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.mine.InviteUrl

interface InviteFriendsContract {

    interface View: IBaseView {

        fun showInviteUrl(inviteUrl: InviteUrl)

    }

}
