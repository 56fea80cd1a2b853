// Replacement for Anko commons' alert dialog builder (Context.alert and its builder), written for this
// project from its callers (Anko is not served by any registry). A stand-in, not the library.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(this).apply {
        this.message = message
        if (title != null) this.title = title
        init()
    }

/** Collects what the caller sets, and build() makes an android.app.AlertDialog from it. */
class AlertBuilder(val ctx: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var isCancelable: Boolean = true
    private var positive: Pair<String, (DialogInterface) -> Unit>? = null
    private var negative: Pair<String, (DialogInterface) -> Unit>? = null

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        positive = buttonText to onClicked
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        negative = buttonText to onClicked
    }

    fun build(): DialogInterface {
        val builder = AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
        positive?.let { (text, onClicked) -> builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) } }
        negative?.let { (text, onClicked) -> builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) } }
        return builder.create()
    }
}
