/*
 * Shows notes as RecyclerView rows, each bound to its content text, its time and a coloured
 * stripe. Tapping a row's delete button records that row's position and passes the note's note_id
 * to deleteListener. The caller then calls removeSelectedItem to drop that row. Tapping anywhere
 * else on the row passes the whole bean to itemClickListener. The adapter keeps a reference to the
 * list it was given, so a removal changes the caller's list too.
 */
package com.easefun.polyv.cloudclassdemo.watch.note.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.MyNoteBean

class NoteAdapter(val context: Context?, val data: ArrayList<MyNoteBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Row index of the last delete-button tap. It stays 0 until a tap happens, and
   * removeSelectedItem removes whichever row it names.
   */
  private var selectedPosition = 0
  var deleteListener: ((String) -> Unit)? = null
  var itemClickListener: ((MyNoteBean) -> Unit)? = null
  override fun getItemCount(): Int = data.size

  /**
   * Call this only after a deleteListener callback. It removes the recorded row, and on an empty
   * list removeAt throws IndexOutOfBoundsException.
   */
  fun removeSelectedItem() {
    data.removeAt(selectedPosition)
    notifyItemRemoved(selectedPosition)
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val bean = data[position]
    holder.itemView.run {
      val view = findViewById<View>(R.id.view)
      // Colour stripe cycles red, blue, yellow by position
      view.background = when {
        position == 0 -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_red)
        position == 1 -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_blue)
        position == 2 -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_yellow)
        // From position 3 on, the remainder picks the colour. For position 4, 4 % 3 = 1 fails this
        // test, then (4 - 1) % 3 == 0 selects blue. Position 5 falls through to yellow.
        position % 3 == 0 -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_red)
        (position - 1) % 3 == 0 -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_blue)
        else -> ContextCompat.getDrawable(context, R.drawable.shape_zb_note_view_yellow)
      }
      (findViewById<AppCompatTextView>(R.id.tv_content)).text = bean.note_content
      (findViewById<AppCompatTextView>(R.id.tv_time)).text = bean.notice_time
      (findViewById<AppCompatImageButton>(R.id.btn_delete)).setOnClickListener {
        // The position captured here is the one from bind time, so the later removal targets this
        // row.
        selectedPosition = position
        deleteListener?.invoke(bean.note_id)
      }
    }

    holder.itemView.setOnClickListener {
      itemClickListener?.invoke(bean)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return ViewHolder(
      LayoutInflater.from(context).inflate(R.layout.item_zb_note, parent, false)
    )
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
