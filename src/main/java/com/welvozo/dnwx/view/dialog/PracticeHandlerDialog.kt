/*
 * Asks the user to choose between two labelled actions and reports the choice as a Boolean through
 * the callback set with setCallback. create packs the message and both button labels into the
 * arguments Bundle, and onCreate copies them into lateinit fields that onCreateView then puts on
 * the views. The dialog cannot be cancelled, so the only way out is one of the two buttons, and
 * each one invokes the callback and then dismisses. show is overridden so that adding the fragment
 * commits even after the host's state has been saved.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.DensityUtils
import com.welvozo.dnwx.R

class PracticeHandlerDialog : DialogFragment() {
    companion object Factory {
        /**
         * The default labels read "continue answering" for the right button and "confirm
         * submission" for the left one.
         */
        fun create(fragmentManager: FragmentManager, content:String?, rightText:String="继续答题", leftText:String="确定交卷"): PracticeHandlerDialog {
            val dialog = PracticeHandlerDialog()
            val args = Bundle()
            // Keeping the values in arguments rather than in fields lets them come back when the
            // framework recreates the fragment.
            args.putString("CONTENT", content)
            args.putString("RIGHT_TEXT", rightText)
            args.putString("LEFT_TEXT", leftText)
            dialog.setArguments(args)
            dialog.show(fragmentManager, "")
            // With isCancelable false, neither the back key nor a tap outside closes the dialog.
            dialog.isCancelable=false
            return dialog
        }

    }

    private var callback: ((pair:Boolean) -> Unit)? = null


    private lateinit var mContent: String
    private lateinit var mRightText: String
    private lateinit var mLeftText: String


    fun setCallback(callback: ((pair:Boolean) -> Unit)?) {
        this.callback = callback;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each field is assigned only when its string is non-null, so create needs a non-null
        // content; otherwise mContent is never set and reading it in onCreateView throws.
        arguments?.let {
            it.getString("CONTENT")?.let {
                mContent = it
            }
            it.getString("RIGHT_TEXT")?.let {
                mRightText = it
            }
            it.getString("LEFT_TEXT")?.let {
                mLeftText = it
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val container = LayoutInflater.from(activity).inflate(R.layout.dialog_practice_handle, container, false)
        container.findViewById<AppCompatTextView>(R.id.tv_content).setText(mContent);
        container.findViewById<Button>(R.id.btn_cancel).setText(mRightText);
        // btn_cancel, labelled with rightText, reports true, and btn_define, labelled with
        // leftText, reports false. The callback is optional, and dismiss runs either way.
        container.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            callback?.invoke(true)
            dismiss()
        }
        container.findViewById<Button>(R.id.btn_define).setText(mLeftText);
        container.findViewById<Button>(R.id.btn_define).setOnClickListener {
            callback?.invoke(false)
            dismiss()
        }
        return container
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val params = window?.attributes;
        // Width comes from DensityUtils.dp(300F) and height wraps the content, so the dialog keeps
        // a fixed width whatever its text.
        params?.width = DensityUtils.dp(300F);
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.dimAmount = 0.3f
        window?.attributes = params;
    }

    fun getCallback(): ((pair:Boolean) -> Unit)? {
        return callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun show(manager: FragmentManager, tag: String?) {

        // Set DialogFragment's private show state so the transaction below can be committed allowing state loss
        try {
            // The two fields are looked up on the direct superclass, DialogFragment, by their
            // private names. If a field is missing, the exception is printed and the transaction
            // below still runs.
            val dismissed = this.javaClass.superclass!!.getDeclaredField("mDismissed")
            val shownByMe = this.javaClass.superclass!!.getDeclaredField("mShownByMe")
            dismissed.setAccessible(true)
            shownByMe.setAccessible(true)
            dismissed.setBoolean(this, false)
            shownByMe.setBoolean(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Unlike commit, this does not throw when the FragmentManager has already saved its state.
        ft.commitAllowingStateLoss()
    }
}
