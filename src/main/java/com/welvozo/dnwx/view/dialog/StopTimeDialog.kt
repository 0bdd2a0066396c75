/*
 * Shows a non-cancelable summary of a stopped session, with an elapsed time, a count, a total and
 * a continue button. show packs the three values into the arguments bundle under Time, Num and
 * TotalNum, onCreate copies them into fields, onCreateView writes them into the layout, and
 * onStart sizes the window. The continue button runs callback, if one was set on the returned
 * fragment, and then dismisses.
 */
package com.welvozo.dnwx.view.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.app.utils.TimeUtils
import com.welvozo.dnwx.R

class StopTimeDialog : DialogFragment() {
    private var totalNum=""
    private var time: Int=0
    private var num: String=""
    var callback: (() -> Unit)? = null
    companion object {
        fun show(
            fm: FragmentManager,
            time:Int,
            num:String,
            totalNum:String,
        ): StopTimeDialog {
            val args = Bundle()
            args.putInt("Time",time)
            args.putString("Num",num)
            args.putString("TotalNum",totalNum)
            val fragment = StopTimeDialog()
            fragment.arguments = args
            fragment.show(fm, "")
            fragment.isCancelable=false
            return fragment
        }
    }


    /**
     * Values are read from arguments rather than from the show parameters, so they survive the
     * fragment being recreated; a missing Time leaves 0, and missing strings stay empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            time = it.getInt("Time", 0)
        }
        arguments?.getString("Num")?.let { num = it }
        arguments?.getString("TotalNum")?.let { totalNum= it }
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_stop_time, container, false)
        // The label text and a tab come before the value that TimeUtils formats from the stored
        // time.
        root.findViewById<AppCompatTextView>(R.id.tv_time).text="用时\t${TimeUtils.formatMinSecColon(time)}"
        root.findViewById<AppCompatTextView>(R.id.tv_num).text=num
        root.findViewById<AppCompatTextView>(R.id.tv_total_num).text=totalNum
        root.findViewById<AppCompatTextView>(R.id.btn_continue).setOnClickListener {
            // callback runs before dismiss, so the caller can react while the fragment is still
            // attached; with no callback set, the button only closes the dialog.
            callback?.invoke()
            dismiss()
        }
        return root

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val attributes = window.attributes
            attributes.width = dp2px(300F)
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.3f
            window.attributes = attributes
        }
    }

    /**
     * @param dpValue dp值
     * @return 像素值
     */
    private fun dp2px(dpValue: Float): Int {
        // The rounding matches a plain dp conversion: 300dp at density 3.0 gives 900.5, which
        // truncates to 900 pixels.
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


}
