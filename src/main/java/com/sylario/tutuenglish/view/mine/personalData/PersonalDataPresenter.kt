/*
 * Sends an avatar image and profile changes to the backend service and reports the outcomes to the
 * personal-data view. The upload is built by hand as a multipart form and subscribed on the io
 * scheduler, with the result delivered on the Android main thread. The profile update goes through
 * BasePresenter's httpRequest helper instead.
 */
package com.sylario.tutuenglish.view.mine.personalData

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.data.mine.UpdateUserInfoReq
import com.sylario.tutuenglish.util.app.SPUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class PersonalDataPresenter : BasePresenter<PersonalDataContract.View>() {

    fun uploadHead(headFile: File) {
        val multipartBodyBuild = MultipartBody.Builder()
        multipartBodyBuild.setType(MultipartBody.FORM)
        // The whole file becomes the body of one form part named "file", sent under the file's own
        // name.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), headFile)
        multipartBodyBuild.addFormDataPart("file", headFile.name, fileBody)
        // Only the part list of the built form is passed to uploadFile, so that list holds just
        // the single "file" part.
        service.uploadFile(multipartBodyBuild.build().parts())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Result<String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(result: Result<String>) {
                        // Success needs both code 0 and non-null data. For example, code 0 with
                        // null data still goes to onUploadFailed with the server's message.
                        if (result.code == 0 && result.data != null) {
                            view?.onUploadSuccess(result.data!!)
                        } else {
                            view?.onUploadFailed(result.message)
                        }
                    }

                    // Transport errors are logged and reported to the view through the failure
                    // callback.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        logMessage("uploadFiles:$e")
                        // An exception with no message falls back to toString, so the view always
                        // gets a non-null string.
                        view?.onUploadFailed(e.message ?: e.toString())
                    }
                })
    }

    fun updateUserInfo(req: UpdateUserInfoReq) {
        // The returned info is saved through SPUtils before the view is notified, so the cached
        // user info is already current when onUpdateUserInfoSuccess runs.
        httpRequest(service.updateUserInfo(req), { info ->
            SPUtils.setUserInfo(info!!)
            view?.onUpdateUserInfoSuccess()
        })
    }
}
