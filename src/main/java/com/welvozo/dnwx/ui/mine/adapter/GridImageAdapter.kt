/*
 * Backs an image grid in which data holds the chosen LocalMedia and the one extra tile, when
 * present, sits at index data.size; onBindViewHolder tells the tile from images by position alone.
 * Clicks go to two optional callbacks set by the host. setList and addData change data without
 * notifying the adapter, so callers refresh the view themselves afterwards.
 */
package com.welvozo.dnwx.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.utils.ImageLoader
import com.luck.picture.lib.entity.LocalMedia
import com.welvozo.dnwx.R

/**
 * Picked images in a grid, followed by an add tile while fewer than maxSelect are chosen.
 */
class GridImageAdapter(val context: Context?, private val maxSelect: Int = 3) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val data: MutableList<LocalMedia> = ArrayList()
    private var onItemClick: ((Int) -> Unit)? = null
    private var onAddPicClick: (() -> Unit)? = null

    fun setList(list: List<LocalMedia>) {
        // Copying first lets list be data itself: without it, clear() would empty the source
        // before addAll read it.
        val copy = ArrayList(list)
        data.clear()
        data.addAll(copy)
    }

    fun addData(list: List<LocalMedia>) {
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnAddPicClickListener(listener: () -> Unit) {
        onAddPicClick = listener
    }

    /**
     * With maxSelect 3, two images give 3 items, the last being the add tile; three images give 3
     * items and no tile.
     */
    override fun getItemCount() = if (data.size < maxSelect) data.size + 1 else data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val img = holder.itemView.findViewById<AppCompatImageView>(R.id.grid_img)
        // When data is full, no position equals data.size, so every cell shows an image.
        if (position == data.size) {
            img.setImageResource(R.drawable.ic_grid_add_image)
            // The listener is reset on each bind because a recycled holder may previously have
            // been an image cell.
            holder.itemView.setOnClickListener { onAddPicClick?.invoke() }
        } else {
            val media = data[position]
            // The compressed file is preferred whenever compressPath is non-null, otherwise the
            // original path loads.
            ImageLoader.loadRoundedImage(context, media.compressPath ?: media.path, img)
            // layoutPosition is read at click time, so the index reported follows the holder's
            // current place rather than the position it was bound at.
            holder.itemView.setOnClickListener { onItemClick?.invoke(holder.layoutPosition) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
