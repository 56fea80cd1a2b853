// Replacement for Anko's support-v4 startActivity on a Fragment (here the androidx Fragment), written
// for this project from its callers (Anko is not served by any registry). A stand-in, not the library.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
