/*
 * Builds an AlertDialog from the message stored in the fragment's arguments and routes both
 * buttons to one result callback. Each setter replaces the callback set by the other, so only the
 * last one set is heard. show creates and displays the dialog, then returns it. Listeners may be
 * attached after showing, because the buttons read the callback only when clicked.
 */
package com.welletec.baselibs.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welvozo.dnwx.R

/**
 * A message with cancel and confirm buttons. It closes only through a button: confirm reports
 * true, cancel false. setOnConfirmListener hears confirm alone.
 */
class BaseDialog : DialogFragment() {

    private var onResult: ((Boolean) -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit): BaseDialog {
        onResult = { confirmed -> if (confirmed) listener() }
        return this
    }

    fun setOnResultListener(listener: (Boolean) -> Unit): BaseDialog {
        onResult = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Not cancelable, so the back key and outside touches leave the dialog open.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString(KEY_CONTENT))
            .setNegativeButton(R.string.base_dialog_cancel) { _, _ -> onResult?.invoke(false) }
            .setPositiveButton(R.string.base_dialog_confirm) { _, _ -> onResult?.invoke(true) }
            .create()
    }

    companion object {
        private const val KEY_CONTENT = "content"

        fun show(fm: FragmentManager, content: String): BaseDialog =
            BaseDialog().apply {
                arguments = Bundle().apply { putString(KEY_CONTENT, content) }
                show(fm, "BaseDialog")
            }

        fun showDialog(fm: FragmentManager, content: String): BaseDialog = show(fm, content)
    }
}
