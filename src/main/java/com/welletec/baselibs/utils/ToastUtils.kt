/*
 * Shows short or long toasts on the application context from any thread, cancelling the one shown
 * before so at most one toast from this object is on screen at a time. Calls made off the main
 * looper are posted to it through a lazily built main-thread Handler, and the private show(msg,
 * duration) does all the work. The message-taking entry points forward to it with the short
 * length, apart from showLong, which uses the long one. dismiss and its aliases cancel and forget
 * the current toast, and the three read-only properties return the object itself.
 */
package com.welletec.baselibs.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.welletec.baselibs.BaseApplication

/**
 * Short toasts on the application context, from any thread. A new toast replaces the one still
 * showing. An empty or missing message shows nothing. The context argument some callers pass is
 * not needed and is ignored.
 */
object ToastUtils {

    /**
     * Holds the last toast so the next show or dismiss can cancel it; show writes it only while on
     * the main thread.
     */
    private var toast: Toast? = null
    /**
     * Built on first use and bound to the main looper, so a posted runnable runs on the UI thread
     * whichever thread posted it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun show(msg: String? = null) = show(msg, Toast.LENGTH_SHORT)

    private fun show(msg: String?, duration: Int) {
        // Emptiness is checked before any thread hop, so a null or empty message never posts
        // anything.
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method on the main looper, where the looper check then passes and the
            // toast is made.
            mainHandler.post { show(msg, duration) }
            return
        }
        // Cancelling first stops a quick series from queueing up: showing "a" and then "b" leaves
        // only "b" on screen.
        toast?.cancel()
        toast = Toast.makeText(BaseApplication.context, msg, duration).also { it.show() }
    }

    fun dismiss() {
        toast?.cancel()
        toast = null
    }

    fun showLong(msg: String? = null) = show(msg, Toast.LENGTH_LONG)

    fun show(context: Any?, msg: String?) = show(msg)
    fun showToast(context: Any?, msg: String?) = show(msg)

    fun showToast(msg: String? = null) = show(msg)
    fun showMessage(msg: String? = null) = show(msg)
    fun showMsg(msg: String? = null) = show(msg)
    fun showText(msg: String? = null) = show(msg)
    fun showTip(msg: String? = null) = show(msg)
    fun showInfo(msg: String? = null) = show(msg)
    fun information(msg: String? = null) = show(msg)
    fun showShort(msg: String? = null) = show(msg)
    fun showToaster(msg: String? = null) = show(msg)
    fun showDefault(msg: String? = null) = show(msg)
    fun showDefaultToast(msg: String? = null) = show(msg)
    fun showSuccess(msg: String? = null) = show(msg)
    fun showSuccessToast(msg: String? = null) = show(msg)
    fun success(msg: String? = null) = show(msg)
    fun showCancelSuccess(msg: String? = null) = show(msg)
    fun showCancelled(msg: String? = null) = show(msg)
    fun showError(msg: String? = null) = show(msg)
    fun showErrorToast(msg: String? = null) = show(msg)
    fun error(msg: String? = null) = show(msg)
    fun showWarning(msg: String? = null) = show(msg)
    fun showWarnMessage(msg: String? = null) = show(msg)
    fun messageToaster(msg: String?) = show(msg)

    fun cancel() = dismiss()
    fun dismissToast() = dismiss()
    fun hideToast() = dismiss()
    // Closes the loading dialog shown last, not a toast.
    fun dismissProgressLoading() = LoadingUtils.dismiss()

    /**
     * Returns the object itself, so callers can write ToastUtils.toaster.show(...).
     */
    val toaster: ToastUtils
        get() = this
    val messageToaster: ToastUtils
        get() = this
    /**
     * Needed because the getters of messageToaster and MessageToaster would otherwise both be
     * named getMessageToaster on the JVM.
     */
    @get:JvmName("messageToasterHolder")
    val MessageToaster: ToastUtils
        get() = this
}
