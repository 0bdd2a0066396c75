/*
 * Binds a list of MyNoteBean entries into note rows for a RecyclerView and passes clicks back to
 * the owner through three optional callbacks. Each row gets a colour strip chosen by position, the
 * note text and time, and, when an image is present, a rounded thumbnail that opens a preview plus
 * an optional play button. Deleting happens in two steps: the delete button remembers the row and
 * reports its note id, and removeData later drops that remembered row.
 */
package com.easefun.polyv.livecloudclass.modules.note.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welletec.baselibs.utils.ImagePreviewer
import com.easefun.polyv.livecloudclass.R
import com.easefun.polyv.livecloudclass.modules.bean.MyNoteBean

class NoteAdapter(val context: Context?, val data: ArrayList<MyNoteBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The callbacks are optional; when one is null, the matching click does nothing.
     */
    var onItemClick:((bean:MyNoteBean) -> Unit)? = null
    var onPlayClick:((bean:MyNoteBean) -> Unit)? = null
    var onDeleteNote:((noteId:String) -> Unit)? = null
    /**
     * Holds the row index captured by the last delete click, which removeData then uses; it starts
     * at 0.
     */
    private var mSelect:Int = 0
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_zb_note, parent, false))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val itemView = holder.itemView
        val view = itemView.findViewById<View>(R.id.view)
        // The colour strip cycles red, blue, yellow by position. For position 4: 4 % 3 = 1, then
        // (4 - 1) % 3 = 0, so the strip is blue. Position 5 falls through to yellow.
        when {
            position == 0 -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_red)
            }
            position == 1 -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_blue)
            }
            position == 2 -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_yellow)
            }
            position % 3 == 0 -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_red)
            }
            (position - 1) % 3 == 0 -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_blue)
            }
            else -> {
                view?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_zb_note_view_yellow)
            }
        }

        itemView.findViewById<TextView>(R.id.tv_content)?.text = bean.note_content
        itemView.findViewById<TextView>(R.id.tv_time)?.text = bean.notice_time
        itemView.findViewById<AppCompatImageButton>(R.id.btn_delete).setOnClickListener {
            // layoutPosition is read when the click happens, so it gives the row's current place
            // even after earlier removals have shifted it.
            mSelect = holder.layoutPosition
            onDeleteNote?.invoke(bean.note_id)
        }
        if (bean.note_img.isNullOrEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.img_ly)?.visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.img_ly)?.visibility = View.VISIBLE
            // A null duration counts as -1, so the play button shows only for a note that has an
            // image and a positive duration.
            if (bean.duration?:-1 > 0) {
                itemView.findViewById<TextView>(R.id.btn_play)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btn_play)?.setOnClickListener {
                    onPlayClick?.invoke(bean)
                }
            } else {
                itemView.findViewById<TextView>(R.id.btn_play)?.visibility = View.GONE
            }
            Glide.with(itemView.context)
                    .asBitmap()
                    .load(bean.note_img)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(5)))
                    .error(R.drawable.ic_load_error)
                    .placeholder(R.drawable.ic_loading)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.play_img))
            // The preview gets a one-item list, so index 0 is always this note's image.
            itemView.findViewById<AppCompatImageView>(R.id.play_img).setOnClickListener {
                ImagePreviewer.preview(context  = itemView.context,
                        index = 0,
                        images = arrayListOf(bean.note_img))
            }
        }
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(bean)
        }
    }

    /**
     * Removes the row that the last delete click recorded and animates its removal. mSelect must
     * still point to an existing item, otherwise removeAt throws.
     */
    fun removeData() {
        data.removeAt(mSelect)
        notifyItemRemoved(mSelect)
    }
}
