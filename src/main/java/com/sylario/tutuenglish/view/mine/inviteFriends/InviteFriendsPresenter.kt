/*
 * Requests the invite link from the service and routes the outcome to the view. The request runs
 * on an IO thread, and results reach the view on the Android main thread, so the view methods can
 * touch widgets. A result code of 0 counts as success, and any other code passes the server
 * message to showError. Every view call goes through a null-safe check, so nothing is shown once
 * the view is detached.
 */
package com.sylario.tutuenglish.view.mine.inviteFriends

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.mine.InviteUrl
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InviteFriendsPresenter: BasePresenter<InviteFriendsContract.View>() {

    fun loadInviteUrl() {
        // Each call subscribes at once and starts a separate request. The last observeOn decides
        // that the callbacks run on the main thread.
        service.getInviteUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<Result<InviteUrl>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A successful result whose data is null is dropped, and neither view method
                    // is called.
                    override fun onNext(result: Result<InviteUrl>) {
                        if (result.code == 0) {
                            with(result.data) {
                                this?.run {
                                    view?.showInviteUrl(this)
                                }
                            }
                        } else {
                            view?.showError(result.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors are logged and passed to showError.
                        logMessage("onError:$e")
                        view?.showError(e.message ?: e.toString())
                    }
                })
    }

}
