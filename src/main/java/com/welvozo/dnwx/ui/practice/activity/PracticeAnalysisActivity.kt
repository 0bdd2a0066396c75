/*
 * Shows a read-only analysis of practice questions in a ViewPager2, one PracticeAnalysisFragment
 * per entry of the SubjectListBean passed through the Intent. initData fills subjectList and
 * fragments so their indices line up, and initView and initEvent then read them to set up the
 * pager, the header buttons and the popups. Page changes update shared state (currentPosition,
 * subjectIndex, currentExamTopicId, currentTopicNo), which the mark, collect and error-report
 * requests read. Presenter callbacks flip the local is_mark and is_collect flags and button
 * states. Entries with category_value 2001 are groups whose questions sit in child_list, so most
 * steps handle them separately.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AnswerSheetBean
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.bean.TopicList
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.fragment.PracticeAnalysisFragment
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.app.utils.HtmlUtils
import com.welvozo.dnwx.view.popwindow.PracticeAnswerPopupWindow
import com.welvozo.dnwx.view.popwindow.PracticeErrorPopup
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup

/**
 * 练习解析
 */
class PracticeAnalysisActivity : BaseActivity(), PracticeMistakeContract.View2 {
    /**
     * launch returns without doing anything when context is null, because of the elvis return
     * while the Intent is built; the bean is passed as a Serializable extra under "Data".
     */
    companion object{
        // 创建 Intent 的静态方法
        fun launch(context: Context?, data: SubjectListBean, type: Int = 3) {
            val intent = Intent(context ?: return, PracticeAnalysisActivity::class.java).apply {
                putExtra("Data", data)
                putExtra("Type", type)
            }
            context?.startActivity(intent)
        }

        const val PAGE_SIZE_ANSWER = 4
        const val PAGE_SIZE_DETAIL = 5
    }
    /**
     * Index of the page on screen; it is updated for every page, including 2001 group pages.
     */
    private var currentPosition = 0
    /**
     * Index of the last selected page that is not a 2001 group; showMistakeResult and
     * collectSuccess flip flags at this index.
     */
    private var subjectIndex = 0
    private var mediaPlayer: MediaPlayer? = null
    private var rotateAnimator: ObjectAnimator? = null
    private var totalCount = 0
    /**
     * Kept index-aligned with fragments, so pager positions, subjectList indices and fragments
     * indices all mean the same question.
     */
    private var subjectList: ArrayList<SubjectList> = arrayListOf()
    private var practiceType: Int = 3

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Reads totalCount, subjectList and fragments, so the values shown here are only real if
        // initData has already filled them; with no data the label reads "/0".
        findViewById<AppCompatTextView>(R.id.tv_total_num).text = "/$totalCount"
        // 初始化 Sign 和 Collect 按钮状态
        if (subjectList.isNotEmpty()) {
            findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subjectList[0].is_mark
            findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subjectList[0].is_collect
            // Seeds the request state from the first entry, because onPageSelected may not fire
            // for the first page before a button is pressed.
            currentExamTopicId = subjectList[0].exam_topic_id
            findViewById<AppCompatTextView>(R.id.tv_subject_type).text = subjectList[0].category_name
            currentTopicNo = subjectList[0].topic_no
        }

        findViewById<ViewPager2>(R.id.analysis_viewPager).apply {
            // With a limit equal to the page count, every page stays attached instead of being
            // destroyed off screen.
            offscreenPageLimit = if (fragments.isNotEmpty()) fragments.size else ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            adapter = mAdapter
        }

        // 初始化错误报告弹窗
        errorReportPopupWindow = PracticeErrorPopup(this)

        // 初始化旋转动画
        rotateAnimator = ObjectAnimator.ofFloat(
            findViewById(R.id.btn_play),
            "rotation",
            0f,
            360f
        ).apply {
            // One full turn takes 3000 ms and restarts from 0° forever, until togglePlayback
            // pauses it or onDestroy ends it.
            duration = 3000 // 动画持续时间（毫秒）
            repeatCount = ObjectAnimator.INFINITE // 无限循环
            repeatMode = ObjectAnimator.RESTART // 每次重新从头开始
        }
    }

    override fun initData(){
        presenter.attachView(this)
        // 获取传递的数据
        if(intent.getSerializableExtra("Data") != null){
            val bean = intent.getSerializableExtra("Data") as SubjectListBean
            totalCount = bean.count
            if(!bean.list.isNullOrEmpty()){
                subjectList.clear()
                subjectList.addAll(bean.list)
            }
        }
        practiceType = intent.getIntExtra("Type",3)
        for (i in subjectList.indices){
            // One fragment per subject, in the same order; the later casts of fragments[index] to
            // PracticeAnalysisFragment depend on this.
            fragments.add(PracticeAnalysisFragment.newInstance(subjectList[i], practiceType,totalCount))
        }
        if (mediaPlayer == null) {
            // The player is made once from a bundled raw resource and loops, so playback only
            // stops on pause or in onDestroy.
            mediaPlayer = MediaPlayer.create(this, R.raw.test)
            mediaPlayer?.isLooping = true
        }
    }


    /**
     * 切换播放状态
     */
    private fun togglePlayback() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                // 暂停播放和动画
                mediaPlayer?.pause()
                rotateAnimator?.pause()
            } else {
                // 恢复播放和动画
                mediaPlayer?.start()
                // A paused animator is resumed so the icon keeps its angle; otherwise start begins
                // again from 0°.
                if (rotateAnimator?.isPaused == true) {
                    rotateAnimator?.resume()
                } else {
                    rotateAnimator?.start()
                }
            }
         }
    }

    private val fragments: ArrayList<Fragment> = arrayListOf()
    private val mAdapter: BaseFragmentAdapter2 by lazy { BaseFragmentAdapter2(this@PracticeAnalysisActivity, fragments) }
    private val presenter by lazy { PracticeExamPresenter() }
    //弹窗
    private var errorReportPopupWindow: PracticeErrorPopup? = null
    private var answerPopupWindow: PracticeAnswerPopupWindow? = null
    private var currentExamTopicId: String = ""
    private var currentTopicNo: Int = 1

    /**
     * Lets other code point later mark, collect and error requests at another topic id, for
     * example a question inside a 2001 group, which onPageSelected does not set.
     */
    fun updateExamTopicId(id: String) {
        currentExamTopicId = id
    }

    override fun initEvent() {
        findViewById<ViewPager2>(R.id.analysis_viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                val categoryValue = subjectList[position].category_value
                setButtonsVisibility(categoryValue)
                findViewById<TextView>(R.id.tv_subject_type).text = subjectList[position].category_name
                // On a 2001 group page, the topic number, topic id, subjectIndex and counter are
                // left at their previous values until something else changes them.
                if (categoryValue != 2001) {
                    currentTopicNo = subjectList[position].topic_no
                    currentExamTopicId = subjectList[position].exam_topic_id
                    subjectIndex = position
                    findViewById<TextView>(R.id.tv_num).text = subjectList[position].topic_no.toString()
                    findViewById<TextView>(R.id.btn_sign).isSelected = subjectList[position].is_mark
                    findViewById<TextView>(R.id.btn_collect).isSelected = subjectList[position].is_collect
                }
            }
        })
        //题型
        findViewById<AppCompatTextView>(R.id.tv_subject_type).setOnClickListener {
            //题型
            PracticeExplainPopup.create(this,subjectList[currentPosition].remark)?.show(it)
        }
        //播放
        findViewById<AppCompatImageView>(R.id.btn_play).setOnClickListener {
            togglePlayback()
        }
        //标记
        findViewById<AppCompatTextView>(R.id.btn_sign).setOnClickListener {
            // Sends only the current topic id; the local is_mark flag is flipped in
            // showMistakeResult, not here.
            val param = HashMap<String, Any?>().apply {
                this["exam_topic_id"] = currentExamTopicId
            }
            presenter.requestMistakeAdd(JsonUtils.reqToJson(param))
        }
        //收藏
        findViewById<AppCompatTextView>(R.id.btn_collect).setOnClickListener {
            // Sends only the current topic id; the local is_collect flag and the button state are
            // flipped in collectSuccess, not here.
            val map = HashMap<String,Any?>().apply {
                this["exam_topic_id"] = currentExamTopicId
            }
            presenter.requestMistakeDetail(JsonUtils.reqToJson(map))

        }
        //找错
        findViewById<AppCompatTextView>(R.id.btn_error).setOnClickListener {
            val curHost = errorReportPopupWindow
            curHost?.let {
                findViewById<LinearLayout>(R.id.parentLayout).run {
                    errorReportPopupWindow?.show(this, Gravity.BOTTOM, 0, 0)
                }
            }

            // The callback is reassigned on every click, so it always reads subjectList and
            // currentTopicNo as they are when the user submits.
            errorReportPopupWindow?.callback = { mistakeType, other ->
                subjectList[currentPosition].let {
                    val map = HashMap<String, Any?>().apply {
                        // For a group, the child whose topic_no equals currentTopicNo supplies the
                        // id; if none matches, the request has no exam_topic_id key.
                        if (it.category_value == 2001) {
                            for (i in it.child_list.orEmpty()) {
                                if (i.topic_no == currentTopicNo) {
                                    this["exam_topic_id"] = i.exam_topic_id
                                    break
                                }
                            }
                        } else {
                            this["exam_topic_id"] = it.exam_topic_id
                        }
                        this["type_list"] = mistakeType
                        this["content"] = other
                    }
                    presenter.requestMistakeUpdate(JsonUtils.reqToJson(map))
                }
            }
        }
        //答题卡
        findViewById<AppCompatTextView>(R.id.btn_answer).setOnClickListener {
            val topicTypesData: ArrayList<AnswerSheetBean> = arrayListOf()
            val addTopicType = arrayListOf<String>()
            // Groups questions by category_name in the order first seen; for example, names A, B,
            // A give two sections, A then B, and A holds the first and third question.
            for (i in subjectList) {
                if (!containsCategory(i.category_name, addTopicType)) {
                    addTopicType.add(i.category_name)
                    topicTypesData.add(AnswerSheetBean(i.category_value, i.category_name, arrayListOf()))
                }
            }
            for (j in topicTypesData) {
                for (i in subjectList) {
                    if (i.category_name == j.topic_type_name) {
                        // 特殊处理 2001 类型
                        if (i.category_value == 2001) {
                            i.child_list?.let { childList ->
                                for (child in childList) {
                                    j.topic_list.add(TopicList(
                                        child.topic_no,
                                        child.is_mark,
                                        child.stu_answer?: arrayListOf(),
                                        if(child.category_value != 2000) compareAnswers(child.answer,child.stu_answer?: arrayListOf()) else null))
                                }
                            }
                        } else {
                            j.topic_list.add(TopicList(
                                i.topic_no,
                                i.is_mark,
                               i.stu_answer?: arrayListOf(),
                                    if(i.category_value != 2000)compareAnswers(i.answer,i.stu_answer?: arrayListOf()) else null))
                        }
                    }
                }
            }

            // The popup is built once and then refreshed, so practiceType is only passed the first
            // time it is created.
            if (answerPopupWindow != null) {
                answerPopupWindow?.refresh(topicTypesData, currentTopicNo)
            } else {
                answerPopupWindow = PracticeAnswerPopupWindow(this, topicTypesData, currentTopicNo,practiceType)
            }

            answerPopupWindow?.let { popupWindow ->
                findViewById<LinearLayout>(R.id.parentLayout).run {
                    popupWindow.show(this, Gravity.BOTTOM, 0, 0)
                }
            }

            // Maps a tapped question number back to a pager index; index counts every subject, so
            // it is the pager position of the matching entry.
            answerPopupWindow?.onItemSelectedListener = setOnItemSelectedListener@{ category, num ->
                currentTopicNo = num
                var index = 0
                // Outside groups, the first subject whose topic_no equals num wins; if none
                // matches, only currentTopicNo changes.
                if (category != 2001) {
                    for (i in subjectList) {
                        if (i.topic_no == num) {
                            findViewById<ViewPager2>(R.id.analysis_viewPager).setCurrentItem(index)
                            return@setOnItemSelectedListener
                        }
                        index++
                    }
                } else {
                    for (i in subjectList) {
                        if (i.category_value == 2001) {
                            for (n in i.child_list.orEmpty().indices) {
                                if (i.child_list?.get(n)?.topic_no == num) {
                                    findViewById<ViewPager2>(R.id.analysis_viewPager).setCurrentItem(index)
                                    (fragments[index] as PracticeAnalysisFragment).setCurrentIndex(n)
                                    // The break leaves only the child loop, so the outer loop goes
                                    // on scanning the remaining subjects and keeps counting index.
                                    break
                                }
                            }
                        }
                        index++
                    }
                }
            }
        }

    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.titleName).text = "查看解析"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        StatusBarHelper.closeAndroidPDarkMode(this)
        StatusBarHelper.adjustToolbar(this, findViewById(R.id.toolbar))
    }


    override fun layoutId(): Int = R.layout.activity_practice_analysis
    /**
     * Nothing to do here; setup happens in initView, initData and initEvent.
     */
    override fun start() {

    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching first stops presenter callbacks from reaching this finishing activity.
        presenter.detachView()
        errorReportPopupWindow?.dismiss()
        answerPopupWindow?.dismissPopup()
        errorReportPopupWindow = null
        answerPopupWindow = null
        if (mediaPlayer != null) {
            // stop is only called while playing, then reset and release free the native player,
            // and the field is cleared so no later call uses a released player.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()   // 重置MediaPlayer状态
            mediaPlayer!!.release() // 释放资源
            mediaPlayer = null
        }
        // 停止并清理动画
        rotateAnimator?.end()    // 立即结束动画

    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Group pages (2001) hide the mark button and the right-hand button area; every other category
     * shows them.
     */
    private fun setButtonsVisibility(categoryValue: Int) {
        findViewById<AppCompatTextView>(R.id.btn_sign).visibility = if (categoryValue == 2001) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.right_ly).visibility = if (categoryValue == 2001) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun showMistakeInfo(msg: String) {
        // Ignores msg and shows the default toast.
        ToastUtils.showDefaultToast()
    }

    override fun showMistakeStatus(bean: String) {

    }

    override fun showMistakeResult(msg: String) {
        // Flips the flag at subjectIndex, the last non-group page visited, not necessarily
        // currentPosition.
        subjectList[subjectIndex].is_mark = !subjectList[subjectIndex].is_mark
        findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subjectList[subjectIndex].is_mark
        ToastUtils.showDefaultToast()
    }

    override fun showMistakeDeleted(msg: String) {

    }

    override fun collectSuccess(msg: String) {
        val category = subjectList[currentPosition].category_value
        // Outside groups the flag flips at subjectIndex; inside a group, the child whose id equals
        // currentExamTopicId is flipped and the group fragment is told too.
        if(category != 2001){
            subjectList[subjectIndex].is_collect = !subjectList[subjectIndex].is_collect
            findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subjectList[subjectIndex].is_collect
        }else{
            val listIns = subjectList[currentPosition].child_list
            if(!listIns.isNullOrEmpty()){
                for (i in listIns){
                    if(i.exam_topic_id == currentExamTopicId){
                        i.is_collect = !i.is_collect
                        findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = i.is_collect
                        (fragments[currentPosition] as PracticeAnalysisFragment).setCollected(i.is_collect)
                        break
                    }
                }
            }
        }
        ToastUtils.showDefaultToast()
    }

    /**
     * Linear scan for an exact match, which is the same result as list.contains(name).
     */
    private fun containsCategory(name: String, list: List<String>): Boolean {
        for (category in list) {
            if (category == name) {
                return true
            }
        }
        return false
    }

    /**
     * 更新某个题目的收藏状态
     */
    fun updateCollectState(questionNumber: Int, isCollected: Boolean) {
        currentTopicNo = questionNumber
        findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = isCollected
    }
    /**
     * Returns null when the student gave no answer or any correct answer contains an image tag,
     * since those can't be compared as text.
     */
    private fun compareAnswers(list1: List<String>,list2: List<String>): Boolean? {
        if(list2.isEmpty()) return null
        for (i in list1){
            if(i.contains("<img")) return null
        }
        // A count mismatch is wrong; for example, ["A","B"] against ["A"] gives false.
        if (list1.size != list2.size) return false
        // 去除 HTML 标签后逐项比较
        for (i in list1.indices) {
            // Tags are stripped from the correct answer only, and both sides are trimmed, so
            // "<p>A</p>" matches " A"; order matters, so position i is compared only with position
            // i.
            if (HtmlUtils.instance.removeAllTags(list1[i]).trim() != list2[i].trim()) {
                return false
            }
        }
        return true
    }
}
