/*
 * Shows AuthorList entries as rows of item_concern_user, colours the search keyword in each
 * nickname, and hides the follow button on the row whose author id equals the stored user_id. Taps
 * on the row and on the follow button go to onItemClick, which receives 0 or 1, the row's current
 * position and the author. The adapter never changes the data itself. A notifyItemChanged carrying
 * payloadType makes the payload overload rewrite only the counter line and the button, leaving the
 * avatar and nickname as they are.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.Preference
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AuthorList
import com.app.utils.ImageLoader

import java.util.regex.Pattern

class ConcernUserAdapter(val context: Context?,
                        val data: List<AuthorList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
     /**
      * Set by the owner; while it is null, taps do nothing.
      */
     var onItemClick: ((type: Int,position: Int,author:AuthorList) -> Unit)? = null
    /**
     * Compared with author.id to find the current user's own row.
     */
    private val userId:String by Preference("user_id","")
    private var keyword: String = ""

    /**
     * Only stores the text; rows already on screen keep their old highlighting until they are
     * bound again.
     */
    fun setKeyword(text: String) {
        keyword = text
    }

    // colours every match of the pattern in the text with the theme colour
    private fun highlightMatches(text: String, pattern: String): SpannableString {
        val spannableString = SpannableString(text)
        // The keyword is matched literally, not as a regular expression. Each match the
        // matcher finds gets its own colour span.
        val matcher = Pattern.compile(Pattern.quote(pattern)).matcher(spannableString)
        // Matching is case-sensitive: keyword ab in nickname abcab colours [0,2) and [3,5), while
        // AB colours nothing.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(BaseApplication.context,
                    R.color.color_theme)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    override fun getItemCount(): Int {
        return data.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    // payload that refreshes only the counters and the follow button
    public val payloadType = 0X66

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only payloads[0] is checked, and any value other than payloadType leaves the row as it
        // was.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position)
        }else{
            val author = data[position]
            when(payloads[0]){
                payloadType->{
                    holder.itemView.apply {

                        // Visibility and listeners are not touched, so the button on the user's
                        // own row stays hidden.
                        this.findViewById<TextView>(R.id.tv_desc).text = "${author.post_count} 文章 | ${author.comment_count} 回复 | ${author.attention_count} 粉丝"
                        this.findViewById<TextView>(R.id.btn_concern).text = if(author.is_attention) "已关注" else "+关注"
                        this.findViewById<TextView>(R.id.btn_concern).isSelected = author.is_attention

                    }

                }
            }
        }


    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val author = data[position]
        holder.itemView.apply {
            val headPhoto = author.head_photo
            val imageView: AppCompatImageView = findViewById(R.id.user_img)
            ImageLoader.loadHeadImage(context,headPhoto,imageView)

            val userName:TextView = findViewById(R.id.user_name)
            userName.text = highlightMatches(author.nickname,keyword)
            this.findViewById<TextView>(R.id.tv_desc).text = "${author.post_count} 文章 | ${author.comment_count} 回复 | ${author.attention_count} 粉丝"

            // Visibility is set in both branches because rows are recycled; otherwise a button
            // hidden for the own row would stay hidden when that view shows another author.
            if (author.id == userId){
                this.findViewById<TextView>(R.id.btn_concern).visibility = View.GONE
            }else {
                this.findViewById<TextView>(R.id.btn_concern).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.btn_concern).isSelected = author.is_attention
                this.findViewById<TextView>(R.id.btn_concern).text = if (author.is_attention) "已关注" else "+关注"
                findViewById<AppCompatTextView>(R.id.btn_concern).setOnClickListener {
                    // layoutPosition is read at tap time, while author is the entry captured when
                    // the row was bound.
                    onItemClick?.invoke(
                        1,
                        holder.layoutPosition, author
                    )

                }
            }

            this.setOnClickListener {
                onItemClick?.invoke(
                    0,
                    holder.layoutPosition, author
                )

            }

        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_concern_user, parent, false)
        return ViewHolder(view)
    }


}
