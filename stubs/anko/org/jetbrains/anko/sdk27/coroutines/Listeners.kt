// Replacement for Anko's sdk27 coroutine listeners (onClick, onTouch, onScrollChange), written for this
// project from their callers (Anko is not served by any registry). A stand-in, not the library. Each
// handler runs in a coroutine on Dispatchers.Main, started UNDISPATCHED so it runs at once, inside the
// event, up to its first suspension.
package org.jetbrains.anko.sdk27.coroutines

import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED, block = block)
}

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> launchOnMain { handler(v) } }
}

fun View.onTouch(returnValue: Boolean = false, handler: suspend CoroutineScope.(v: View, event: MotionEvent) -> Unit) {
    setOnTouchListener { v, event ->
        launchOnMain { handler(v, event) }
        returnValue
    }
}

fun View.onScrollChange(
    handler: suspend CoroutineScope.(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) -> Unit
) {
    setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        launchOnMain { handler(v, scrollX, scrollY, oldScrollX, oldScrollY) }
    }
}
