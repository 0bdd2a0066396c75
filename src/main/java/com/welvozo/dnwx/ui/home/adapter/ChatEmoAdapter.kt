/*
 * Shows every emoji known to EmojiResolver as a tappable item and reports the tapped key through
 * onItemClickListener. The keys are copied once, at construction, so their order and count stay
 * fixed for the adapter's lifetime. Each bind resolves a key to a drawable resource and wires the
 * click to send that same key.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.app.utils.EmojiResolver

class ChatEmoAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order follows the iteration order of emojiMap's key set.
     */
    private var emoLists = ArrayList(EmojiResolver.getInstance().emojiMap.keys)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val drawable = ContextCompat.getDrawable(holder.itemView.context, EmojiResolver.getInstance().getEmojiResId(emoLists[position]))
        holder.itemView.findViewById<ImageView>(R.id.img_emo).setImageDrawable(drawable)

        holder.itemView.setOnClickListener {
            // The listener is read when the click happens, so it can be assigned after binding;
            // while it is null, taps do nothing.
            onItemClickListener?.invoke(emoLists[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_chat_emo, parent, false)
        );
    }

    override fun getItemCount(): Int {
        return emoLists.size
    }

    var onItemClickListener: ((String) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
