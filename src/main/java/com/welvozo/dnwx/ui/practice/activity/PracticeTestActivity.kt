/*
 * Runs a timed practice paper. Each subject from the launching intent becomes a
 * PracticeTestFragment page in a ViewPager2, while this activity holds the shared state: current
 * page, current topic id and number, answers, theme, font size and elapsed seconds. Pages report
 * answers through the RxBus "test_tag" event, and those answers are written back into the subjects
 * list. The answer sheet, the save-on-exit dialog and the submit path all read that list to build
 * their item lists. Mark, collect and submit send JSON through PracticeExamPresenter, and its
 * View2 callbacks update buttons or close the screen. initData must fill subjects and fragments
 * before initView binds the adapter and starts the timer.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AnswerSheetBean
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.bean.TopicList
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.fragment.PracticeTestFragment
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.app.utils.HtmlUtils
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.dialog.PracticeSignOutDialog
import com.welvozo.dnwx.view.dialog.StopTimeDialog
import com.welvozo.dnwx.view.popwindow.PracticeAnswerPopupWindow
import com.welvozo.dnwx.view.popwindow.PracticeErrorPopup
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup
import com.welvozo.dnwx.view.popwindow.PracticeMenuPopup
import kotlinx.android.synthetic.main.activity_practice_test.*
import java.util.ArrayList
import java.util.HashMap

class PracticeTestActivity : BaseActivity(), PracticeMistakeContract.View2 {

    private var morePopup: PracticeMenuPopup? = null
    private var answerPopup: PracticeAnswerPopupWindow? = null
    private var optionsPopup: PracticeErrorPopup? = null
    /**
     * Index of the page now shown, set by onPageSelected and by initView; every theme and font
     * call casts fragments at this index, so it must stay within fragments.
     */
    private var currentPosition = 0
    /**
     * Page index of the last non-2001 page selected; it is not updated on 2001 pages, and mark and
     * collect results toggle the subject at this index.
     */
    private var selectedIndex = 0
    /**
     * Seconds counted by RunnableTimer; both the exit dialog and the submit send it as
     * expand_second.
     */
    private var elapsedSeconds = 0 //标记计时时长
    /**
     * When true, an answer event on a 1000 or 1004 question moves to the next question or page.
     */
    private var autoNext = false //记录是否自动跳转下一题
    /**
     * Set just before an answer-sheet jump and cleared at the end of onPageSelected, so only that
     * selection waits 250 ms before reapplying theme and font.
     */
    private var pageChanging = false //是否由答题卡跳转页面


    private var player: MediaPlayer? = null
    private var rotateAnimator: ObjectAnimator? = null //播放按钮旋转动画
    /**
     * Taken from the intent's count; it is passed to every fragment and shown as "/count",
     * separately from subjects.size.
     */
    private var totalCount = 0 //真题总数
    /**
     * One entry per page; subjects whose category_value is 2001 hold their questions in
     * child_list, and answers are stored on these objects in place.
     */
    private val subjects = ArrayList<SubjectList>()
    private var title = ""
    private var paperId = ""
    /**
     * Topic number initView tries to open first; it defaults to 1 when the extra is absent.
     */
    private var startTopicNo = 1 // 从第几题开始做

    private val fragments = ArrayList<Fragment>()
    private val adapter: BaseFragmentAdapter2 by lazy { BaseFragmentAdapter2(this, fragments) }

    private val presenter: PracticeExamPresenter by lazy { PracticeExamPresenter() }

    /**
     * Sent as exam_topic_id by the mark and collect buttons; for 2001 pages it is set from a
     * child, either in initView or through updateExamTopicId.
     */
    private var currentExamTopicId = "" //当前页面题目Id
    /**
     * Topic number reported as last_topic_no and used to mark the current item on the answer
     * sheet.
     */
    private var lastTopicNo = 1 //当前答到第几题


    /**
     * Kept so onPageSelected can reapply the theme, because each apply call only restyles the
     * fragment at currentPosition.
     */
    private var colorMode = 2 //0:夜间模式 1:护眼模式 2:默认模式
    private var fontSize = 16f

    /**
     * A single handler posts the timer, so removeCallbacks(timer) on it stops the count wherever
     * the count was started.
     */
    private val handler = Handler()
    private val timer = RunnableTimer()

    // 每秒累加一次计时并刷新显示
    private inner class RunnableTimer : Runnable {
        // Reposts itself after every tick, so it runs until removeCallbacks(timer). Resuming from
        // StopTimeDialog posts it with no delay, so one second is added as soon as that dialog's
        // callback runs.
        override fun run() {
            elapsedSeconds++
            tv_time.text = TimeUtils.formatMinSecColon(elapsedSeconds)
            handler.postDelayed(this, 1000)
        }
    }

    companion object LAUNCHER {
        /**
         * The extra keys written here are the ones initData reads back. With a null context
         * nothing is started, and topicNo defaults to the first question.
         */
        fun start(context: Context?, title: String, data: SubjectListBean, paper_id: String, topicNo: Int = 1) {
            val intent = Intent(context, PracticeTestActivity::class.java)
            intent.putExtra("Title", title)
            intent.putExtra("Data", data)
            intent.putExtra("PaperId", paper_id)
            intent.putExtra("TopicNo", topicNo)
            context?.startActivity(intent)
        }
    }


    /**
     * Does nothing while player is null. The animator resumes if it was paused; otherwise it
     * starts, which on the first play means from rotation 0.
     */
    private fun togglePlay() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
                // 暂停播放音频时，暂停旋转动画
                rotateAnimator?.pause()
            } else {
                it.start()
                // 播放音频时，恢复旋转动画
                if (rotateAnimator?.isPaused == true) {
                    rotateAnimator?.resume()
                } else {
                    rotateAnimator?.start()
                }
            }
        }
    }

    /**
     * 更改护眼模式主题
     */
    private fun applyEyeCareTheme() {
        // Restyles the activity's own views, then tells only the current fragment, with mode 1,
        // the same value stored in colorMode.
        parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_eye_help))
        test_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        second_ly.setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_eye_help))
        center_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        test_viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_eye_help))
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.color_text_eye_help))
        tv_total_num.setTextColor(ContextCompat.getColor(this, R.color.color_text_eye_help))
        bottom_view.setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        (fragments[currentPosition] as PracticeTestFragment).setThemeMode(1)
    }

    /**
     * 更改夜间模式主题
     */
    private fun applyNightTheme() {
        // Same views as the eye-care theme with night colours; the current fragment gets mode 0.
        parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_night))
        test_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        second_ly.setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        center_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        test_viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_night))
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.color_text_night))
        tv_total_num.setTextColor(ContextCompat.getColor(this, R.color.color_text_night))
        bottom_view.setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        (fragments[currentPosition] as PracticeTestFragment).setThemeMode(0)
    }


    /**
     * Default theme; the current fragment gets mode 2, matching colorMode's default, so the first
     * page needs no explicit call.
     */
    private fun applyLightTheme() {
        parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        test_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        second_ly.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        center_line.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        test_viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground))
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        tv_total_num.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        bottom_view.setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        (fragments[currentPosition] as PracticeTestFragment).setThemeMode(2)
    }

    /**
     * 更新字体大小
     */
    private fun applyFontSize() {
        (fragments[currentPosition] as PracticeTestFragment).setTextSize(fontSize)
    }

    /**
     * Confirming sends state 0 with the full answer list but does not close here; cancelling
     * closes at once without any request. The screen's close button and the back key both arrive
     * here.
     */
    private fun showSignOutDialog() {
        PracticeSignOutDialog.create(supportFragmentManager, "检测到您还有未作答的题目\n是否保存退出?")
                .setCallback { isConfirm ->
                    if (isConfirm) {
                        val requestParams = HashMap<String, Any>()
                        requestParams["paper_id"] = paperId
                        requestParams["state"] = 0
                        // Time is sent as counted so far; the handler is not stopped before the
                        // request.
                        requestParams["expand_second"] = elapsedSeconds
                        // The topic number reached, as the submit sends it.
                        requestParams["last_topic_no"] = lastTopicNo
                        // Children of 2001 subjects are flattened into the list in page order; an
                        // unanswered item is sent with an empty answer list instead of null.
                        val answerSheet = ArrayList<Any>()
                        subjects.forEach {
                            if (it.category_value == 2001) {
                                if (!it.child_list.isNullOrEmpty()) {
                                    for (child in it.child_list) {
                                        val root = HashMap<String, Any>()
                                        root["exam_topic_id"] = child.exam_topic_id
                                        root["paper_topic_id"] = child.paper_topic_id
                                        root["stu_answer"] = child.stu_answer ?: arrayListOf<String>()
                                        answerSheet.add(root)
                                    }
                                }
                            } else {
                                val root = HashMap<String, Any>()
                                root["exam_topic_id"] = it.exam_topic_id
                                root["paper_topic_id"] = it.paper_topic_id
                                root["stu_answer"] = it.stu_answer ?: arrayListOf<String>()
                                answerSheet.add(root)
                            }
                        }
                        requestParams["item_list"] = answerSheet
                        presenter.requestMistakeCount(JsonUtils.toJson(requestParams))
                    } else {
                        finish()
                    }
                }
    }

    /**
     * Stops the clock first, so the count stays frozen while the confirmation dialog is open. It
     * builds the same item list as the exit dialog but with state 1, and records whether any
     * answer is still null, to choose the dialog text.
     */
    private fun submitPapers() {
        //停止计时
        handler.removeCallbacks(timer)
        var isFinish = true
        val requestParams = HashMap<String, Any>()
        requestParams["paper_id"] = paperId
        requestParams["state"] = 1
        requestParams["expand_second"] = elapsedSeconds
        requestParams["last_topic_no"] = lastTopicNo //记录完成到第几题
        val answerSheet = ArrayList<Any>()
        subjects.forEach {
            if (it.category_value == 2001) {
                if (!it.child_list.isNullOrEmpty()) {
                    for (child in it.child_list) {
                        // Only a null answer counts as unanswered; an empty list stored from an
                        // event still counts as answered here.
                        if (child.stu_answer==null){
                            isFinish = false
                        }
                        val root = HashMap<String, Any>()
                        root["exam_topic_id"] = child.exam_topic_id
                        root["paper_topic_id"] = child.paper_topic_id
                        root["stu_answer"] = child.stu_answer ?: arrayListOf<String>()
                        answerSheet.add(root)
                    }
                }
            } else {
                if (it.stu_answer==null){
                    isFinish = false
                }
                val root = HashMap<String, Any>()
                root["exam_topic_id"] = it.exam_topic_id
                root["paper_topic_id"] = it.paper_topic_id
                root["stu_answer"] = it.stu_answer ?: arrayListOf<String>()
                answerSheet.add(root)
            }
        }
        requestParams["item_list"] = answerSheet

        // isFinish picks the prompt only; submitting is allowed in both cases.
        val content = if (isFinish){
            "确认是否提交?"
        }else{
            "检测到您还有未作答的题目 确认是否提交?"
        }
        BaseDialog.show(supportFragmentManager, content).setOnResultListener {
            if (it) {
                //提交
                presenter.requestMistakeDelete(JsonUtils.toJson(requestParams))
            }else{
                //继续计时
                handler.postDelayed(timer, 1000)
            }
        }
    }

    /**
     * 判断用户答案是否正确
     *
     * 用户未作答或正确答案包含图片时无法判断，返回null
     */
    private fun checkAnswer(correctAnswers: List<String>, userAnswers: List<String>): Boolean? {
        // The order of these checks decides the result: no answer gives null even for an image
        // answer; an image in any correct answer gives null before the lengths are compared.
        if (userAnswers.isEmpty()) return null
        //包含图片跳过判断
        correctAnswers.forEach { if (it.contains("<img")) return null }
        // Answers of another length are wrong, so a partly chosen multiple choice is not right.
        // Tags are stripped from the correct side only.
        if (correctAnswers.size != userAnswers.size) return false
        // Compared index by index, so order matters: correct ["A","C"] against chosen ["C","A"]
        // gives false, and against ["A"] the size check already returned false.
        return correctAnswers.indices.all { HtmlUtils.removeAllTags(correctAnswers[it]) == userAnswers[it] }
    }

    /**
     * Plain equality scan; the answer sheet uses it to keep each category name once.
     */
    private fun containsAnswer(answerSet: String, list: List<String>): Boolean {
        list.forEach {
            if (it == answerSet) return true
        }
        return false
    }

    /**
     * 设置当前页面题目Id
     */
    fun updateExamTopicId(id: String) {
        // Called from outside the activity; it sets only the id, not lastTopicNo or the buttons.
        currentExamTopicId = id
    }

    /**
     * 更新当前题号及收藏状态
     */
    fun updateTopicCollect(topicNo: Int, isCollect: Boolean) {
        // Lets a page report its current question number and collect state, for example when a
        // 2001 page changes child.
        lastTopicNo = topicNo
        btn_collect.isSelected = isCollect
    }

    /**
     * Nothing here touches views. Each subject becomes one fragment in the same order, so a page
     * index is also an index into subjects. The player is created only once, set to loop, and not
     * started until togglePlay.
     */
    override fun initData() {
        presenter.attachView(this)
        val bundle = intent
        title = bundle.getStringExtra("Title") ?: ""
        // Without a Data extra, subjects and fragments stay empty and totalCount stays 0.
        if (bundle.getSerializableExtra("Data") != null) {
            val item = bundle.getSerializableExtra("Data") as SubjectListBean
            totalCount = item.count
            if (!item.list.isNullOrEmpty()) {
                subjects.clear()
                val list = item.list
                subjects.addAll(list)
            }
        }
        paperId = bundle.getStringExtra("PaperId") ?: ""
        startTopicNo = bundle.getIntExtra("TopicNo",1)

        //将题目添加到fragment中
        subjects.forEach {
            // Fragments are built before initView sets the adapter, whose lazy init captures this
            // same list.
            fragments.add(PracticeTestFragment.create(it, totalCount))
        }

        //加载背景音乐
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.test)
            player?.isLooping = true
        }
    }

    override fun initEvent() {
        //暂停计时
        tv_time.setOnClickListener {
            // The clock stops while StopTimeDialog shows the time, the current topic number and
            // the total text; the dialog's callback starts it again.
            handler.removeCallbacks(timer)
            val dialog = StopTimeDialog.show(supportFragmentManager,elapsedSeconds, lastTopicNo.toString(),tv_total_num.text.toString())
            dialog.callback = {
                handler.post(timer)
            }
        }

        //显示菜单
        btn_more.setOnClickListener {
            // morePopup is created in initView, so before that the null-safe calls do nothing. The
            // callback is reassigned on every click and maps codes 0–2 to themes, 3–4 to
            // auto-advance, and 5–7 to font sizes 12, 16 and 18.
            morePopup?.show(btn_more)
            //点击菜单后回调
            morePopup?.callback = {
                when (it) {
                    0 -> {
                        colorMode = 0
                        // 加载夜间模式
                        applyNightTheme()
                    }
                    1 -> {
                        colorMode = 1
                        // 加载护眼模式
                        applyEyeCareTheme()
                    }
                    2 -> {
                        colorMode = 2
                        // 加载默认模式
                        applyLightTheme()
                    }
                    3 -> autoNext = true
                    4 -> autoNext = false
                    5 -> {
                        fontSize = 12f
                        // 应用新的字体大小
                        applyFontSize()
                    }
                    6 -> {
                        fontSize = 16f
                        // 应用新的字体大小
                        applyFontSize()
                    }
                    7 -> {
                        fontSize = 18f
                        // 应用新的字体大小
                        applyFontSize()
                    }
                }
            }
        }

        //显示题目备注
        tv_subject_type.setOnClickListener {
            // Shows the remark of the subject on the current page; create may return null, in
            // which case nothing is shown.
            PracticeExplainPopup.create(this, subjects[currentPosition].remark)?.show(it)
        }

        btn_play.setOnClickListener { togglePlay() }


        //标记
        btn_sign.setOnClickListener {
            // Marks the question whose id is current; the toggle and button update happen in
            // showMistakeResult.
            val requestParams = HashMap<String, Any>()
            requestParams["exam_topic_id"] = currentExamTopicId
            presenter.requestMistakeAdd(JsonUtils.toJson(requestParams))
        }

        //收藏
        btn_collect.setOnClickListener {
            // Collects the question whose id is current; collectSuccess then flips the flag
            // locally.
            val requestParams = HashMap<String, Any>()
            requestParams["exam_topic_id"] = currentExamTopicId
            presenter.requestMistakeDetail(JsonUtils.toJson(requestParams))
        }

        //答题卡
        btn_answer.setOnClickListener {
            // Builds one AnswerSheetBean per distinct category_name, in first-seen order. For
            // names [X, Y, X], group X gets the topics of subjects 0 and 2 and group Y those of
            // subject 1, with 2001 subjects contributing each child.
            val answerList = ArrayList<AnswerSheetBean>()
            val topicType = ArrayList<String>()
            subjects.forEach {
                if (!containsAnswer(it.category_name, topicType)) {
                    topicType.add(it.category_name)
                    answerList.add(AnswerSheetBean(it.category_value, it.category_name, arrayListOf()))
                }
            }
            answerList.forEach { topicDescription ->
                subjects.forEach { topic ->
                    if (topic.category_name == topicDescription.topic_type_name) {
                        if (topic.category_value == 2001) {
                            if (!topic.child_list.isNullOrEmpty()) {
                                topic.child_list.forEach { topicChild ->
                                    topicDescription.topic_list.add(TopicList(topicChild.topic_no,topicChild.is_mark,topicChild.stu_answer?: arrayListOf(),if (topicChild.category_value == 2000){
                                        null
                                    }else{
                                        checkAnswer(topicChild.answer, topicChild.stu_answer ?: arrayListOf())
                                    }))
                                }
                            }
                        } else {
                            topicDescription.topic_list.add(TopicList(topic.topic_no, topic.is_mark, topic.stu_answer ?: arrayListOf(),if (topic.category_value == 2000){
                                null
                            }else{
                                checkAnswer(topic.answer, topic.stu_answer ?: arrayListOf())
                            }))
                        }
                    }

                }
            }
            // The popup is built once and then refreshed with the new lists and the current topic
            // number.
            if (answerPopup == null) {
                answerPopup = PracticeAnswerPopupWindow(this, answerList,lastTopicNo,1)
            } else {
                answerPopup?.refresh(answerList,lastTopicNo)
            }
            answerPopup?.show(parentLayout, Gravity.BOTTOM, 0, 0)
            // topicNo -1 means submit; otherwise the jump finds the page by counting subjects and
            // sets pageChanging so the delayed theme call reaches the newly shown fragment.
            answerPopup?.onItemSelectedListener = { categoryValue,topicNo ->
                if (topicNo == -1){
                    //交卷
                    submitPapers()
                }else{
                    lastTopicNo = topicNo
                    // For a child topic, sum is the page index of the parent subject;
                    // setCurrentIndex selects the child inside that page. The break leaves only
                    // the child loop, so the outer loop keeps running over the remaining subjects.
                    if (categoryValue == 2001){
                        var sum = 0
                        for (item in this.subjects) {
                            if (item.category_value == 2001 && !item.child_list.isNullOrEmpty()){
                                for ((index,child) in item.child_list.withIndex()) {
                                    if (child.topic_no==topicNo){
                                        pageChanging=true
                                        test_viewPager.currentItem = sum
                                        (fragments[sum] as PracticeTestFragment).setCurrentIndex(index)
                                        break
                                    }
                                }
                            }
                            sum++
                        }
                    }else{
                        var sum = 0
                        loop@for (item in this.subjects) {
                            if (item.topic_no == topicNo){
                                pageChanging=true
                                test_viewPager.currentItem = sum
                                break@loop
                            }
                            sum++
                        }
                    }
                }
            }
        }

        // Runs on every page change, including the ones set in initView. Header fields are updated
        // only for non-2001 pages, while 2001 pages get theirs from the fragment.
        test_viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                //设置标记按钮等是否显示
                updateSignVisibility(subjects[position].category_value)
                tv_subject_type.text = subjects[position].category_name

                if (subjects[position].category_value != 2001) {
                    lastTopicNo = subjects[position].topic_no
                    selectedIndex = position
                    currentExamTopicId = subjects[position].exam_topic_id
                    tv_num.text = subjects[position].topic_no.toString()
                    btn_sign.isSelected = subjects[position].is_mark
                    btn_collect.isSelected = subjects[position].is_collect
                }

                // Theme and font apply only to the current fragment, so they are applied again
                // after each change. Delay is 0 normally, and 250 ms after an answer-sheet jump.
                Handler().postDelayed({
                    // 根据当前的主题颜色模式调用相应的主题应用方法
                    when (colorMode) {
                        0 -> applyNightTheme()
                        1 -> applyEyeCareTheme()
                        2 -> applyLightTheme()
                    }
                    // 应用字体大小
                    applyFontSize()
                }, if (pageChanging) 250 else 0)
                // Cleared right after posting, because the delay has already been chosen.
                pageChanging = false
            }
        })

        //提交试卷
        btn_submit.setOnClickListener {
            submitPapers()
        }

        //接收是否选择题目的标志
        RxBus.getDefault().subscribe(this,"test_tag",object : RxBus.EventListener<HashMap<String,Any>?> {
            override fun onEvent(param: HashMap<String,Any>?) {
                if (param == null){
                    return
                }
                // The fast path checks the current page; if its number does not match, every
                // non-2001 subject is searched, and the one found can be on another page.
                if (subjects[currentPosition].category_value  != 2001){
                    if (subjects[currentPosition].topic_no == (param["topic_no"] as? Int)){
                        if (param["answer"] != null) {
                            subjects[currentPosition].stu_answer = param["answer"] as ArrayList<String>
                        }
                        if (autoNext){
                            if (subjects[currentPosition].category_value == 1000 || subjects[currentPosition].category_value == 1004){
                                // The page after the current one.
                                test_viewPager.currentItem = currentPosition + 1
                            }
                        }
                    }else{
                        //遍历所有的题目的题号 是否等于传过来的题号
                        for (item in subjects) {
                            if (item.category_value  != 2001){
                                if (item.topic_no == (param["topic_no"] as? Int)){
                                    if (param["answer"] != null) {
                                        item.stu_answer = param["answer"] as ArrayList<String>
                                    }
                                    if (autoNext){
                                        if (item.category_value == 1000 || item.category_value == 1004){
                                            // Goes to the page after the matched subject, not
                                            // after the current one.
                                            test_viewPager.currentItem = subjects.indexOf(item) + 1
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }else{
                    // The 2001 path only searches the current page's children; position is the
                    // matched child's index. With three children, an answer to the third gives
                    // position 2, which equals size-1, so the pager moves to the next page.
                    var position = 0
                    val childList = subjects[currentPosition].child_list ?: return
                    for (item in childList) {
                        if (item.topic_no == (param["topic_no"] as? Int)){
                            if (param["answer"] != null) {
                                item.stu_answer = param["answer"] as ArrayList<String>
                            }
                            if (autoNext){
                                if (item.category_value == 1000 || item.category_value == 1004){
                                    if (position == (childList.size-1)){
                                        //如果是最后一个子题，跳到下一道大题
                                        test_viewPager.currentItem = currentPosition + 1
                                    }else{
                                        (fragments[currentPosition] as PracticeTestFragment).setCurrentIndex(position+1)
                                    }
                                }
                            }
                            break
                        }else{
                            position += 1
                        }
                    }
                }
            }
        })
    }

    /**
     * Both the close button and the back key lead to the same save-or-leave dialog.
     */
    override fun initToolBar() {
        StatusBarHelper.immersive(this)
        StatusBarHelper.setToolbarPadding(this, toolbar)
        btn_close.setOnClickListener { showSignOutDialog() }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        tv_title.text = title
        tv_total_num.text = "/$totalCount"
        // Keeps every page alive, so fragments[index] casts and calls in this activity reach live
        // fragments for any page.
        test_viewPager.offscreenPageLimit = fragments.size
        test_viewPager.adapter = adapter

        //定位到开始作答的题目
        if (subjects.isNotEmpty()) {
            // The loop does not stop at a match. A non-2001 match fills the header from the
            // subject; a child match hides the mark controls, selects the child on its page and
            // sets only the collect state.
            subjects.forEachIndexed { index, subjectList ->
                if (subjectList.category_value != 2001 && subjectList.topic_no == startTopicNo){
                    btn_sign.isSelected = subjectList.is_mark
                    btn_collect.isSelected = subjectList.is_collect
                    currentExamTopicId = subjectList.exam_topic_id
                    tv_subject_type.text = subjectList.category_name
                    lastTopicNo = subjectList.topic_no
                    test_viewPager.currentItem = index
                }else{
                    if (!subjectList.child_list.isNullOrEmpty()){
                        for (i in subjectList.child_list.indices) {
                            if (subjectList.child_list[i].topic_no == startTopicNo){
                                updateSignVisibility(2001)
                                currentPosition = index
                                test_viewPager.currentItem = index
                                currentExamTopicId = subjectList.child_list[i].exam_topic_id
                                btn_collect.isSelected = subjectList.child_list[i].is_collect
                                (fragments[index] as PracticeTestFragment).setCurrentIndex(i)
                            }
                        }
                    }
                }
            }
            // Shown from the intent even if no subject or child had that number.
            tv_num.text = startTopicNo.toString()
        }

        //菜单弹窗
        morePopup = PracticeMenuPopup(this,false)
        // Starts the clock with no delay, so the first tick happens at once.
        handler.post(timer)

        // 初始化动画对象
        rotateAnimator = ObjectAnimator.ofFloat(btn_play, "rotation", 0f, 360f)
        rotateAnimator?.duration = 3000 // 3秒转一圈
        rotateAnimator?.repeatCount = ObjectAnimator.INFINITE // 无限重复
        rotateAnimator?.repeatMode = ObjectAnimator.RESTART // 重新开始旋转
    }

    override fun layoutId(): Int {
        return R.layout.activity_practice_test
    }

    override fun start() {}

    /**
     * Stops the timer and the RxBus listener, which both touch this activity's views, then
     * releases the player and drops the popups.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        handler.removeCallbacks(timer)
        RxBus.getDefault().unregister(this)
        morePopup?.dismiss()
        answerPopup?.dismissPopup()
        morePopup = null
        answerPopup = null

        player?.let {
            if (it.isPlaying){
                it.stop()
            }
            it.reset()
            it.release()
        }
        player = null
        rotateAnimator?.end()
    }

    /**
     * The back key is always consumed here and opens the save-or-leave dialog; other keys keep the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showSignOutDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pages whose category_value is 2001 hide both btn_sign and right_ly; every other category
     * shows them.
     */
    private fun updateSignVisibility(category_value: Int) {
        if (category_value == 2001){
            btn_sign.visibility = View.GONE
            right_ly.visibility = View.GONE
        }else{
            btn_sign.visibility = View.VISIBLE
            right_ly.visibility = View.VISIBLE
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showWarning(msg)
    }

    override fun showLoading() {
         showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showMistakeInfo(msg: String) {

    }

    /**
     * Flips the mark at selectedIndex, so after a 2001 page this is the last non-2001 page
     * visited, not the shown one.
     */
    override fun showMistakeResult(msg: String) {
        subjects[selectedIndex].is_mark = !subjects[selectedIndex].is_mark
        btn_sign.isSelected = subjects[selectedIndex].is_mark
        ToastUtils.showSuccess()
    }

    /**
     * On non-2001 pages the flag at selectedIndex is flipped. On 2001 pages the child is found by
     * currentExamTopicId and the new state is passed to its fragment. When no child matches, only
     * the toast is shown.
     */
    override fun collectSuccess(msg: String) {
        if (subjects[currentPosition].category_value != 2001) {
            subjects[selectedIndex].is_collect = !subjects[selectedIndex].is_collect
            btn_collect.isSelected = subjects[selectedIndex].is_collect
        }else{
            subjects[currentPosition].child_list?.let {
                val item = it.firstOrNull { ed -> ed.exam_topic_id == currentExamTopicId }
                if (item == null) {
                    ToastUtils.showSuccess()
                    return
                }
                item.is_collect = !item.is_collect
                btn_collect.isSelected = item.is_collect
                (fragments[currentPosition] as PracticeTestFragment).setCollected(item.is_collect)
            }
        }
        ToastUtils.showSuccess()
    }


    /**
     * Opens the report with the returned string, then closes this screen.
     */
    override fun showMistakeDeleted(bean: String) {
        ExamReportActivity.launch(this, bean)
        finish()
    }

    /**
     * Closes the screen with no other handling.
     */
    override fun showMistakeStatus(msg: String) {
        finish()
    }

}
