/*
 * Enables the commit button with white text only when the input holds exactly 16 characters, and
 * greys and disables it otherwise; every edit also clears the error text.
 */
package com.sylario.tutuenglish.view.mine.my

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView

class ExchangeCodeTextWatcher(private val errorView: TextView,
                              private val commitButton: Button
) :TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Clears any message left by an earlier failed submit as soon as the user edits the code.
        errorView.text = ""
        if (editable != null) {
            if (editable.toString().length == 16) {
                commitButton.isEnabled = true
                commitButton.setTextColor(Color.parseColor("#FFFFFF"))

            } else {
                commitButton.isEnabled = false
                commitButton.setTextColor(Color.parseColor("#A3A3A3"))
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
