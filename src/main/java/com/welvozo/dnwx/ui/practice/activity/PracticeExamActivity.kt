/*
 * Runs a practice exam in which each subjectList entry becomes one PracticeExamFragment page in a
 * ViewPager2. A category 2001 page holds several child questions in child_list, and every other
 * page holds a single question. Launcher.start passes the paper, the time limit and the start
 * topic as intent extras. initData reads them and builds the fragments, initView opens the start
 * page and starts timerTask, and initEvent wires the buttons, page changes and RxBus answer
 * events. Answers are written into the shared subjectList objects, and submitting, saving on exit
 * or timing out each flatten them into an item_list payload for the presenter.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.view.dialog.BaseDialog
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AnswerSheetBean
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.bean.SubjectListBean
import com.welvozo.dnwx.bean.TopicList
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.fragment.PracticeExamFragment
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.dialog.PracticeHandlerDialog
import com.welvozo.dnwx.view.dialog.PracticeSignOutDialog
import com.welvozo.dnwx.view.dialog.ScoreDialog
import com.welvozo.dnwx.view.dialog.StopTimeDialog
import com.welvozo.dnwx.view.popwindow.PracticeAnswerPopupWindow
import com.welvozo.dnwx.view.popwindow.PracticeErrorPopup
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup
import com.welvozo.dnwx.view.popwindow.PracticeMenuPopup

class PracticeExamActivity : BaseActivity(), PracticeMistakeContract.View2 {
    /**
     * One fragment per subjectList entry, in the same order, so a page index addresses both lists.
     * It is filled in initData before the adapter first reads it.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Built on first access in initView and handed the fragments list itself, which initData has
     * already filled by then.
     */
    private val adapterLazy by lazy {
        BaseFragmentAdapter2(this, fragments)
    }
    private var subjectList = ArrayList<SubjectList>()//考试考题目
    /**
     * Subjective (category 2000) questions gathered for manual grading. It is cleared and rebuilt
     * on each submission attempt. A composite entry here is a copy of the parent whose child_list
     * keeps only its subjective children.
     */
    private val submitList = ArrayList<SubjectList>()
    private var moreWindow: PracticeMenuPopup? = null
    private var answerSheetWindow: PracticeAnswerPopupWindow? = null//答题卡框
    private var hintPopup: PracticeErrorPopup? = null
    private var title: String = ""
    /**
     * Taken from SubjectListBean.count rather than from subjectList.size. It is shown as "/count"
     * and handed to every fragment.
     */
    private var totalCount = 0
    private var paperId = ""
    /**
     * Topic number to open on start, from the "TopicNo" extra (default 1). initView matches it
     * against single pages or composite children.
     */
    private var topicNo = 1
    /**
     * Holds seconds, because Launcher.start has already multiplied the minutes by 60. The value
     * also selects the timer mode: 0 counts up, a positive value counts down, and -1 freezes the
     * display.
     */
    private var timeLimit = 0//时间限制
    /**
     * Topic number last shown or jumped to. It is sent as last_topic_no, and it also highlights
     * the answer sheet and fills the pause dialog.
     */
    private var lastTopicNo = 1
    /**
     * Initialised while timeLimit is still 0. initData reassigns it once the real limit has been
     * read.
     */
    private var remainingTime = timeLimit//剩余时间,单位为秒
    /**
     * Set just before an answer-sheet jump so that onPageSelected delays its theme refresh by 250
     * ms. It is cleared at the end of every onPageSelected.
     */
    private var pendingJump = false
    /**
     * Index of the page on screen, composite pages included. The theme and text-size helpers act
     * only on fragments[currentPosition].
     */
    private var currentPosition = 0
    /**
     * Index of the last single-question page shown. Only onPageSelected writes it, and
     * showMistakeResult and collectSuccess flip the flags of that entry.
     */
    private var currentIndex = 0
    private var timeMode = 2//模式 0夜间模式 1护眼模式 2正常模式
    /**
     * Seconds spent in the exam. It rises on every tick whatever the timer mode and is reported as
     * expand_second.
     */
    private var expandSecond = 0
    /**
     * Fixed in initData from the original limit. It stays false after a timeout even once
     * timeLimit becomes 0, and showMistakeDeleted uses it to decide whether manual grading is
     * offered.
     */
    private var noTimeLimit = true//不限制时间
    /**
     * The exam_topic_id that the mark and collect requests send. It is set for single pages by
     * onPageSelected, and for composite children by initView or setExamTopicId.
     */
    private var examTopicId = ""
    private var textSize = 16f
    /**
     * When true, answering a question of type 1000 or 1004 moves on to the next question.
     */
    private var autoNext = true
    /**
     * Looping sound toggled by btn_play. It is created once in initData and released in onDestroy.
     */
    private var player: MediaPlayer? = null
    private var rotateAnimator: ObjectAnimator? = null
    /**
     * Owns the timerTask chain. Every removeCallbacks(timerTask) must use this same instance, or
     * the loop keeps running.
     */
    private val handler = Handler()
    private val presenterLazy by lazy { PracticeExamPresenter() }

    /**
     * 每秒执行一次的计时任务
     */
    private val timerTask = object : Runnable {
        // Reposts itself at the end of every run, so the chain lasts until removeCallbacks is
        // called. Posting it again while it is already queued would start a second chain and
        // double the tick rate.
        override fun run() {
            expandSecond++
            if (timeLimit == 0) {
                // Count-up mode, used for untimed exams and for overtime. remainingTime then holds
                // elapsed seconds.
                remainingTime++
                findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatMinSecColon(remainingTime)
            } else if (timeLimit >= 1) {
                // Count-down mode, reached only while timeLimit is at least 1. Once timeLimit is
                // set to -1 below, neither branch runs, so the text stops changing.
                remainingTime--
                if (remainingTime == 0) {
                    // Counts unanswered leaf questions: each child of a composite page, or the
                    // page itself otherwise. A null and an empty stu_answer both count, so answers
                    // [A], [] and null give 2.
                    var noAnswerCount = 0
                    subjectList.forEach { subjectList ->
                        if (subjectList.category_value == 2001) {
                            if (!subjectList.child_list.isNullOrEmpty()) {
                                subjectList.child_list?.forEach {
                                    if (it.stu_answer == null || it.stu_answer!!.isEmpty()) {
                                        noAnswerCount += 1
                                    }
                                }
                            }
                        } else {
                            if (subjectList.stu_answer == null || subjectList.stu_answer!!.isEmpty()) {
                                noAnswerCount += 1
                            }
                        }
                    }
                    // The dialog answer arrives later through setCallback. This tick finishes and
                    // keeps rescheduling in the meantime.
                    PracticeHandlerDialog.create(supportFragmentManager, "交卷时间到，你还有${noAnswerCount}道题未作答，是否确认交卷?")
                        .setCallback {
                            // A false result submits at once. A true or null result lets answering
                            // go on.
                            if (it != null && !it) {
                                // Inside this lambda, "this" is the timerTask object, so this call
                                // ends its own chain.
                                handler.removeCallbacks(this)// 停止倒计时任务
                                // Builds the same payload as submitPapers but skips its
                                // confirmation dialog, so the request goes out directly.
                                submitList.clear()
                                val map: MutableMap<String, Any> = mutableMapOf()
                                map["paper_id"] = paperId
                                map["state"] = 1
                                map["expand_second"] = expandSecond
                                map["last_topic_no"] = lastTopicNo
                                val list = mutableListOf<Map<String, Any?>>()

                                subjectList.forEach { subjectList ->
                                    if (subjectList.category_value == 2001) {
                                        if (!subjectList.child_list.isNullOrEmpty()) {
                                            //过滤主观题
                                            val subList = subjectList.child_list?.filterTo(ArrayList()) {
                                                it.category_value == 2000
                                            }
                                            if (!subList.isNullOrEmpty()) {
                                                submitList.add(
                                                    SubjectList(
                                                        paper_id = subjectList.paper_id,
                                                        topic_category_id = subjectList.topic_category_id,
                                                        category_value = subjectList.category_value,
                                                        category_name = subjectList.category_name,
                                                        topic_score = subjectList.topic_score,
                                                        remark = subjectList.remark,
                                                        paper_topic_id = subjectList.paper_topic_id,
                                                        exam_topic_id = subjectList.exam_topic_id,
                                                        topic_no = subjectList.topic_no,
                                                        topic_title = subjectList.topic_title,
                                                        answer = subjectList.answer,
                                                        analysis = subjectList.analysis,
                                                        is_collect = subjectList.is_collect,
                                                        is_mark = subjectList.is_mark,
                                                        exam_channel = subjectList.exam_channel,
                                                        stu_answer = subjectList.stu_answer,
                                                        point_name = subjectList.point_name,
                                                        difficult_degree = subjectList.difficult_degree,
                                                        note_content = subjectList.note_content,
                                                        itemList = subjectList.itemList,
                                                        child_list = subList,
                                                        score = subjectList.score,
                                                    )
                                                )
                                            }
                                            // Every child goes into item_list, subjective or not,
                                            // and a missing answer is sent as an empty list.
                                            subjectList.child_list?.forEach {
                                                val answerPut: MutableMap<String, Any> = mutableMapOf()
                                                answerPut["exam_topic_id"] = it.exam_topic_id
                                                answerPut["paper_topic_id"] = it.paper_topic_id
                                                answerPut["stu_answer"] = it.stu_answer ?: arrayListOf<String>()
                                                list.add(answerPut)
                                            }
                                        }
                                    } else {
                                        // A subjective single question is added as the same
                                        // object, not as a copy.
                                        if (subjectList.category_value == 2000) {
                                            submitList.add(subjectList)
                                        }
                                        val answerPut: MutableMap<String, Any> = mutableMapOf()
                                        answerPut["exam_topic_id"] = subjectList.exam_topic_id
                                        answerPut["paper_topic_id"] = subjectList.paper_topic_id
                                        answerPut["stu_answer"] = subjectList.stu_answer ?: arrayListOf<String>()
                                        list.add(answerPut)
                                    }
                                }
                                map["item_list"] = list
                                // The map is encoded to a string by JsonUtils.encoder before it
                                // reaches the presenter, exactly as in submitPapers.
                                presenterLazy.requestMistakeDelete(JsonUtils.encoder.encode(map))
                            } else {
                                // Answering goes on past the limit: the clock counts the
                                // overtime up from 00:00.
                                timeLimit = 0
                            }
                        }
                    // Set right after the dialog is shown, without waiting for the answer, so
                    // the clock holds at 00:00 while the dialog is open. The runnable keeps
                    // reposting itself, so expandSecond goes on counting meanwhile.
                    timeLimit = -1
                }
                // Also runs on the tick that reaches zero, so 00:00 is drawn before the -1 mode
                // freezes the display.
                findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatMinSecColon(remainingTime)
            }
            // Rescheduled on every run, even after a submit dialog has been shown; only
            // removeCallbacks ends the chain.
            handler.postDelayed(this, 1000)//延迟1s
        }
    }

    /**
     * Relies on title, totalCount, subjectList and fragments having been filled by initData, so
     * initData must run first.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tv_title).text = title
        findViewById<AppCompatTextView>(R.id.tv_total_num).text = "/$totalCount"
        moreWindow = PracticeMenuPopup(this, true)
        // Keeps every page's fragment created while off screen. setCurrentIndex, theme calls and
        // answer events can then reach pages that are not shown.
        findViewById<ViewPager2>(R.id.test_viewPager).offscreenPageLimit = fragments.size//实现预加载
        findViewById<ViewPager2>(R.id.test_viewPager).adapter = adapterLazy//初始化题目列表
        // Finds the page that holds topicNo. A single page matches on its own topic_no, and a
        // composite page matches on one of its children, whose fragment is also told which child
        // to show. The loop continues past a match.
        if (subjectList.isNotEmpty()) {
            subjectList.forEachIndexed { index, subjectList ->
                if (subjectList.category_value != 2001 && subjectList.topic_no == topicNo) {
                    findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subjectList.is_mark
                    findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subjectList.is_collect
                    examTopicId = subjectList.exam_topic_id
                    findViewById<AppCompatTextView>(R.id.tv_subject_type).text = subjectList.category_name
                    lastTopicNo = subjectList.topic_no
                    findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(index)
                } else {
                    if (!subjectList.child_list.isNullOrEmpty()) {
                        subjectList.child_list?.forEachIndexed { i, list ->
                            if (list.topic_no == topicNo) {
                                // A composite page hides the mark button and right_ly.
                                updateSignVisibility(2001)
                                // Set here so that later calls on fragments[currentPosition]
                                // address this composite page.
                                currentPosition = index
                                findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(index)
                                examTopicId = list.exam_topic_id
                                findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = list.is_collect
                                (fragments[index] as PracticeExamFragment).setCurrentIndex(i)
                            }
                        }
                    }
                }
            }
            // Shows the requested number even when no page matched it.
            findViewById<AppCompatTextView>(R.id.tv_num).text = topicNo.toString()
        }
        // Counting starts only now that the views exist. Pausing, submitting and onDestroy remove
        // it again.
        handler.post(timerTask)// 启动倒计时任务
        // Turns btn_play a full circle every 3 s, repeating indefinitely. togglePlayback pauses
        // and resumes it together with the sound.
        rotateAnimator = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.btn_play), "rotation", 0f, 360f)
        rotateAnimator?.duration = 3000
        rotateAnimator?.repeatCount = ValueAnimator.INFINITE
        rotateAnimator?.repeatMode = ValueAnimator.RESTART
    }

    /**
     * Reads the intent extras and builds one fragment per question, so it must run before
     * initView.
     */
    override fun initData() {
        presenterLazy.attachView(this)
        title = intent.getStringExtra("Title") ?: ""
        // A missing or empty list leaves subjectList empty, and then no fragments are built.
        intent.getSerializableExtra("Data")?.let {
            val data = it as SubjectListBean
            totalCount = data.count
            data.list?.let { data ->
                if (data.isNotEmpty()) {
                    subjectList.clear()
                    subjectList.addAll(data)
                }
            }
        }
        // Already in seconds, because Launcher.start multiplies minutes by 60 (30 becomes 1800). A
        // value of 0 means untimed.
        timeLimit = intent.getIntExtra("Time", 0)
        remainingTime = timeLimit//剩余时间
        paperId = intent.getStringExtra("PaperId") ?: ""
        topicNo = intent.getIntExtra("TopicNo", 1)
        noTimeLimit = timeLimit == 0//不限制时间
        for (i in subjectList.indices) {
            val examTestFragment = PracticeExamFragment.newInstance(subjectList[i], totalCount)
            fragments.add(examTestFragment)
        }
        // Loads R.raw.test once. Looping keeps it playing until it is paused or the activity is
        // destroyed.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.test)
            player?.isLooping = true
        }
    }

    /**
     * Lets callers outside the activity choose which question mark and collect act on, because
     * onPageSelected only sets examTopicId for single pages.
     */
    fun setExamTopicId(id: String) {
        this.examTopicId = id
    }

    override fun initEvent() {
        // Pauses the clock while StopTimeDialog shows the elapsed time and progress. The dialog
        // callback restarts timerTask with an immediate post.
        findViewById<RelativeLayout>(R.id.time_ly).setOnClickListener {
            handler.removeCallbacks(timerTask)
            StopTimeDialog.show(supportFragmentManager, expandSecond, "$lastTopicNo", findViewById<AppCompatTextView>(R.id.tv_total_num).text.toString()).callback = {
                handler.post(timerTask)
            }
        }
        findViewById<AppCompatImageButton>(R.id.btn_more).setOnClickListener {
            moreWindow?.show(findViewById<AppCompatImageButton>(R.id.btn_more))
            // The callback is reassigned on every open. Codes 0–2 pick a theme, 3–4 switch
            // auto-advance on or off, and 5–7 pick text size 12, 16 or 18.
            moreWindow?.callback = {
                when (it) {
                    0 -> {
                        timeMode = 0
                        applyNightTheme()
                    }

                    1 -> {
                        timeMode = 1
                        applyEyeHelpTheme()
                    }

                    2 -> {
                        timeMode = 2
                        applyWhiteTheme()
                    }

                    3 -> {
                        autoNext = true
                    }

                    4 -> {
                        autoNext = false
                    }

                    5 -> {
                        textSize = 12f
                        updateTextSize()
                    }

                    6 -> {
                        textSize = 16f
                        updateTextSize()
                    }

                    7 -> {
                        textSize = 18f
                        updateTextSize()
                    }
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_subject_type).setOnClickListener {
           // Shows the remark of the current page's entry; on a composite page that is the
           // parent's remark.
           val explainPopup =  PracticeExplainPopup.create(this,subjectList[currentPosition].remark)
            explainPopup?.show(it)

        }

        findViewById<AppCompatImageView>(R.id.btn_play).setOnClickListener {
            togglePlayback()
        }
        // Sends examTopicId to the presenter. The local is_collect flag and the button state
        // change only in collectSuccess.
        findViewById<AppCompatTextView>(R.id.btn_collect).setOnClickListener {
            //收藏
            val collectMap: MutableMap<String, Any> = mutableMapOf()
            collectMap["exam_topic_id"] = examTopicId
            presenterLazy.requestMistakeDetail(JsonUtils.encoder.encode(collectMap))
        }
        findViewById<AppCompatTextView>(R.id.btn_answer).setOnClickListener {
            // The sheet is rebuilt from the current answers every time it is opened.
            val answerSheetList = ArrayList<AnswerSheetBean>()
            // 先提取所有唯一topic_type_name
            val typeNames: MutableList<String> = mutableListOf()
            // Makes one group per distinct category_name, in first-seen order. Each group's type
            // value comes from the first entry that carries that name.
            subjectList.forEach { sub ->
                if (!containsName(sub.category_name, typeNames)) {
                    typeNames.add(sub.category_name)
                    answerSheetList.add(AnswerSheetBean(sub.category_value, sub.category_name, arrayListOf()))
                }
            }
            //同一组合并在一起
            for (answerSheetBean in answerSheetList) {
                for (sub in subjectList) {
                    if (sub.category_name == answerSheetBean.topic_type_name) {
                        if (sub.category_value == 2001) {
                            if (!sub.child_list.isNullOrEmpty()) {
                                for (list in sub.child_list!!) {
                                    answerSheetBean.topic_list.add(
                                        TopicList(
                                            topic_no = list.topic_no,
                                            is_mark = list.is_mark,
                                            is_answer = list.stu_answer ?: arrayListOf(),
                                            is_correct = null
                                        )
                                    )
                                }
                            }
                        } else {
                            answerSheetBean.topic_list.add(
                                TopicList(
                                    topic_no = sub.topic_no,
                                    is_mark = sub.is_mark,
                                    is_answer = sub.stu_answer ?: arrayListOf(),
                                    is_correct = null
                                )
                            )
                        }
                    }
                }
            }
            // The popup is created once with mode 2 and afterwards only refreshed with the new
            // list and highlight.
            answerSheetWindow?.apply {
                refresh(answerSheetList, lastTopicNo)
            } ?: let {
                answerSheetWindow = PracticeAnswerPopupWindow(this, answerSheetList, lastTopicNo, 2)
            }
            answerSheetWindow?.show(findViewById<LinearLayout>(R.id.parentLayout), Gravity.BOTTOM, 0, 0)
            // A topicNumber of -1 means submit. Any other value is a jump target, matched by topic
            // number rather than by page index.
            answerSheetWindow?.onItemSelectedListener = setOnItemSelectedListener@{ type, topicNumber ->
                if (topicNumber == -1) {
                    //交卷
                    submitPapers()
                } else {
                    lastTopicNo = topicNumber
                    // Single questions: open the page whose topic_no matches; return@ ends the
                    // listener at the first match.
                    if (type != 2001) {
                        subjectList.forEachIndexed { index, subList ->
                            if (subList.topic_no == topicNumber) {
                                // Set before setCurrentItem so that onPageSelected sees it. If the
                                // target is already the current page, ViewPager2 fires no
                                // callback, and the flag stays set until the next page change.
                                pendingJump = true
                                findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(index)
                                return@setOnItemSelectedListener
                            }
                        }
                    } else {
                        // Composite questions: search the children of each 2001 page, open that
                        // page and tell its fragment to show child i. The break leaves only the
                        // child loop, so the page scan continues.
                        subjectList.forEachIndexed { index, subList ->
                            if (subList.category_value == 2001) {
                                if (!subList.child_list.isNullOrEmpty()) {
                                    for ((i, list) in subList.child_list!!.withIndex()) {
                                        if (list.topic_no == topicNumber) {
                                            pendingJump = true
                                            findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(index)
                                            (fragments[index] as PracticeExamFragment).setCurrentIndex(i)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // Works like collect: examTopicId is sent, and is_mark flips only in showMistakeResult.
        // The button is hidden on composite pages, so it acts only on single questions.
        findViewById<AppCompatTextView>(R.id.btn_sign).setOnClickListener {
            //标记
            val markMap: MutableMap<String, Any> = mutableMapOf()
            markMap["exam_topic_id"] = examTopicId
            presenterLazy.requestMistakeAdd(JsonUtils.encoder.encode(markMap))
        }
        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            submitPapers()
        }
        findViewById<ViewPager2>(R.id.test_viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // Runs on every page change, including pages reached by auto-advance or by a jump.
                updateSignVisibility(subjectList[position].category_value)
                findViewById<AppCompatTextView>(R.id.tv_subject_type).text = subjectList[position].category_name
                // Only single pages update lastTopicNo, currentIndex, examTopicId and the button
                // states. On composite pages these keep their earlier values unless setExamTopicId
                // or updateCollectState changes them.
                if (subjectList[position].category_value != 2001) {
                    lastTopicNo = subjectList[position].topic_no
                    currentIndex = position
                    examTopicId = subjectList[position].exam_topic_id
                    findViewById<AppCompatTextView>(R.id.tv_num).text = subjectList[position].topic_no.toString()
                    findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subjectList[position].is_mark
                    findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subjectList[position].is_collect
                }
                // Reapplies the current theme and text size to the newly selected page, because
                // those helpers touch only fragments[currentPosition]. After an answer-sheet jump
                // it waits 250 ms; otherwise it is posted with no delay.
                Handler().postDelayed({
                    when (timeMode) {
                        0 -> applyNightTheme()
                        1 -> applyEyeHelpTheme()
                        2 -> applyWhiteTheme()
                    }
                    updateTextSize()
                }, if (pendingJump) 250L else 0L)
                // Cleared right after the delay has been chosen, so only the jump's own page
                // change is delayed.
                pendingJump = false
            }
        })
        //接收作答结果
        RxBus.getInstance().register(this, "test_tag", object : RxBus.EventListener<HashMap<String, Any>> {
            // An event carries "topic_no" and "answer". The answer is stored on the matching
            // subjectList object, which every submission payload later reads.
            override fun onEvent(values: HashMap<String, Any>) {
                // The shown page is a single question, but the event may come from another page's
                // fragment kept alive off screen. Topic numbers are therefore compared before
                // writing.
                if (subjectList[currentPosition].category_value != 2001) {
                    // values["topic_no"] is compared with equals, so it only matches when it
                    // arrives as an Int.
                    if (subjectList[currentPosition].topic_no != values["topic_no"]) {
                        //客观题
                        subjectList.forEach { question ->
                            if (question.category_value != 2001 && question.topic_no == values["topic_no"]) {
                                // A null answer leaves the stored answer unchanged but still
                                // allows auto-advance.
                                if (values["answer"] != null) {
                                    question.stu_answer = values["answer"] as ArrayList<String>
                                }
                                if (autoNext) {
                                    when (question.category_value) {
                                        1000, 1004 -> {
                                            // Moves to the page after the answered question's own
                                            // page; a composite page before it holds several topic
                                            // numbers, so topic_no is not a page index.
                                            findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(subjectList.indexOf(question) + 1)
                                        }
                                    }
                                }
                                // Returns from onEvent after the first matching question.
                                return
                            }
                        }
                    } else {
                        //客观题
                        if (values["answer"] != null) {
                            subjectList[currentPosition].stu_answer = values["answer"] as ArrayList<String>
                        }
                        if (autoNext) {
                            when (subjectList[currentPosition].category_value) {
                                1000, 1004 -> {
                                    // ViewPager2 clamps the index, so on the last page this leaves
                                    // the pager where it is.
                                    findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(currentPosition + 1)
                                }
                            }
                        }
                    }
                } else {
                    //复合题
                    val list = subjectList[currentPosition].child_list
                    // Composite page: only the children of the page on screen are searched.
                    list?.forEachIndexed { index, question ->
                        if (question.topic_no == values["topic_no"]) {
                            if (values["answer"] != null) {
                                question.stu_answer = values["answer"] as ArrayList<String>
                            }
                            if (autoNext) {
                                when (question.category_value) {
                                    1000, 1004 -> {
                                        // After the last child the pager moves to the next page;
                                        // otherwise the same fragment shows the next child.
                                        if (index == list.size - 1) {
                                            findViewById<ViewPager2>(R.id.test_viewPager).setCurrentItem(currentPosition + 1)
                                        } else
                                            (fragments[currentPosition] as PracticeExamFragment).setCurrentIndex(index + 1)
                                    }
                                }
                            }
                            return
                        }
                    }
                }
            }
        })
    }

    /**
     * Stops the clock, builds the state-1 payload and asks for confirmation. An empty-list answer
     * counts as answered here, unlike the timeout count, because only a null stu_answer clears
     * noDone.
     */
    private fun submitPapers() {
        handler.removeCallbacks(timerTask)// 停止倒计时任务
        submitList.clear()
        val map: MutableMap<String, Any> = mutableMapOf()
        map["paper_id"] = paperId
        map["state"] = 1
        map["expand_second"] = expandSecond
        map["last_topic_no"] = lastTopicNo
        val list = mutableListOf<Map<String, Any?>>()
        // Stays true only when every leaf question has a non-null stu_answer. It picks the dialog
        // text and nothing else.
        var noDone = true
        subjectList.forEach { subjectList ->
            if (subjectList.category_value == 2001) {
                if (!subjectList.child_list.isNullOrEmpty()) {
                    // Collects this composite page's subjective children, which are the same
                    // objects as in subjectList.
                    val subList = ArrayList<SubjectList>()
                    subjectList.child_list?.forEach {
                        if (it.stu_answer == null) {
                            noDone = false
                        }
                        val answerPut: MutableMap<String, Any> = mutableMapOf()
                        answerPut["exam_topic_id"] = it.exam_topic_id
                        answerPut["paper_topic_id"] = it.paper_topic_id
                        answerPut["stu_answer"] = it.stu_answer ?: arrayListOf<String>()
                        list.add(answerPut)
                        if (it.category_value == 2000) {
                            subList.add(it)
                        }
                    }
                    // A composite page goes into submitList only if it has at least one subjective
                    // child.
                    if (subList.isNotEmpty()) {
                        submitList.add(
                            SubjectList(
                                paper_id = subjectList.paper_id,
                                topic_category_id = subjectList.topic_category_id,
                                category_value = subjectList.category_value,
                                category_name = subjectList.category_name,
                                topic_score = subjectList.topic_score,
                                remark = subjectList.remark,
                                paper_topic_id = subjectList.paper_topic_id,
                                exam_topic_id = subjectList.exam_topic_id,
                                topic_no = subjectList.topic_no,
                                topic_title = subjectList.topic_title,
                                answer = subjectList.answer,
                                analysis = subjectList.analysis,
                                is_collect = subjectList.is_collect,
                                is_mark = subjectList.is_mark,
                                exam_channel = subjectList.exam_channel,
                                stu_answer = subjectList.stu_answer,
                                point_name = subjectList.point_name,
                                difficult_degree = subjectList.difficult_degree,
                                note_content = subjectList.note_content,
                                itemList = subjectList.itemList,
                                child_list = subList,
                                score = subjectList.score,
                            )
                        )
                    }
                }
            } else {
                if (subjectList.stu_answer == null) {
                    noDone = false
                }
                if (subjectList.category_value == 2000) {
                    submitList.add(subjectList)
                }
                val answerPut: MutableMap<String, Any> = mutableMapOf()
                answerPut["exam_topic_id"] = subjectList.exam_topic_id
                answerPut["paper_topic_id"] = subjectList.paper_topic_id
                answerPut["stu_answer"] = subjectList.stu_answer ?: arrayListOf<String>()
                list.add(answerPut)
            }
        }
        map["item_list"] = list
        // True sends the payload. False or null restarts ticking after 1 s and leaves submitList
        // as built, to be cleared on the next attempt.
        BaseDialog.show(supportFragmentManager, if (noDone) "确认是否提交?" else "检测到您还有未作答的题目 确认是否提交?").setOnResultListener {
            if (it != null && it) {
                presenterLazy.requestMistakeDelete(JsonUtils.encoder.encode(map))
            } else {
                handler.postDelayed(timerTask, 1000)//延迟1s
            }
        }
    }

    /**
     * Does nothing while player is null. The animator resumes from its paused angle, or starts
     * from 0 on first use.
     */
    private fun togglePlayback() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
                rotateAnimator?.pause()
            } else {
                it.start()
                if (rotateAnimator?.isPaused == true) {
                    rotateAnimator?.resume()
                } else {
                    rotateAnimator?.start()
                }
            }
        }
    }

    /**
     * Colours the shared views for normal mode, then passes mode 2 to the current fragment only.
     * Other pages get the mode when onPageSelected reapplies it.
     */
    private fun applyWhiteTheme() {
        findViewById<LinearLayout>(R.id.parentLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<View>(R.id.test_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        findViewById<LinearLayout>(R.id.second_ly).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<ViewPager2>(R.id.test_viewPager).setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground))
        findViewById<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        findViewById<AppCompatTextView>(R.id.tv_total_num).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        findViewById<View>(R.id.bottom_view).setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        (fragments[currentPosition] as PracticeExamFragment).setThemeMode(2)
    }

    /**
     * Night colours for the shared views, then mode 0 for the current fragment only.
     */
    private fun applyNightTheme() {
        findViewById<LinearLayout>(R.id.parentLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_night))
        findViewById<View>(R.id.test_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        findViewById<LinearLayout>(R.id.second_ly).setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        findViewById<ViewPager2>(R.id.test_viewPager).setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_night))
        findViewById<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this, R.color.color_text_night))
        findViewById<AppCompatTextView>(R.id.tv_total_num).setTextColor(ContextCompat.getColor(this, R.color.color_text_night))
        findViewById<View>(R.id.bottom_view).setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_night))
        (fragments[currentPosition] as PracticeExamFragment).setThemeMode(0)
    }

    /**
     * Eye-care colours for the shared views, then mode 1 for the current fragment only.
     */
    private fun applyEyeHelpTheme() {
        findViewById<LinearLayout>(R.id.parentLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_eye_help))
        findViewById<View>(R.id.test_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        findViewById<LinearLayout>(R.id.second_ly).setBackgroundColor(ContextCompat.getColor(this, R.color.color_SecondTitle_eye_help))
        findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        findViewById<ViewPager2>(R.id.test_viewPager).setBackgroundColor(ContextCompat.getColor(this, R.color.color_title_bg_eye_help))
        findViewById<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this, R.color.color_text_eye_help))
        findViewById<AppCompatTextView>(R.id.tv_total_num).setTextColor(ContextCompat.getColor(this, R.color.color_text_eye_help))
        findViewById<View>(R.id.bottom_view).setBackgroundColor(ContextCompat.getColor(this, R.color.color_line))
        (fragments[currentPosition] as PracticeExamFragment).setThemeMode(1)
    }

    /**
     * Save-and-exit: true sends state 0 with every leaf answer through requestMistakeCount, and
     * any other result finishes without saving. The prompt text is the same whether or not
     * questions remain, and the clock keeps running while the dialog is open.
     */
    private fun showSignOutDialog() {
        PracticeSignOutDialog.create(supportFragmentManager, "检测到您还有未作答的题目\n是否保存退出?").setCallback {
            if (it != null && it) {
                val map: MutableMap<String, Any> = mutableMapOf()
                map["paper_id"] = paperId
                map["state"] = 0
                map["expand_second"] = expandSecond
                map["last_topic_no"] = lastTopicNo
                val list = mutableListOf<Map<String, Any?>>()
                subjectList.forEach { subjectList ->
                    if (subjectList.category_value == 2001) {
                        if (!subjectList.child_list.isNullOrEmpty()) {
                            subjectList.child_list?.forEach {
                                val answerPut: MutableMap<String, Any> = mutableMapOf()
                                answerPut["exam_topic_id"] = it.exam_topic_id
                                answerPut["paper_topic_id"] = it.paper_topic_id
                                answerPut["stu_answer"] = it.stu_answer ?: arrayListOf<String>()
                                list.add(answerPut)
                            }
                        }
                    } else {
                        val answerPut: MutableMap<String, Any> = mutableMapOf()
                        answerPut["exam_topic_id"] = subjectList.exam_topic_id
                        answerPut["paper_topic_id"] = subjectList.paper_topic_id
                        answerPut["stu_answer"] = subjectList.stu_answer ?: arrayListOf<String>()
                        list.add(answerPut)
                    }
                }
                map["item_list"] = list
                presenterLazy.requestMistakeCount(JsonUtils.encoder.encode(map))
            } else {
                finish()
            }
        }
    }

    /**
     * Sets the text size on the current fragment only; other pages receive it when they are
     * selected.
     */
    private fun updateTextSize() {
        (fragments[currentPosition] as PracticeExamFragment).setTextSize(textSize)
    }

    /**
     * Composite pages hide the mark button and right_ly; every other page type shows them.
     */
    private fun updateSignVisibility(type: Int) {
        if (type == 2001) {
            findViewById<AppCompatTextView>(R.id.btn_sign).visibility = View.GONE
            findViewById<LinearLayout>(R.id.right_ly).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.btn_sign).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.right_ly).visibility = View.VISIBLE
        }
    }

    /**
     * Flips the local is_mark of entry currentIndex and the button to match. msg is not used, and
     * any visible toast is cancelled.
     */
    override fun showMistakeResult(msg: String) {
        subjectList[currentIndex].is_mark = !subjectList[currentIndex].is_mark //反转
        findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subjectList[currentIndex].is_mark
        ToastUtils.toaster.cancel()
    }

    override fun showMistakeInfo(msg: String) {

    }

    /**
     * Closes the activity whenever the presenter reports this status.
     */
    override fun showMistakeStatus(msg: String) {
        finish()
    }

    /**
     * On a single page, currentIndex equals currentPosition after onPageSelected, so the shown
     * entry is flipped. On a composite page, the child whose exam_topic_id equals examTopicId is
     * flipped and its fragment is told. If no child matches, the toast is cancelled and nothing
     * changes.
     */
    override fun collectSuccess(msg: String) {
        if (subjectList[currentPosition].category_value != 2001) {
            subjectList[currentIndex].is_collect = !subjectList[currentIndex].is_collect//反转
            findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subjectList[currentIndex].is_collect
        } else {
            val childList = subjectList[currentPosition].child_list
            if (!childList.isNullOrEmpty()) {
                val subQuestion = childList.firstOrNull { question ->
                    question.exam_topic_id == examTopicId
                } ?: run {
                    ToastUtils.toaster.cancel()
                    return
                }
                subQuestion.is_collect = !subQuestion.is_collect
                findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = subQuestion.is_collect
                (fragments[currentPosition] as PracticeExamFragment).setCollect(subQuestion.is_collect)
            }
        }
        ToastUtils.toaster.cancel()
    }

    /**
     * When a timed exam has subjective questions, it asks whether to grade them by hand. Yes opens
     * GradeActivity and no opens the report. Untimed exams, or exams with no subjective questions,
     * go straight to the report, and every path finishes the activity.
     */
    override fun showMistakeDeleted(bean: String) {
        if (submitList.isNotEmpty() && !noTimeLimit) {
            ScoreDialog.show(supportFragmentManager, "检测到您还有主观题没手动评分 确认是否提交?").callback = {
                if (it != null && it) {
                    // Renumbers leaf questions 1..n in submitList order, and listNo ends at n. A
                    // single 2000 question followed by a composite with two subjective children
                    // gives 1, 2, 3 and listNo 3. These objects are shared with subjectList, so
                    // their topic_no changes there too.
                    var subListNo = 1
                    var listNo = 0
                    submitList.forEach {
                        if (it.category_value == 2001) {
                            if (!it.child_list.isNullOrEmpty()) {
                                it.child_list?.forEach { question ->
                                    question.topic_no = subListNo
                                    subListNo++
                                    listNo++
                                }
                            }
                        } else {
                            it.topic_no = subListNo
                            subListNo++
                            listNo++
                        }
                    }
                    GradeActivity.launch(this, submitList, bean, listNo)
                } else {
                    ExamReportActivity.launch(this, bean)
                }
                finish()
            }
        } else {
            ExamReportActivity.launch(this, bean)
            finish()
        }
    }

    /**
     * Linear scan with ==, giving the same result as topicTypes.contains(typeName).
     */
    private fun containsName(typeName: String, topicTypes: List<String>): Boolean {
        topicTypes.forEach {
            if (it == typeName) {
                return true
            }
        }
        return false
    }

    /**
     * Sets lastTopicNo and the collect button state without touching any is_collect flag or
     * examTopicId.
     */
    fun updateCollectState(lastNo: Int, collected: Boolean) {
        this.lastTopicNo = lastNo
        findViewById<AppCompatTextView>(R.id.btn_collect).isSelected = collected
    }

    override fun layoutId() = R.layout.activity_practice_test

    /**
     * The close button opens the same save-and-exit dialog as the back key.
     */
    override fun initToolBar() {
        StatusBarHelper.config.setup(this)
        StatusBarHelper.config.attach(this, findViewById<RelativeLayout>(R.id.toolbar))
        findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            showSignOutDialog()
        }
    }

    override fun start() {
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.toaster.show(msg)
    }

    /**
     * Back opens the save dialog, and returning true consumes the key so the default back handling
     * never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSignOutDialog()//屏蔽返回键
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the clock, drops the RxBus listener and the popups, and stops the player if it is
     * playing before reset and release. The animator is ended last.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenterLazy.detachView()
        handler.removeCallbacks(timerTask)// 停止倒计时任务
        RxBus.getInstance().unregister(this)
        moreWindow?.dismiss()
        answerSheetWindow?.dismissPopup()
        moreWindow = null
        answerSheetWindow = null
        player?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
            it.release()
            player = null
        }
        rotateAnimator?.end()
    }

    /**
     * Packs the launch arguments into extras; SubjectListBean must be Serializable, because
     * initData reads it with getSerializableExtra.
     */
    companion object Launcher {
        fun start(
            context: Context?, title: String,
            data: SubjectListBean,
            time: Int,
            paper_id: String,
            topicNo: Int = 1
        ) {
            val itt = Intent(context, PracticeExamActivity::class.java)
            itt.putExtra("Title", title)
            itt.putExtra("Data", data)
            // Converts minutes to the seconds the timer uses, so 45 becomes 2700.
            itt.putExtra("Time", time * 60)
            itt.putExtra("PaperId", paper_id)
            itt.putExtra("TopicNo", topicNo)
            context?.startActivity(itt)
        }
    }
}
