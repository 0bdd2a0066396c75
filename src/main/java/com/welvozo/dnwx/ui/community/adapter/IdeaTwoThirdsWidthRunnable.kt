/*
 * Posted after layout, it sets the idea image grid's width to two thirds of the content view's
 * width, dividing first, so 1000px gives 333 × 2 = 666px.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.view.FolderTextView

class IdeaTwoThirdsWidthRunnable(val view: View) : Runnable {
    override fun run() {
        view.findViewById<RecyclerView>(R.id.rl_idea_img).layoutParams.apply {
            width = (view.findViewById<FolderTextView>(R.id.tv_idea_content).width / 3) * 2
            view.findViewById<RecyclerView>(R.id.rl_idea_img).layoutParams = this
        }
    }
}
