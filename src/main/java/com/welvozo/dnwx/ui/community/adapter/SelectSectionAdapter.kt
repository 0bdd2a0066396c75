/*
 * Shows community sections as a list: each row loads the section image with 8 rounded corners and
 * shows the section name. Tapping a row opens SectionActivity with that section's plate_id. Rows
 * are created with SectionAdapter.ViewHolder, and binding works only through holder.itemView.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CommunityPlateBean
import com.welvozo.dnwx.ui.community.activity.SectionActivity
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.CornersImageView

class SelectSectionAdapter(val context: Context?, val data: MutableList<CommunityPlateBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_post_section, parent, false)
        return SectionAdapter.ViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = data[position]
        holder.itemView.run {
            ImageLoader.loadRoundedImage(context, itemData.img, findViewById<CornersImageView>(R.id.section_img), 8)
            findViewById<AppCompatTextView>(R.id.tv_section_name).text = itemData.name
            // The shared row layout has an add button. It is hidden here, so the whole-row click
            // is the only action a row offers.
            findViewById<AppCompatTextView>(R.id.btn_add).visibility = View.GONE

            // Each bind attaches a new listener, which replaces the one left on a recycled row, so
            // the captured itemData always matches the bound position.
            setOnClickListener(SectionItemClickListener(this, itemData))
        }
    }

    private class SectionItemClickListener(private val itemView: View, private val itemData: CommunityPlateBean) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Uses the row view's context rather than the adapter's nullable context, so launching
            // does not depend on how the adapter was built.
            SectionActivity.launch(itemView.context, itemData.plate_id)
        }
    }
}
