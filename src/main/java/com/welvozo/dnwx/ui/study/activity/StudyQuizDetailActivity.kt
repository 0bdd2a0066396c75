/*
 * Q&A detail screen with a list of answers, an answer button that reveals the answer input area,
 * and a layout listener that scrolls the root view when the soft keyboard covers part of the
 * window. The list adapter starts with an empty list and is attached in initView.
 */
package com.welvozo.dnwx.ui.study.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.utils.StatusBarHelper as StatusBarUtil
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.study.adapter.BackQuizDetailAdapter
import kotlinx.android.synthetic.main.activity_study_quiz_detail.*

/**
 * @description: StudyQuizDetailActivity 问答详情
 */
class StudyQuizDetailActivity : BaseActivity() {

    private val mAdapter by lazy { BackQuizDetailAdapter(this, emptyList()) }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, StudyQuizDetailActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_study_quiz_detail

    override fun initData() {

    }

    override fun initPresenter() {

    }

    override fun initToolbar() {
        titleName.text="问答详情"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarUtil.setStatusBarColor(this)
        StatusBarUtil.setPaddingTop(this, toolbar)
    }

    override fun initView() {
        rl_quiz_detail.layoutManager = LinearLayoutManager(this)
        // Nested scrolling is off so the list does not handle scroll gestures on its own apart
        // from its parent.
        rl_quiz_detail.isNestedScrollingEnabled=false
        rl_quiz_detail.adapter = mAdapter
    }

    override fun initListener() {
        btn_answer.setOnClickListener {
            // One-way switch: nothing here hides answer_ly again or brings the button back.
            btn_answer.visibility=View.GONE
            answer_ly.visibility=View.VISIBLE
        }
        // Fires on every layout pass, including the one after the visible frame shrinks or grows
        // with the keyboard, so the root's scroll follows the keyboard's state.
        root.viewTreeObserver
                .addOnGlobalLayoutListener {
                    val r = Rect()
                    root.getWindowVisibleDisplayFrame(r)
                    // 获取根视图的高度
                    val screenHeight = root.rootView.height
                    // 根视图高度与可见区域底部之差，键盘弹出时约为键盘高度
                    val heightDifference = screenHeight - r.bottom
                    // A difference above 200 counts as the keyboard being shown: a root height of
                    // 2000 with a visible bottom of 1200 gives 800, so the root scrolls its
                    // content up by 800; a difference of 150 resets the scroll to 0.
                    if (heightDifference > 200) {
                        root.scrollTo(0, heightDifference)
                    }else{
                        root.scrollTo(0, 0)
                    }
                }
    }
}
