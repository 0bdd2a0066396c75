/*
 * Shows a list of SubjectList items as one PracticeGradeFragment page each in a ViewPager2. The
 * grader can record scores, mark and collect items, and submit all scores for the sheet. initData
 * reads the launch extras and builds the fragments before initView attaches the adapter. The page
 * callback then keeps pagePosition, subjectIndex, topicId and currentTopicNo pointing at the shown
 * item. Scores arrive over RxBus under "test_tag" and are written into subjects, from which both
 * the answer-sheet popup and the submit request are rebuilt. Items with category_value 2001 carry
 * a child_list, and every loop descends into those children instead of using the parent.
 */
package com.welvozo.dnwx.ui.practice.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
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
import com.welvozo.dnwx.bean.TopicList
import com.welvozo.dnwx.practice.contract.PracticeSubmitContract
import com.welvozo.dnwx.ui.practice.fragment.PracticeGradeFragment
import com.welvozo.dnwx.ui.practice.mvp.presenter.GradePresenter
import com.welvozo.dnwx.view.popwindow.PracticeAnswerPopupWindow
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup
import kotlinx.android.synthetic.main.activity_grade.*

class GradeActivity : BaseActivity(), PracticeSubmitContract.View2 {
    // Created on first use; attached in initData and detached in onDestroy, so view callbacks only
    // reach this activity while it is alive.
    private val presenter by lazy { GradePresenter() }
    // Indexed by page position: subjects[i] backs fragments[i], so both lists must keep the same
    // length and order.
    private val subjects = ArrayList<SubjectList>()//答题卡的完整题目
    private var answerPopup: PracticeAnswerPopupWindow? = null
    private val fragments = ArrayList<Fragment>()
    // First touched in initView, after initData has filled fragments, and it shares that same list
    // instance.
    private val mAdapter by lazy { BaseFragmentAdapter2(this, fragments) }
    // Updated on every page change. subjectIndex below changes only on pages whose category_value
    // is not 2001, so on a 2001 page it still points at the last other page viewed.
    private var pagePosition: Int = 0
    private var sheetId: String = ""
    private var totalSize: Int = 0 //总共题数
    private var subjectIndex: Int = 0 //当前的索引
    // Sent as exam_topic_id by the mark and collect buttons; set on non-2001 page selection and
    // through setTopicId.
    private var topicId: String = ""
    // Passed to the answer-sheet popup as the number to highlight; starts at 1 before any page is
    // selected.
    private var currentTopicNo: Int = 1     //全部时候的题号
    override fun layoutId(): Int = R.layout.activity_grade

    override fun start() {
    }

    override fun initData() {
        presenter.attachView(this)
        if (intent.getSerializableExtra("Data") != null){
            subjects.addAll(intent.getSerializableExtra("Data") as ArrayList<SubjectList>)
        }else{
            finish()
        }
        // Missing SheetId becomes an empty string, which is still sent as sheet_id in every
        // submitted score map.
        sheetId = intent.getStringExtra("SheetId")?:""
        // Defaults to 0; shown as "/N" in initView and handed to every fragment.
        totalSize = intent.getIntExtra("TotalSize",0)
        // One fragment per subject, in list order, which is what makes page position equal to
        // subject index.
        subjects.forEach {
            fragments.add(
                PracticeGradeFragment.newInstance(it, totalSize)
            )
        }
    }

    override fun initToolBar() {
        titleName.text = "评分"
        toolbar.setNavigationOnClickListener { finish() }
        StatusBarHelper.statusBarLightMode(this)
        StatusBarHelper.fitToolbar(this,toolbar)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        tv_total_num.text = "/$totalSize"
        // All pages are kept offscreen so every fragment stays attached. With no fragments, the
        // default constant is used, because ViewPager2 rejects a limit of 0.
        grade_viewPager.offscreenPageLimit = if (fragments.isNotEmpty()) fragments.size else ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        grade_viewPager.adapter = mAdapter
    }

    override fun initEvent() {
        grade_viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Runs on each selection, including the first page when the adapter is set.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pagePosition = position
                updateActionsVisibility(subjects[position].category_value)
                tv_subject_type.text = subjects[position].category_name
                // For 2001 pages, the number, mark and collect state and topicId are left
                // unchanged here; setTopicId and updateCollectState are the other writers of that
                // state.
                if (subjects[position].category_value != 2001){
                    currentTopicNo = subjects[position].topic_no
                    subjectIndex = position
                    topicId = subjects[position].exam_topic_id
                    tv_num.text = subjects[position].topic_no.toString()
                    btn_sign.isSelected = subjects[position].is_mark
                    btn_collect.isSelected = subjects[position].is_collect
                }
            }
        })
//        展示学习内容
        tv_subject_type.setOnClickListener {
            // Shows the current page's remark; create may return null, in which case nothing is
            // shown.
            PracticeExplainPopup.create(this,subjects[pagePosition].remark)?.show(it)
        }
//        弹出答题卡
        btn_answer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Rebuilds the sheet on every open. The first pass makes one AnswerSheetBean per
                // distinct category_name in first-seen order. The second pass fills each group's
                // topic_list. Example: names A, B, A give groups [A, B], with both A items under
                // A.
                val mAnswerSheetData = ArrayList<AnswerSheetBean>()
                val mData = ArrayList<String>()
                subjects.forEach {
                    if (!listContains(it.category_name, mData)) {
                        mData.add(it.category_name)
                        val answerSheetBean = AnswerSheetBean(it.category_value, it.category_name, ArrayList())
                        mAnswerSheetData.add(answerSheetBean)
                    }
                }
                mAnswerSheetData.forEach { shetSh ->
                    subjects.forEach {
                        // Groups are matched by name, not category_value, so two categories
                        // sharing a name fall into one group.
                        if (it.category_name == shetSh.topic_type_name) {
                            // A 2001 item contributes one entry per child instead of itself; a
                            // null stu_answer becomes an empty list.
                            if (it.category_value == 2001){
                                if (!it.child_list.isNullOrEmpty()){
                                    it.child_list.forEach { childList ->
                                        shetSh.topic_list.add(
                                            TopicList(
                                                childList.topic_no,
                                                childList.is_mark,
                                                childList.stu_answer ?: ArrayList(),
                                                null
                                            )
                                        )
                                    }
                                }
                            }else{
                                shetSh.topic_list.add(
                                    TopicList(
                                        it.topic_no,
                                        it.is_mark,
                                        it.stu_answer ?: ArrayList(),
                                        null
                                    )
                                )
                            }
                        }
                    }
                }
                // The popup is built once and refreshed afterwards. The selection listener is
                // reassigned on every open and reads the activity's fields at call time.
                if (answerPopup == null) {
                    // build a Popupwindow on target activity
                    answerPopup =
                        PracticeAnswerPopupWindow(this@GradeActivity, mAnswerSheetData, currentTopicNo, 2)
                } else {
                    // notice the data changed
                    answerPopup?.refresh(mAnswerSheetData, currentTopicNo)
                }
                // show window
                answerPopup?.show(parentLayout, Gravity.BOTTOM, 0, 0)
//                进去指定题目详情页
                answerPopup?.onItemSelectedListener = setOnItemSelectedListener@{ category_value, topicNo ->
                    if (topicNo == -1) { //提交
                        // This dialog builds the same request list as btn_submit below.
                        BaseDialog
                            .showDialog(supportFragmentManager, "确认是否提交")
                            .setOnConfirmListener {
                                // One map per scored item, with 2001 children flattened and
                                // sheet_id repeated in each map. Example: one plain item plus a
                                // 2001 item with two children gives three maps.
                                val reqList = ArrayList<HashMap<String, Any?>>()
                                subjects.forEach {
                                    if (it.category_value == 2001){
                                        if (!it.child_list.isNullOrEmpty()) {
                                            it.child_list.forEach { childList ->
                                                val reqMap = HashMap<String, Any?>()
                                                reqMap["sheet_id"] = sheetId
                                                reqMap["exam_topic_id"] = childList.exam_topic_id
                                                reqMap["score"] = childList.score
                                                reqMap["paper_topic_id"] = childList.paper_topic_id
                                                reqList.add(reqMap)
                                            }
                                        }
                                    }else{
                                        val reqMap = HashMap<String, Any?>()
                                        reqMap["sheet_id"] = sheetId
                                        reqMap["exam_topic_id"] = it.exam_topic_id
                                        reqMap["score"] = it.score
                                        reqMap["paper_topic_id"] = it.paper_topic_id
                                        reqList.add(reqMap)
                                    }
                                }
                                presenter.let {
                                    it.submitPracticeCollect(JsonUtils.mapToJson(reqList))
                                }
                            }
                    }else{
                        // Set before navigating, so the next popup open highlights the chosen
                        // number.
                        currentTopicNo = topicNo
                        if (category_value == 2001){
                            // categoryIndex counts every subject, not only 2001 ones, so it equals
                            // the page position. childIndex is the position inside that item's
                            // child_list, which is passed to the fragment.
                            var categoryIndex = 0
                            subjects.forEach {
                                if (it.category_value == 2001){
                                    if (!it.child_list.isNullOrEmpty()){
                                        var childIndex = 0
                                        // return@inner leaves only the child loop; the outer loop
                                        // keeps running and keeps incrementing categoryIndex.
                                        run inner@{
                                            it.child_list.forEach { child ->
                                                if (child.topic_no == topicNo){
                                                    grade_viewPager.currentItem = categoryIndex
                                                    val frag = fragments[categoryIndex] as PracticeGradeFragment
                                                    frag.setCurrentPosition(childIndex)
                                                    return@inner
                                                }
                                                childIndex++
                                            }
                                        }
                                    }
                                }
                                categoryIndex++
                            }
                        }else{
                            // Matches only the parent items' topic_no and stops at the first hit
                            // through return@setOnItemSelectedListener.
                            var index = 0
                            subjects.forEach {
                                if (it.topic_no == topicNo){
                                    grade_viewPager.currentItem = index
                                    return@setOnItemSelectedListener
                                }
                                index++
                            }
                        }
                    }
                }
            }

        })
//        标记
        btn_sign.setOnClickListener {
            // Sends only the exam_topic_id. is_mark is flipped locally in showPracticeResult, not
            // here.
            val hashMap = HashMap<String,Any?>()
            hashMap["exam_topic_id"] = topicId
            presenter.submitPracticeAnswer(JsonUtils.mapToJson(hashMap))
        }
//        收藏
        btn_collect.setOnClickListener {
            // Sends only the exam_topic_id; the local collect flag is flipped in collectSuccess.
            val hashMap = HashMap<String,Any?>()
            hashMap["exam_topic_id"] = topicId
            presenter.submitPracticeRecord(JsonUtils.mapToJson(hashMap))
        }

        btn_submit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                BaseDialog
                    .showDialog(supportFragmentManager, "确认是否提交")
                    .setOnConfirmListener {
                        // Same flattening as in the popup's submit branch: one map per plain item
                        // or per 2001 child.
                        val reqList = ArrayList<HashMap<String, Any?>>()
                        subjects.forEach {
                            if (it.category_value == 2001){
                                if (!it.child_list.isNullOrEmpty()) {
                                    it.child_list.forEach { childList ->
                                        val reqMap = HashMap<String, Any?>()
                                        reqMap["sheet_id"] = sheetId
                                        reqMap["exam_topic_id"] = childList.exam_topic_id
                                        reqMap["score"] = childList.score
                                        reqMap["paper_topic_id"] = childList.paper_topic_id
                                        reqList.add(reqMap)
                                    }
                                }
                            }else{
                                val reqMap = HashMap<String, Any?>()
                                reqMap["sheet_id"] = sheetId
                                reqMap["exam_topic_id"] = it.exam_topic_id
                                reqMap["score"] = it.score
                                reqMap["paper_topic_id"] = it.paper_topic_id
                                reqList.add(reqMap)
                            }
                        }
                        presenter.let {
                            it.submitPracticeCollect(JsonUtils.mapToJson(reqList))
                        }
                    }
            }

        })

//        接受指定题目的分数并保存
        RxBus.getDefault().subscribe(this, "test_tag",object : RxBus.EventListener<HashMap<String,Any?>> {
            // Expects "topic_no" as an Int and "score" as any value whose toString parses as a
            // Float, so a score of 3 is stored as 3.0f. A null event throws at the !! and a
            // non-numeric score throws NumberFormatException. A non-Int topic_no matches nothing
            // because of the as? cast.
            override fun onEvent(evenData: HashMap<String, Any?>?) {
                val entry = evenData!!
                // The first pass writes the score to the first subject whose own topic_no matches,
                // whatever its category.
                run out@{
                    subjects.forEach {
                        if (it.topic_no == entry["topic_no"] as? Int) {
                            if (entry["score"] != null){
                                it.score = entry["score"].toString().toFloat()
                            }
                            return@out
                        }
                    }
                }
                // The second pass looks at the current page only: among its children for a 2001
                // page, otherwise at the page's item, falling back to the first non-2001 subject
                // with that number.
                if (subjects[pagePosition].category_value == 2001){
                    if (!subjects[pagePosition].child_list.isNullOrEmpty()){
                        run out@{
                            subjects[pagePosition].child_list!!.forEach {
                                if (it.topic_no == entry["topic_no"] as? Int) {
                                    if (entry["score"] != null){
                                        it.score = entry["score"].toString().toFloat()
                                    }
                                    return@out
                                }
                            }
                        }
                    }
                }else{
                    if (subjects[pagePosition].topic_no == entry["topic_no"] as? Int) {
                        if (entry["score"] != null){
                            subjects[pagePosition].score = entry["score"].toString().toFloat()
                        }
                    }else{
                        run out@{
                            subjects.forEach {
                                if (it.category_value != 2001 && it.topic_no == entry["topic_no"] as? Int) {
                                    if (entry["score"] != null){
                                        it.score = entry["score"].toString().toFloat()
                                    }

                                    return@out
                                }
                            }
                        }
                    }
                }
            }

        })
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showShort(msg)
    }

    override fun showPracticeStatus(msg: String) {
        // Opens the report for this sheet and closes grading, so the user cannot return to this
        // screen with Back.
        ExamReportActivity.launch(this,sheetId)
        finish()
    }

    override fun showPracticeResult(msg: String) {
        // Flips is_mark at subjectIndex, the last non-2001 page selected, and mirrors it on the
        // button.
        subjects[subjectIndex].is_mark = !subjects[subjectIndex].is_mark
        btn_sign.isSelected = subjects[subjectIndex].is_mark
        ToastUtils.showSuccess()
    }

    override fun collectSuccess(msg: String) {
        // For a 2001 page, finds the child whose exam_topic_id equals topicId, flips its flag and
        // pushes the new state into that page's fragment.
        if (subjects[pagePosition].category_value == 2001){
            if (!subjects[pagePosition].child_list.isNullOrEmpty()){
                run out@{
                    subjects[pagePosition].child_list!!.forEach {
                        if (it.exam_topic_id == topicId){
                            it.is_collect = !it.is_collect
                            btn_collect.isSelected = it.is_collect
                            val frag = fragments[pagePosition] as PracticeGradeFragment
                            frag.setCollected(it.is_collect)
                            return@out
                        }
                    }
                }
            }
        }else{
            // Otherwise, the item at subjectIndex is flipped, as in showPracticeResult.
            subjects[subjectIndex].is_collect = !subjects[subjectIndex].is_collect
            btn_collect.isSelected = subjects[subjectIndex].is_collect
        }
        ToastUtils.showSuccess()
    }

    private fun updateActionsVisibility(category: Int) {
        // The mark button and right_ly are hidden on 2001 pages and shown on all others.
        if(category == 2001){
            btn_sign.visibility = View.GONE
            right_ly.visibility = View.GONE
        }else{
            btn_sign.visibility = View.VISIBLE
            right_ly.visibility = View.VISIBLE
        }
    }
    //判断元素是否存在数组内
    private fun listContains(ele: String, list: List<String>): Boolean {
        // Returns on the first equal string, the same result as list.contains(ele).
        list.forEach {
            if(it == ele) return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter and unregistering from RxBus stops callbacks and score events
        // from reaching a destroyed activity.
        presenter.detachView()
        RxBus.getDefault().unregister(this)
    }
    fun setTopicId(id:String){
        // A public setter; it is the only way topicId changes while a 2001 page is shown.
        topicId = id
    }

    fun updateCollectState(topicNo: Int, collected: Boolean) {
        // Updates only the highlighted number and the button; subjects is not touched.
        currentTopicNo = topicNo
        btn_collect.isSelected = collected
    }

    companion object {
        /**
         * The extra keys must match those read in initData. data is put in as a Serializable
         * ArrayList, and with a null context nothing is started.
         */
        fun launch(context: Context?, data: ArrayList<SubjectList>, sheet_id: String,totalSize: Int) {
            val mIntent = Intent(context, GradeActivity::class.java)
            mIntent.putExtra("Data", data)
            mIntent.putExtra("SheetId", sheet_id)
            mIntent.putExtra("TotalSize", totalSize)
            context?.startActivity(mIntent)
        }
    }
}
