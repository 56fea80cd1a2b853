/*
 * Shows a gift popup with one of two layouts, a message and a confirm button that runs the
 * caller's callback and then closes the popup. The currentDialog field is shared across calls and
 * blocks a new popup while one is showing. Its size is set after show().
 */
package com.sylario.tutuenglish.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylario.common_library.utils.DisplayUtils
import com.sylario.tutuenglish.R
import org.jetbrains.anko.sdk27.coroutines.onClick

/*
    假期奖励弹窗
*/
object VacationGiftDialog {

    /**
     * Cleared only by the confirm button, so a popup dismissed any other way still blocks calls
     * while isShowing stays true.
     */
    private var currentDialog: AlertDialog? = null

    fun show(
            context: Context,
            layoutType: Int,
            text: String?,
            confirmText: String,
            confirm: () -> Unit
        ) {
        if (currentDialog?.isShowing == true) return

        val builder = AlertDialog.Builder(
                context,
                R.style.dialog
        )

        // For example, layoutType 1 picks the first layout, while 0, 2 or any other value picks
        // the second.
        val layoutId = when (layoutType) {
            1 -> R.layout.dialog_vacation_gift_1
            else -> R.layout.dialog_vacation_gift_2
        }

        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    layoutId,
                    null,
                    false
            )

        view.findViewById<TextView>(com.sdd.tutu.R.id.content).let {
            // Each '#' becomes a line break, so "a#b" shows on two lines; a null text shows as
            // empty.
            it.text = (text ?: "").replace("#", "\n")
        }
        view.findViewById<TextView>(R.id.commit).let {
            it.text = confirmText
            it.onClick {
                confirm()
                // confirm() runs before the dismiss. Clearing the field lets the next show() build
                // a fresh dialog.
                currentDialog!!.dismiss()
                currentDialog = null
            }
        }
        builder.setView(view)

        currentDialog = builder.create()
        currentDialog!!.show()

        // Written back after show(), so the window ends up 270dp wide with a wrap-content height.
        currentDialog!!.window?.attributes?.apply {
            width = DisplayUtils.dpToPx(context, 270.0f)
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }.also {
            currentDialog!!.window?.attributes = it
        }
    }
}
