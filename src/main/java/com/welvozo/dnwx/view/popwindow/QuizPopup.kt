/*
 * Shows one course question with its paged answer list in a full-screen popup over an activity,
 * and dims the activity's window while the popup is open. Construction inflates the layout, fills
 * the question header from the given quiz and binds the answer RecyclerView to a shared answers
 * list. It then configures the PopupWindow. The caller shows it with show, reacts to
 * loadMoreListener, and passes the first page to updateAnswers and later pages to appendAnswers. A
 * page of fewer than 20 answers puts the refresh layout into its no-more-data state.
 */
package com.welvozo.dnwx.view.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.CourseAnswerListBean
import com.welvozo.dnwx.bean.CourseQuizListBean
import com.welvozo.dnwx.ui.mine.adapter.PopQuizAdapter
import com.app.utils.ImageLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

/**
 * 课程问答详情弹窗
 */
class QuizPopup(val activity: Activity, val quiz: CourseQuizListBean?) {

    /**
     * Inflated with no parent, so the layout's root params are not applied; the size comes from
     * the MATCH_PARENT arguments given to the PopupWindow.
     */
    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.pop_quiz, null, false)
    private val popupWindow: PopupWindow
    private var isShowing = false
    private var adapter: PopQuizAdapter? = null
    private val answers: ArrayList<CourseAnswerListBean> = ArrayList()

    /**
     * initViews only touches contentView, so it can run before popupWindow is assigned;
     * initPopupWindow must come after the assignment because it configures that instance.
     */
    init {
        initViews()
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        initPopupWindow()
    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        adapter = PopQuizAdapter(activity, answers)
        ImageLoader.loadHeadImage(contentView.context, quiz?.questioner_img ?: "", contentView.findViewById<AppCompatImageView>(R.id.user_img))
        contentView.findViewById<AppCompatTextView>(R.id.user_name).text = quiz?.questioner
        contentView.findViewById<AppCompatTextView>(R.id.tv_time).text = quiz?.question_time
        contentView.findViewById<AppCompatTextView>(R.id.tv_content).text = quiz?.question_content
        contentView.findViewById<AppCompatImageButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<RecyclerView>(R.id.rl_pop_quiz).apply {
            layoutManager = LinearLayoutManager(contentView.context)
        }
        contentView.findViewById<RecyclerView>(R.id.rl_pop_quiz).adapter = adapter
        // The lambda reads loadMoreListener when each load-more fires, so a listener set after
        // construction is still used.
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(OnLoadMoreListener { loadMoreListener?.invoke() })
    }


    /**
     * 初始化popupWindow
     */
    private fun initPopupWindow() {
        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_translate
        }
    }

    private fun dismiss() {
        popupWindow.dismiss()
        isShowing = false
    }


    /**
     * 显示
     * @param parent {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param gravity {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param x {@link PopupWindow#showAtLocation(View, int, int, int)}
     * @param y {@link PopupWindow#showAtLocation(View, int, int, int)}
     */
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        // The dismiss listener registered below undoes the dimming however the popup closes,
        // whether by the cancel button, an outside touch or Back.
        popupWindow.showAtLocation(parent, gravity, x, y)
        isShowing = true

        // 弹出窗口时透明度
        popupWindow.setOnDismissListener {
            activity.window.attributes = activity.window.attributes.apply {
                alpha = 1f
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }

        activity.window.attributes = activity.window.attributes.apply {
            alpha = 0.7f
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * 更新回复列表
     */
    fun updateAnswers(count: String, data: List<CourseAnswerListBean>) {
        contentView.findViewById<AppCompatTextView>(R.id.tv_title).text = "全部${count}条回答"
        contentView.findViewById<AppCompatTextView>(R.id.tv_answer_sum).text = "回答($count)"
        // An empty page shows the empty state and leaves any answers already held in the list
        // untouched.
        if (data.isEmpty()) {
            contentView.findViewById<MultipleStatusView>(R.id.multiple).showEmpty()
        }
        // Fewer than 20 items marks the last page: 12 answers are shown and load-more is closed,
        // while exactly 20 keeps load-more open.
        if (data.size < 20) {
            contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        if (data.isNotEmpty()) {
            // Replaces the list instead of appending, so a repeated first-page load does not stack
            // copies.
            answers.clear()
            answers.addAll(data)
            adapter?.notifyDataSetChanged()
            contentView.findViewById<MultipleStatusView>(R.id.multiple).showContent()
        }
    }


    /**
     * 添加回复列表
     */
    fun appendAnswers(data: List<CourseAnswerListBean>) {

        // Appends without checking for duplicates. An empty page still reaches finishLoadMore() and the
        // under-20 check.
        val start = answers.size
        // start is read before addAll so the reported range begins at the old end: with 20 answers
        // held and 5 arriving, positions 20 to 24 are inserted.
        answers.addAll(data)
        adapter?.run {
            notifyItemRangeInserted(start, data.size)

        }
        // Ends the current load first, then the under-20 check may switch the layout to
        // no-more-data.
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        if (data.isEmpty() || data.size < 20) {
            contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Run on each load-more gesture; the page it produces goes to appendAnswers, which is what
     * ends the load.
     */
    var loadMoreListener: (() -> Unit)? = null

    companion object {
        fun create(activity: Activity, quiz: CourseQuizListBean?): QuizPopup {
            return QuizPopup(activity, quiz)
        }
    }


}
