/*
 * View callbacks for the profile screen, used to show the user's info and unread count.
 */
package com.sylario.tutuenglish.view.mine.my

import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.mine.UserInfo

interface MyContract {

    interface View : IBaseView {

        fun showUserInfo(userInfo: UserInfo)

        fun showUnreadCount(unreadCount: Int)
    }

}
