/*
 * Requests the list of invited users from the service and hands it to the view on the Android main
 * thread, after an IO-thread fetch. A result code of 0 counts as success, and any other code sends
 * the server message to showError. Every view call is null-safe, so a detached view just gets
 * nothing.
 */
package com.sylario.tutuenglish.view.mine.inviteRecord

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.mine.InviteUser
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InviteRecordPresenter: BasePresenter<InviteRecordContract.View>() {

    fun loadInviteRecords() {
        service.getInviteUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<Result<List<InviteUser>>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // When code is 0 but data is null, showInviteUsers is not called, so this path
                    // does not end the activity's loading state.
                    override fun onNext(result: Result<List<InviteUser>>) {
                        if (result.code == 0) {
                            with(result.data) {
                                this?.run {
                                    view?.showInviteUsers(this)
                                }
                            }
                        } else {
                            view?.showError(result.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors are logged and passed to the view.
                        logMessage("onError:$e")
                        view?.showError(e.message ?: e.toString())
                    }
                })
    }

}
