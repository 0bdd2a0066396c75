/*
 * Lists search results with the current search text highlighted in each title, and marks the
 * results the user has opened. onBindViewHolder colours the title by the item's is_show flag and
 * shows tv_isShow for opened items. A tap sets that flag, rebinds the row and opens the article's
 * detail screen. Call setSearchText before rows bind, or they will not be highlighted.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welletec.baselibs.BaseApplication
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SearchList
import com.welvozo.dnwx.ui.information.activity.InformationDetailActivity
import kotlinx.android.synthetic.main.item_search.view.*
import java.util.regex.Pattern

class SearchAdapter(val context: Context?,val data: List<SearchList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }
    private var searchText=""

    /**
     * This only stores the keyword, so rows already on screen keep their old highlighting until
     * they are bound again.
     */
    fun setSearchText(text:String){
        this.searchText=text
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val searchList = data[position]
        holder.itemView.apply {
            tv_title.setTextColor(
                if (searchList.is_show) {
                    ContextCompat.getColor(holder.itemView.context, R.color.colorThirdText)
                } else ContextCompat.getColor(holder.itemView.context, R.color.colorPrimaryText)
            )
            // The "*\t\t" prefix is part of the searched text, so a keyword such as "*" also
            // colours the prefix.
            tv_title.text=highlightKeyword("*\t\t"+searchList.name,searchText)
            tv_click_count.text=searchList.click_count
            tv_time.text=searchList.channel+searchList.show_time
            tv_isShow.visibility=if(searchList.is_show){
                View.VISIBLE
            }else View.INVISIBLE
        }
        holder.itemView.setOnClickListener {
            // The flag is set on the shared list item, so the opened state survives later rebinds;
            // notifyItemChanged then redraws this row.
            searchList.is_show=true
            notifyItemChanged(position)
            InformationDetailActivity.start(context,searchList.article_id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /*
    * 搜索关键字高亮
    * */
    private fun highlightKeyword(text: String, keyword: String): SpannableString {
        val spannableString = SpannableString(text)
        /**
         * Pattern.quote makes regex characters in the keyword match literally, so "c++" matches
         * only that exact text.
         */
        val pattern = Pattern.compile(Pattern.quote(keyword))
        val matcher = pattern.matcher(spannableString)

        /**
         * Each non-overlapping match gets its own span: with "kotlin", the text "*\t\tkotlin tips"
         * is coloured from index 3 to 9.
         */
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_theme)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannableString
    }
}
