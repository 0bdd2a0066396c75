/*
 * Click listener for an idea row's section label that opens SectionActivity for item.plate_id,
 * taking the context from the row view.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.bean.InvitationList
import com.welvozo.dnwx.ui.community.activity.SectionActivity

class IdeaSectionClickListener(
    val view: View,
    val adapter: InvitationAdapter,
    val holder: RecyclerView.ViewHolder,
    val item: InvitationList,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SectionActivity.launch(view.context, item.plate_id)
    }
}
