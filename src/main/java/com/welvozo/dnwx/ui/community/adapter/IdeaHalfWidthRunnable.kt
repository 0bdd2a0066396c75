/*
 * Posted to the content text view after layout, it sets the idea image grid's width to half that
 * view's width, e.g. 900px gives 450px.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.FolderTextView

class IdeaHalfWidthRunnable(val view: View) : Runnable {
    override fun run() {
        view.findViewById<RecyclerView>(R.id.rl_idea_img).layoutParams.apply {
            width = view.findViewById<FolderTextView>(R.id.tv_idea_content).width / 2
            view.findViewById<RecyclerView>(R.id.rl_idea_img).layoutParams = this
        }
    }
}
