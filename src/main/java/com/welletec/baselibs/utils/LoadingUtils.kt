/*
 * showing records a dialog, and dismiss closes it once and forgets it.
 */
package com.welletec.baselibs.utils

import android.app.Dialog
import java.lang.ref.WeakReference

/**
 * Closes the loading dialog shown last, for code that does not hold it.
 */
object LoadingUtils {

    /**
     * Held weakly, so a recorded dialog does not keep its activity alive.
     */
    private var current: WeakReference<Dialog>? = null

    fun showing(dialog: Dialog) {
        current = WeakReference(dialog)
    }

    fun dismiss() {
        // A dialog already closed elsewhere is skipped, but the reference is still dropped.
        current?.get()?.let { if (it.isShowing) it.dismiss() }
        current = null
    }
}
