/*
 * Shows a full-width text-entry dialog with the soft keyboard. `showDialog` sets the starting
 * text, a type string and a checkbox state before showing it, and `onCreateView` reads those
 * fields to choose the button label, hint, length limit and whether the checkbox is visible. The
 * entered text reaches the caller through the callback properties. `mOnDefineClick` fires when the
 * send button is tapped, `mInputTextClick` fires when the keyboard hides, and `mOnScreenshot`
 * fires on each checkbox click. Sending, hiding the keyboard or tapping the root view all dismiss
 * the dialog, and only the first two pass on the text.
 */
package com.easefun.polyv.livecloudclass.modules.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welletec.baselibs.utils.keyboard.KeyboardStateListener
import com.welletec.baselibs.utils.keyboard.KeyboardStateObserver
import com.easefun.polyv.livecloudclass.R

class EditDialog : DialogFragment() {
    /**
     * Callers assign these after `showDialog` returns. They are read only when a click or keyboard
     * event happens, so a callback that is still null is skipped.
     */
    var mOnDefineClick: ((str: String) -> Unit)? = null
    var mOnScreenshot: ((boolean: Boolean) -> Unit)? = null
    var mInputTextClick: ((str: String) -> Unit)? = null


    /**
     * Assigned only by `showDialog` before `show`, so they are in place when `onCreateView` reads
     * them.
     */
    private var text = ""
    private var type = ""

    //截图
    private var isImg = true

    /**
     * Toggles the soft keyboard through the activity's input service. The fragment must be
     * attached, because a null activity makes the cast fail.
     */
    private fun autoFocus() {
        val inputManager =
            activity?.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        autoFocus()
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_edit, container, false)
        // The watcher is added before `setText` below, so the prefilled text also updates the send
        // button's state and the character counter.
        view.findViewById<AppCompatEditText>(R.id.edit_content).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                view.findViewById<AppCompatTextView>(R.id.btn_send).apply {
                    // The button looks selected only while there is text, but it stays clickable
                    // even when the field is empty.
                    isSelected = !p0.isNullOrEmpty()
                }
                // The count is the current length, for example 3 after typing "abc".
                view.findViewById<AppCompatTextView>(R.id.tv_text_num).text = "已输入${p0?.length}字"
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
        view.findViewById<AppCompatEditText>(R.id.edit_content).setText(text)
        view.findViewById<AppCompatEditText>(R.id.edit_content).requestFocus()


        // EDIT and LIVE_EDIT allow 2000 characters, QUIZ allows 250, and MODIFY allows 2000 but
        // keeps the layout's hint. Only EDIT shows the checkbox. A type that matches none of these
        // keeps the layout defaults.
        when (type) {
            EDIT -> {
                view.findViewById<CheckBox>(R.id.cb_img).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.btn_send).text = "保存"
                view.findViewById<AppCompatEditText>(R.id.edit_content).hint = "请输入你的笔记内容..."
                // The filters are set after `setText`, so they limit only later typing and do not
                // cut the text passed to `showDialog`.
                view.findViewById<AppCompatEditText>(R.id.edit_content).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(2000)
                )
                view.findViewById<AppCompatTextView>(R.id.btn_send).setTextColor(Color.parseColor("#ffffff"))
            }

            QUIZ -> {
                view.findViewById<CheckBox>(R.id.cb_img).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.btn_send).text = "提问"
                view.findViewById<AppCompatEditText>(R.id.edit_content).hint = "我要提问..."
                view.findViewById<AppCompatEditText>(R.id.edit_content).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(250)
                )
                view.findViewById<AppCompatTextView>(R.id.btn_send).setTextColor(Color.parseColor("#ffffff"))
            }
            MODIFY -> {
                view.findViewById<CheckBox>(R.id.cb_img).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.btn_send).setTextColor(
                    Color.parseColor("#ffffff")
                )
                view.findViewById<AppCompatEditText>(R.id.edit_content).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(2000)
                )
                view.findViewById<AppCompatTextView>(R.id.btn_send).text = "修改"
            }
            LIVE_EDIT -> {
                view.findViewById<CheckBox>(R.id.cb_img).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.btn_send).text = "保存"
                view.findViewById<AppCompatEditText>(R.id.edit_content).hint = "请输入你的笔记内容..."
                view.findViewById<AppCompatEditText>(R.id.edit_content).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(2000)
                )
                view.findViewById<AppCompatTextView>(R.id.btn_send).setTextColor(Color.parseColor("#ffffff"))
            }

        }
        // A click fires after the box has toggled, so the callback receives the new checked state.
        view.findViewById<CheckBox>(R.id.cb_img).isChecked = isImg
        view.findViewById<CheckBox>(R.id.cb_img).setOnClickListener {
            mOnScreenshot?.invoke(view.findViewById<CheckBox>(R.id.cb_img).isChecked)
        }
        // Dismisses without calling any callback. Clicks that child views handle themselves do not
        // reach this listener.
        view.setOnClickListener {
            dismiss()
        }
        // The text is read before `clear()`. Clearing it runs the watcher again, which resets the
        // counter and the button state before the dialog is dismissed.
        view.findViewById<AppCompatTextView>(R.id.btn_send).setOnClickListener {
            mOnDefineClick?.invoke(view.findViewById<AppCompatEditText>(R.id.edit_content).text.toString())
            view.findViewById<AppCompatEditText>(R.id.edit_content).text?.clear()
            dismiss()
        }

        // Hiding the keyboard hands the current text back and closes the dialog
        KeyboardStateObserver.observe(view.context as Activity, object : KeyboardStateListener {
            override fun keyBoardShow(height: Int) {
            }

            override fun keyBoardHide(height: Int) {
                mInputTextClick?.invoke(view.findViewById<AppCompatEditText>(R.id.edit_content).text.toString())
                dismiss()
            }
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        val lp = dialog?.window?.attributes
        // Matches the screen width, and the height follows the content.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        dialog?.window?.attributes = lp
    }

    companion object {
        /**
         * Compared in `onCreateView`'s `when` to choose the layout variant.
         */
        const val EDIT = "edit"
        const val QUIZ = "quiz"
        const val MODIFY = "modify"
        const val LIVE_EDIT = "live_edit"


        /**
         * `isImg` defaults to true. Setting `isCancelable` to false stops back presses and outside
         * touches from cancelling the dialog, so it closes only through the `dismiss()` calls in
         * this class.
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            text: String,
            type: String,
            isImg: Boolean = true
        ): EditDialog {
            val dialog = EditDialog()
            dialog.text = text
            dialog.type = type
            dialog.isImg = isImg
            dialog.show(fragmentManager, "")
            dialog.isCancelable = false
            return dialog
        }
    }
}
