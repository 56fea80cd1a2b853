/*
 * Reads the first clipboard item as text when the fragment's clipboard service has a primary clip.
 * It copies that text into the edit text only if the trimmed text is exactly 16 characters and
 * every character passes CommonUtils isWordChar; anything else leaves the field untouched.
 */
package com.sylario.tutuenglish.view.mine.my

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.sylario.tutuenglish.util.app.CommonUtils
import kotlinx.coroutines.CoroutineScope

class ClipboardPasteAction(val editText: EditText, val fragment: MyFragment) {

    // Pastes a 16-character exchange code from the clipboard into the input
    suspend fun invoke(scope: CoroutineScope, view: View?) {

        val clipboardManager = ContextCompat.getSystemService(
                fragment.mContext,
                ClipboardManager::class.java
        )
        if(clipboardManager != null && clipboardManager?.hasPrimaryClip()!!) {
            val cpText =
                    clipboardManager?.primaryClip!!.getItemAt(0).coerceToText(fragment.mContext)
            val str: String = cpText.toString().trim()

            // Length is checked after trimming, so a code copied with surrounding spaces or a
            // trailing newline still counts.
            if (str.length == 16) {
                var isExchangCode = true
                for (i in cpText.toString().trim().indices) {
                    if (!CommonUtils.instance.isWordChar(cpText.toString().trim()
                                    .toCharArray().get(i))
                    ) {
                        isExchangCode = false
                        break
                    }
                }
                if (isExchangCode) {
                    editText.setText(cpText.trim())
                    // Index 16 puts the cursor at the end, which is valid because the trimmed text
                    // set just above is exactly 16 characters long.
                    editText.setSelection(16)
                }

            }
        }

    }
}
