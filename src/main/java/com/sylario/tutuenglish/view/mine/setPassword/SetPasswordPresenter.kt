/*
 * Sends a password either as a first-time set or as a change, subscribing on the io scheduler and
 * delivering results on the Android main thread. The two methods report failures differently.
 * setPassword maps every failure to onPasswordSetFailed with no message. changePassword passes a
 * message to showError.
 */
package com.sylario.tutuenglish.view.mine.setPassword

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.mine.PasswordReq
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SetPasswordPresenter:BasePresenter<SetPasswordContract.View>(){

    fun setPassword(req: PasswordReq) {
        service.setPassword(req)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<String>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: Result<String>) {
                        // Only code 0 succeeds. Any other code ignores the server's message and
                        // calls onPasswordSetFailed.
                        if (result.code == 0) {
                            view?.onPasswordSetSuccess()
                        } else {
                            view?.onPasswordSetFailed()
                        }
                    }

                    // Errors are logged, and the view receives a plain failure callback.
                    override fun onError(e: Throwable) {

                        logMessage("onError:$e")
                        // Because this is the same callback used for a non-zero code, the view
                        // cannot tell a network error from a rejection by the server.
                        view?.onPasswordSetFailed()
                    }
                })

    }

    /**
     * Calls the service's updatePassword endpoint, not setPassword.
     */
    fun changePassword(req: PasswordReq) {
        service.updatePassword(req)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: Result<String>) {
                        // Code 0 leads to onPasswordChanged. Any other code shows the server's
                        // message through showError.
                        if (result.code == 0) {
                            view?.onPasswordChanged()
                        } else {
                            view?.showError(result.message)

                        }
                    }

                    // A transport error is logged and passed to showError.
                    override fun onError(e: Throwable) {
                        logMessage("onError:$e")
                        // An exception with no message shows its toString, so showError never
                        // receives null.
                        view?.showError(e.message ?: e.toString())
                    }
                })
    }

}
