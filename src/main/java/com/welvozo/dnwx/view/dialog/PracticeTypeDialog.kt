/*
 * Shows a dialog that lists practice types from a serializable list and reports the chosen
 * category values through callback. The companion show() commits the fragment and then attaches
 * the list as arguments. onCreate reads that list into types, onCreateView builds the adapter and
 * buttons over it, and onStart sizes the window. An "all" checkbox and the adapter's own selection
 * switch each other off. Confirm sends either every value in types or only the selected ones.
 */
package com.welvozo.dnwx.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PracticeTypeBean
import com.welvozo.dnwx.ui.practice.adapter.PracticeTypeAdapter
import com.app.utils.DensityUtils as ConverterHolder

class PracticeTypeDialog : DialogFragment() {

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            bean: ArrayList<PracticeTypeBean>
        ): PracticeTypeDialog {
            // show() only commits a fragment transaction, so the arguments set below are already
            // in place when onCreate runs later.
            val dialog = PracticeTypeDialog()
            dialog.show(fragmentManager, "")

            val bundle = Bundle()
            bundle.putSerializable("DATA", bean)

            dialog.arguments = bundle
            dialog.isCancelable = true
            return dialog
        }
    }

    private var types = arrayListOf<PracticeTypeBean>()
    var callback: ((List<String>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the DATA list the dialog dismisses itself, and types stays empty.
        arguments?.getSerializable("DATA")?.let {
            types = it as ArrayList<PracticeTypeBean>
        } ?: run {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        //获取dialog根部局
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_practice_type, container, false)
        //获取控件
        val mAdapter = PracticeTypeAdapter(view.context, types)
        view.findViewById<RecyclerView>(R.id.rl_content).layoutManager =
            LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.rl_content).adapter = mAdapter
        // Checking all clears any per-item selection, while unchecking it changes nothing else.
        view.findViewById<CheckBox>(R.id.all_cb).setOnClickListener {
            if (view.findViewById<CheckBox>(R.id.all_cb).isChecked) {
                mAdapter.clearSelection()
            }
        }
        // Any item selection unchecks all, so the two modes are never on together.
        mAdapter.onSelectChangedListener = {
            view.findViewById<CheckBox>(R.id.all_cb).isChecked = false
        }
        view.findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.btn_define).setOnClickListener {

            // With all checked, every category_value in types is sent in list order, even if no
            // item was tapped: three types give three values.
            if (view.findViewById<CheckBox>(R.id.all_cb).isChecked) {
                val list = ArrayList<String>()
                types.forEach { list.add(it.category_value) }
                callback?.invoke(list)
                dismiss()
            } else {
                // With nothing selected, a toast is shown and the dialog stays open. A null
                // callback still lets the dialog dismiss.
                if (mAdapter.getSelectedValues().isNotEmpty()) {
                    callback?.invoke(mAdapter.getSelectedValues())
                    dismiss()
                } else {
                    ToastUtils.showToast("请选择题型")
                }
            }

        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog?.window
        val params = window?.attributes
        // The width is fixed by ConverterHolder.dp2px(300F), the height wraps the content, and the
        // background behind the dialog dims at 0.3.
        val screenWidth = ConverterHolder.dp2px(300F)
        val screenHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.width = screenWidth
        params?.height = screenHeight
        params?.dimAmount = 0.3f
        window?.attributes = params
    }

    /**
     * This only delegates to super, because the views are held in locals and listeners rather than
     * in fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
