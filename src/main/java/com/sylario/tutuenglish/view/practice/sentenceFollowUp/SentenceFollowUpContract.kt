/*
 * View contract for sentence follow-up: its views extend IBaseView and play audio given as a
 * string.
 */
package com.sylario.tutuenglish.view.practice.sentenceFollowUp

import com.sylario.tutuenglish.base.IBaseView

/**
 * describe: 句子跟读   presenter  view
 */

interface SentenceFollowUpContract {
    interface View : IBaseView {
        fun playAudio(audio:String)
    }
}
