/*
 * Shows a review dialog that collects a star rating and a text comment, and hands both to the
 * caller. onCreateView wires the close button, the rating listener, a live character counter and
 * the submit button. The local rating value is shared by the rating listener and the submit
 * handler. On submit, non-empty text and the rating go to mOnDefineClick, then the inputs are
 * reset and the dialog dismissed. onStart makes the window full width with a light dim, and
 * showDialog shows it as non-cancelable.
 */
package com.easefun.polyv.livecloudclass.modules.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.welletec.baselibs.view.RatingBar
import com.easefun.polyv.livecloudclass.R

class EvaluateDialog : DialogFragment() {

    // Toggles the soft keyboard so the input field gets it right away
    private fun autoFocus() {
        // The cast needs the fragment to be attached, because a null activity makes this non-null
        // cast throw.
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Called from the submit button with the entered text and the whole-number rating; if it is
     * left null, submit still clears the inputs and dismisses.
     */
    var mOnDefineClick: ((content: String, ratingCount: Int) -> Unit)? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        autoFocus()
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_play_evaluate, container, false)
        // The rating starts at 5, which matches the value the submit handler resets the bar to, so
        // submitting without touching the stars reports 5.
        var mNum = 5
        view.findViewById<AppCompatImageButton>(R.id.btn_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })

        view.findViewById<RatingBar>(R.id.ratingBar).setOnRatingChangeListener(object : com.welletec.baselibs.view.RatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingCount: Float) {
                // toInt truncates, so a rating of 3.5 is reported as 3.
                mNum = ratingCount.toInt()
            }
        })

        view.findViewById<AppCompatEditText>(R.id.edt_content).requestFocus()
        view.findViewById<AppCompatEditText>(R.id.edt_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                @SuppressLint("SetTextI18n")
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Updates the counter with the current length on every edit, so pasting 12
                    // characters shows 12 at once.
                    view.findViewById<AppCompatTextView>(R.id.tv_text_num).setText("已输入${s?.length}字")
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

        view.findViewById<AppCompatButton>(R.id.btn_define).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only an empty string is rejected, so text made only of spaces is still
                // submitted.
                if (view.findViewById<AppCompatEditText>(R.id.edt_content).text.toString().isNotEmpty()) {
                    mOnDefineClick?.invoke(view.findViewById<AppCompatEditText>(R.id.edt_content).text.toString(),mNum)
                    view.findViewById<AppCompatEditText>(R.id.edt_content).text?.clear()
                    // Resets the stars to the same default of 5 that the rating value starts with.
                    view.findViewById<RatingBar>(R.id.ratingBar).setStar(5f)
                    dismiss()
                } else {
                    Toast.makeText(view.context, "请输入评价内容", Toast.LENGTH_SHORT).show()
                }
            }

        })


        return view
    }

    override fun onStart() {
        super.onStart()
        val window = this.dialog?.window
        val windowLayoutParams = window?.attributes
        windowLayoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // 0.3 keeps the content behind the dialog visible but dimmed.
        windowLayoutParams?.dimAmount = 0.3f
        window?.attributes = windowLayoutParams

    }

    companion object {
        fun showDialog(fragmentManager: FragmentManager): EvaluateDialog {
            val dialog = EvaluateDialog()
            dialog.show(fragmentManager, "")
            // Set after show, so back presses and outside taps do nothing; only the close button
            // or a successful submit dismisses the dialog.
            dialog.isCancelable = false

            return dialog
        }
    }
}
