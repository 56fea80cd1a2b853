/*
 * Sends the typed code to the presenter's getExchangeCourse with the commit button disabled
 * meanwhile. Status 0 closes the exchange dialog and hands the code and result to
 * handleExchangeCode. Other statuses and request errors re-enable the button and write a message
 * into the error view.
 */
package com.sylario.tutuenglish.view.mine.my

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope

class SubmitExchangeCodeAction(val commitButton :Button, val codeInput: EditText
                               , val errorView: TextView, val fragment: MyFragment) {
    suspend fun invoke(scope: CoroutineScope, view: View?) {
        commitButton.isEnabled = false
        val code: String = codeInput.text.toString()
        fragment.createPresenter()!!
                .getExchangeCourse(code,  {
                    if (it.status == 0) {
                        fragment.exchangeDialog?.dismiss()
                        fragment.handleExchangeCode(code,it)
                    } else {
                        commitButton.isEnabled = true
                        // Status values outside 1, -1, -2 and -3 match no branch, so only the
                        // button is re-enabled and the error view text is not changed.
                        when {
                            it.status == 1 -> errorView.text = "该兑换码已使用"
                            it.status == -1 -> errorView.text = "该兑换码不存在"
                            it.status == -2 -> errorView.text = "该兑换码已过期"
                            it.status == -3 -> errorView.text = "该兑换码已禁用"
                        }
                    }
                },  {
                    commitButton.isEnabled = true
                    it?.let { errorView.text = it }
                })
    }
}
