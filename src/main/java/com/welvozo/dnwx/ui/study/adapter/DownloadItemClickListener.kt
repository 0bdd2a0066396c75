/*
 * Handles a tap on a PopDownloadAdapter row: in modes -1 and -2 it toggles the row's checkbox and
 * stores the result as the adapter's single selection, and in any other mode it only shows the
 * downloaded message.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.view.View
import android.widget.CheckBox
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R

internal class DownloadItemClickListener(private val itemView: View,private val adapter: PopDownloadAdapter,
                                         private val name: String, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.getMode()==-1||adapter.getMode()==-2){
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
                !itemView.findViewById<CheckBox>(R.id.checkBox).isChecked
            // Unchecking stores -1 (no selection); the full refresh then re-binds every checkbox
            // from selectedPosition, so any other checked row is cleared.
            adapter.selectedPosition =
                if (itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) position else -1
            adapter.notifyDataSetChanged()
        }else{
            ToastUtils.show(itemView.context.resources.getString(R.string.downloaded))//已存在
        }
    }

}
