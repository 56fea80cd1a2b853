/*
 * Uploads a local answer file to Qiniu storage in two stages. First it asks the server for an
 * upload token, then it hands the file and that token to the application's shared UploadManager.
 * Loading, progress, success and failure all go to the view. Failure covers both a failed token
 * request and an upload whose response is not OK.
 */
package com.sylario.tutuenglish.view.practice.interactionQuestionAndAnswer

import com.sylario.tutuenglish.TuTuApplication
import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.util.app.SPUtils
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadOptions
import org.json.JSONObject
import java.io.File

class InteractiveQuestionAndAnswerPresenter : BasePresenter<InteractiveQuestionAndAnswerContract.View>() {
    fun upload(file: String) {
        view?.showLoading()
        httpRequest(service.getUploadUrl(), {
            val userInfo = SPUtils.getUserInfo()
            // The key joins the user's tutu number and the bare file name, so 123 and
            // /sdcard/a.mp3 give android_123_a.mp3.
            val key = "android_${userInfo.tutuNumber}_${File(file).name}"
            TuTuApplication.getUploadManager().put(file, key, it!!, object :
                UpCompletionHandler {
                override fun complete(key1: String?, info: ResponseInfo?, response: JSONObject?) {
                    if (info!!.isOK) {
                        // Reports the key built above, not key1 from the callback.
                        view?.showUploadSuccess(key)
                    } else {
                        view?.showUploadFailed()
                    }
                }
            }, UploadOptions(null, null, false, object :
                UpProgressHandler {
                override fun progress(key: String?, percent: Double) {
                    view?.showUploadProgress(percent)
                }
            }, null))
        }, {
            //获取token失败
            view?.showUploadFailed()
        })
    }
}
