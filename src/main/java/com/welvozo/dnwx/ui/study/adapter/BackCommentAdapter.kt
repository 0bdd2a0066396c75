/*
 * Binds replay comments to rows showing a round-cropped avatar, name, time, text and a read-only
 * star rating. Rows for comments written by the signed-in user also show a delete button. Tapping
 * it records the row index and passes the comment id to deleteListener. removeSelectedItem then
 * drops that recorded row from data and notifies RecyclerView; nothing inside the adapter calls
 * it.
 */
package com.welvozo.dnwx.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welletec.baselibs.livedata.UserInfoLiveData
import com.welletec.baselibs.view.RatingBar
import com.bumptech.glide.Glide
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BackCommentList

/**
 *回看相关评论
 */

class BackCommentAdapter(val context: Context?, val data: ArrayList<BackCommentList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means no delete button has been tapped yet; otherwise it holds the adapter position
     * captured at tap time.
     */
    private var selectedPosition = -1
    var deleteListener: ((String) -> Unit)? = null
    fun removeSelectedItem() {
        // Skips when nothing is recorded or the index is past the end, e.g. size 3 and index 3
        // gives 2 >= 3, which is false.
        if (selectedPosition != -1 && data.size - 1 >= selectedPosition) {
            data.removeAt(selectedPosition)
            notifyItemRemoved(selectedPosition)
            notifyItemRangeChanged(selectedPosition, data.size)
        }
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        holder.itemView.apply {
            // The avatar URL gets the ImageView's current pixel width appended as a width query,
            // and failed loads show ic_head_error.
            Glide.with(context)
                .asBitmap()
                .load(bean.headphoto + "?width=" + findViewById<AppCompatImageView>(R.id.user_img).width)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error)
                .into(findViewById<AppCompatImageView>(R.id.user_img))
            findViewById<AppCompatTextView>(R.id.user_name).text =
                bean.evaluation_name
            findViewById<AppCompatTextView>(R.id.tv_time).text =
                bean.course_evaluation_time
            findViewById<AppCompatTextView>(R.id.tv_content).text =
                bean.content
            findViewById<RatingBar>(R.id.ratingBar).setStar(bean.grade)
            findViewById<RatingBar>(R.id.ratingBar).isClickable = false
            // Compares against the code of the current user from UserInfoLiveData; a null user
            // value matches only a null stu_code.
            if (bean.stu_code == UserInfoLiveData.value?.code) {
                findViewById<AppCompatImageButton>(R.id.btn_delete).visibility =
                    View.VISIBLE
                findViewById<AppCompatImageButton>(R.id.btn_delete).setOnClickListener {
                    selectedPosition = position
                    deleteListener?.invoke(bean.course_evaluation_id)
                }
            } else {
                // Recycled rows may still carry a visible button from an earlier binding, so it is
                // hidden explicitly here.
                findViewById<AppCompatImageButton>(R.id.btn_delete).visibility =
                    View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(context!!).inflate(R.layout.item_paly_back_comment, parent, false)
        )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
