/*
 * Reports a speaking-record count to the server and ignores the reply.
 */
package com.sylario.tutuenglish.view.practice.manMachineDialogue

import com.sylario.tutuenglish.base.BasePresenter
import com.sylario.tutuenglish.base.IBaseView
import java.util.LinkedHashMap

class ManMachineDialoguePresenter : BasePresenter<IBaseView>() {
    fun speakingRecs(times: Int) {
        val params : LinkedHashMap<String, Int> = LinkedHashMap()
        params["times"] = times
        // Only a success lambda is passed, and it does nothing.
        httpRequest(service.uploadSpeakingRecords(params), {})
    }

}
