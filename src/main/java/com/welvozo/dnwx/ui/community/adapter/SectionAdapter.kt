/*
 * Lists post sections as rows, each with a rounded image, a name and an add button. The row whose
 * id equals selectedId is marked as chosen. A tap on any row passes its SectionBean to
 * onItemClick, which the host sets. selectedId is a val, so this adapter never changes by itself
 * which row is marked.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.ImageLoader
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.view.CornersImageView

class SectionAdapter(
    val context: Context?,
    val data: List<SectionBean>,
    val selectedId:String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = data.size
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_post_section, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = data[position]
        holder.itemView.apply {
            ImageLoader.loadRoundedImage(
                context,
                content.img,
                findViewById<CornersImageView>(R.id.section_img),
                10
            )

            findViewById<AppCompatTextView>(R.id.tv_section_name).text = content.name

           // Both branches set the selected state and the text, so a recycled row never keeps an
           // earlier row's marking. A null selectedId matches only a section whose id is also
           // null.
           if(selectedId==content.id){
               findViewById<AppCompatTextView>(R.id.btn_add).apply {
                   isSelected=true
                   text="已选择"
               }
           }else{
               findViewById<AppCompatTextView>(R.id.btn_add).apply {
                   isSelected=false
                   text="+添加"
               }
           }

            setOnClickListener {
                onItemClick?.invoke(content)
            }
        }
    }

    /**
     * 点击回调
     */
    var onItemClick: ((SectionBean) -> Unit)? = null
}
