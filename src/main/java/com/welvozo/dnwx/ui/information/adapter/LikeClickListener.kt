/*
 * Forwards a like-count tap to the adapter's likeListener with the like view's current selected
 * state, the row position given at bind time and the article id.
 */
package com.welvozo.dnwx.ui.information.adapter

import android.view.View
import com.welvozo.dnwx.bean.InformationArticle
import kotlinx.android.synthetic.main.item_information.view.*

class LikeClickListener(
    private val itemView: View,
    private val adapter: InformationAdapter,
    private val article: InformationArticle,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.likeListener?.let {
            it.invoke(itemView.information_like_count.isSelected, position, article.article_id)
        }
    }

}
