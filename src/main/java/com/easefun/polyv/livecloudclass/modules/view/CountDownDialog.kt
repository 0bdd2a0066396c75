/*
 * Shows a fixed-width modal dialog whose text counts down once per second and then closes itself,
 * or closes at once when its close button is tapped. A `Timer` ticks on a background thread and
 * posts each step to the dialog's view, so the text is changed on the UI thread. Both ways of
 * closing call the listener's `close`, cancel the timer and dismiss. `showDialog` creates and
 * shows the dialog, and the listener can be set afterwards because it is only read when the dialog
 * closes. `onDestroyView` cancels any timer still running.
 */
package com.easefun.polyv.livecloudclass.modules.view

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.easefun.polyv.livecloudclass.R
import java.util.Timer
import java.util.TimerTask

class CountDownDialog : DialogFragment() {
    /**
     * Uses the system display density and adds 0.5 before truncating, so the result is rounded:
     * 300dp at density 1.5 gives 450.5, which becomes 450.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private var mDefineListener: DefineListener? = null

    /**
     * Kept so that `onDestroyView` can cancel a countdown that is still running.
     */
    private var mTimer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_count_down, container, false)

        // Counts down from 10 seconds, then closes the dialog automatically
        var recLen = 10
        val timer = Timer()
        mTimer = timer
        // The first tick comes after 1000 ms and later ticks follow every 1000 ms. `run` executes
        // on the timer's thread.
        timer.schedule(object : TimerTask() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                view.post {
                    // `recLen` is only changed inside posted UI-thread blocks, so the shown values
                    // go 9, 8, … 0 over ten ticks.
                    recLen--
                    view.findViewById<TextView>(R.id.tv_time).text = recLen.toString()
                    if (recLen == 0) {
                        mDefineListener?.close()
                        timer.cancel()
                        dismiss()
                    }
                }
            }
        }, 1000, 1000)


        view.findViewById<Button>(R.id.btn_close).setOnClickListener {
            mDefineListener?.close()
            timer.cancel()
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val lp = dialog?.window?.attributes
        lp?.width = dp2px(300f)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.3f
        dialog?.window?.attributes = lp
    }

    /**
     * Cancelling here stops ticks from posting updates to a view that is being torn down.
     */
    override fun onDestroyView() {
        mTimer?.cancel()
        mTimer = null
        super.onDestroyView()
    }


    fun setDefineListener(listener: DefineListener) {
        mDefineListener = listener
    }

    companion object {
        fun showDialog(fragmentManager: FragmentManager): CountDownDialog {
            val dialog = CountDownDialog()
            dialog.show(fragmentManager, "")
            dialog.isCancelable = false
            return dialog
        }
    }

    interface DefineListener {
        fun close()
    }
}
