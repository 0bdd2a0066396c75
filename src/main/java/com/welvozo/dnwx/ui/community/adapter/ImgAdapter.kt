/*
 * Shows a list of image strings, each loaded as a rounded image. When the list holds exactly one
 * image, every row uses the item_invitation_img2 layout and OneImgViewHolder. Otherwise rows use
 * item_invitation_img and ViewHolder. Tapping any image passes the whole list and the tapped index
 * to ImagePreviewer.show.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.ImageLoader
import com.welletec.baselibs.utils.ImagePreviewer
import com.welvozo.dnwx.R

/**
 * 功能描述：图片适配器
 **/
class ImgAdapter(val context: Context?,  val data: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 comes only from getItemViewType when data has one element.
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_img2, parent, false)
            OneImgViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_img, parent, false)
            ViewHolder(view)
        }
    }


    override fun getItemCount() = data.size

    /**
     * 获取Item类型，如果是传过来数组是多图，就返回1，如果是一个图，就返回0
     */
    override fun getItemViewType(position: Int): Int {
        // The type depends on the list size, not on the position. A size of 1 gives 0, and a size
        // of 3 gives 1 for all three rows.
        return if (data.size == 1){
            0
        } else {
            1
        }
    }
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val itemData = data[position]
        // The holder class decides which image view id to look up, because each layout has its own
        // id.
        if (holder is OneImgViewHolder){
            ImageLoader.loadRoundedImage(holder.itemView.context, itemData,holder.itemView.findViewById(R.id.view_img2))
        } else if (holder is ViewHolder){
            ImageLoader.loadRoundedImage(holder.itemView.context, itemData,holder.itemView.findViewById(R.id.view_img))
        }
        holder.itemView.setOnClickListener {
            // The position is the one captured at bind time, so it is the index into data for this
            // image.
            ImagePreviewer.show(holder.itemView.context,position,data,true)
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 类型0（单图）的ViewHolder，与类型1无差异
    class OneImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
