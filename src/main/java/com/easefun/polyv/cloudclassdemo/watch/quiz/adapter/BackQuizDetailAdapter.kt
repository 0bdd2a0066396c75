/*
 * Binds each answer in a question's detail to a row with a round avatar, name, time and text, one
 * row per QuizAnswerList entry in data.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.bean.QuizAnswerList
import com.easefun.polyv.commonui.utils.imageloader.glide.progress.GlideProgressManager
import kotlinx.android.synthetic.main.item_quiz_detail.view.*

class BackQuizDetailAdapter(
    val context: Context?,
    val data: MutableList<QuizAnswerList>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val list = data[position]
        with(holder.itemView) {
            // The avatar URL gets the image view's current width as a width parameter, so a width
            // of 120 gives "...?width=120"; before layout the width is 0. A failed load shows
            // ic_head_error.
            GlideProgressManager.with(context).asBitmap()
                .load(list.headphoto + "?width=" + user_img.width)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error).into(user_img)
            tv_name.text = list.nickname
            tv_time.text = list.time
            tv_content.text = list.content
        }
    }

    // Every row uses the same layout, so viewType is ignored.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_quiz_detail, parent ,false)
        return ViewHolder(view)
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
