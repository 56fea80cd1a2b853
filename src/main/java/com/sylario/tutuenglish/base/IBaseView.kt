/*
 * Lets a presenter report an error message back to its view.
 */
package com.sylario.tutuenglish.base

interface IBaseView {

    fun showError(errorMsg: String)
}
