/*
 * Renders one practice question from the SubjectList passed in its arguments. It picks a layout
 * stub by category_value and wires the matching adapter. Answers leave in two ways: postAnswer
 * updates subject.stu_answer and posts on RxBus, while showAnalysis locks the inputs and fills the
 * analysis block. A material question builds child fragments of this same class and passes text
 * size and theme to the child at currentIndex, and the host is kept told of the shown child's
 * topic id and collect state. The setters touch views from an inflated stub, so they need initView
 * to have run.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.utils.HtmlUtils
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteDetailActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeTestActivity
import com.welvozo.dnwx.ui.practice.adapter.TestHandWritingAdapter
import com.welvozo.dnwx.ui.practice.adapter.TestMultipleChoiceAdapter
import com.welvozo.dnwx.ui.practice.adapter.TestSingleChoiceAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener
import kotlinx.android.synthetic.main.practice_analysis_block.*
import kotlinx.android.synthetic.main.practice_test_material.*
import kotlinx.android.synthetic.main.practice_test_multiple.*
import kotlinx.android.synthetic.main.practice_test_single.*
import kotlinx.android.synthetic.main.practice_test_subjective.*
import kotlinx.android.synthetic.main.practice_test_writing.*

/**
 * Practice mode: one question per page, answered like the exam page, but the correct answer and
 * the analysis are shown as soon as the question is answered (a single choice on the first pick,
 * the others on their confirm button). A material question (2001) pages its children, each in a
 * PracticeTestFragment of its own.
 */
class PracticeTestFragment : BaseFragment2(), PracticeMistakeContract.View2 {

    // Read from the DATA argument in initView; the lazy adapters capture its itemList and
    // stu_answer on first use, so it must be set before then.
    var subject: SubjectList? = null
    // Used only for the "/total" label of a material question and passed on to its children.
    private var totalNum = 0
    // JvmName avoids a clash between this property's setter and the setCurrentIndex(Int) function
    // below, which would have the same JVM signature.
    @set:JvmName("assignCurrentIndex")
    var currentIndex = 0
    // Set by showAnalysis, and nothing in this class clears it.
    var isAnalysisShown = false
    // Same clash as currentIndex, this time with setThemeMode(Int); the value starts at 2, the day
    // mode.
    @set:JvmName("assignThemeMode")
    var themeMode = 2
    var currentTextSize = 16f
    // Built on first use by PracticeTestPresenterFactory, attached in initView and detached in
    // onDestroy.
    val presenter: PracticeExamPresenter by lazy(PracticeTestPresenterFactory)

    // Child pages of a material question in child_list order, so each list index matches its pager
    // position.
    private val fragments = ArrayList<Fragment>()
    // These lazy adapters read subject when first accessed, so touching one before initView sets
    // subject would give them null lists.
    private val singleAdapter by lazy { TestSingleChoiceAdapter(context, subject?.itemList, subject?.stu_answer) }
    private val multipleAdapter by lazy { TestMultipleChoiceAdapter(context, subject?.itemList, subject?.stu_answer) }
    private val writingAdapter by lazy {
        TestHandWritingAdapter(context, subject?.itemList, subject?.stu_answer, childFragmentManager)
    }

    companion object {
        fun create(data: SubjectList, totalCount: Int) = PracticeTestFragment().apply {
            arguments = Bundle().apply {
                putSerializable("DATA", data)
                putInt("TotalNum", totalCount)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_practice_test

    @SuppressLint("SetTextI18n")
    override fun initView() {
        presenter.attachView(this)
        // as? yields null for a missing or wrongly typed DATA argument, and the early return below
        // then leaves the page empty.
        subject = arguments?.getSerializable("DATA") as? SubjectList
        totalNum = arguments?.getInt("TotalNum") ?: 0
        val bean = subject ?: return
        // Any non-empty stu_answer counts as answered, as happens when a question is reopened
        // after an earlier pick.
        val answered = !bean.stu_answer.isNullOrEmpty()
        when (bean.category_value) {
            // Single choice needs no confirm button, because one pick both posts and reveals (see
            // initEvent).
            1000, 1004 -> {
                inflateStub(R.id.single_choice_ly)
                showRichText(bean.topic_title, tv_single_content)
                single_rl.layoutManager = LinearLayoutManager(context)
                single_rl.adapter = singleAdapter
                // The adapter locks and reveals itself once an answer exists.
                if (answered) showAnalysis()
            }
            // Multiple choice, and the writing type below, post on every change but reveal only
            // when the confirm button is pressed.
            1001, 1002 -> {
                inflateStub(R.id.multiple_choice_ly)
                showRichText(bean.topic_title, tv_multiple_content)
                multiple_rl.layoutManager = LinearLayoutManager(context)
                multiple_rl.adapter = multipleAdapter
                btn_multiple_define.visibility = View.VISIBLE
                btn_multiple_define.setOnClickListener { showAnalysis() }
            }
            1003 -> {
                inflateStub(R.id.hand_writing_ly)
                showRichText(bean.topic_title, tv_writing_content)
                writing_rl.layoutManager = LinearLayoutManager(context)
                writing_rl.adapter = writingAdapter
                btn_writing_define.visibility = View.VISIBLE
                btn_writing_define.setOnClickListener { showAnalysis() }
            }
            2000 -> {
                inflateStub(R.id.subjective_writing_ly)
                showRichText(bean.topic_title, tv_subjective_content)
                // The !! holds because answered has already checked that stu_answer is non-empty,
                // and only its first entry is shown.
                if (answered) subjective_edt.text = bean.stu_answer!![0]
                subjective_edt.setOnClickListener(PracticeTestSubjectiveClickListener(this))
                btn_subjective_define.visibility = View.VISIBLE
                btn_subjective_define.setOnClickListener { showAnalysis() }
            }
            2001 -> {
                inflateStub(R.id.subjective_material_ly)
                showRichText(bean.topic_title, tv_material_content)
                val children = bean.child_list
                // A material question without children shows only its own text, and its paging and
                // marking listeners stay unset.
                if (!children.isNullOrEmpty()) {
                    tv_total_num.text = "/$totalNum"
                    // Every child receives the same totalNum for its own label.
                    children.forEach { fragments.add(create(it, totalNum)) }
                    // Keeping every child alive means paging never recreates one and loses its
                    // views or entered answers.
                    material_vp.offscreenPageLimit = fragments.size
                    material_vp.adapter = BaseFragmentAdapter2(this, fragments)
                    // currentIndex may have been set through setCurrentIndex before the view
                    // existed, and it is applied here.
                    material_vp.currentItem = currentIndex
                    btn_sign.isSelected = children[currentIndex].is_mark
                    tv_subject_type.text = children[currentIndex].category_name
                    tv_num.text = children[currentIndex].topic_no.toString()
                    (activity as PracticeTestActivity).updateExamTopicId(children[currentIndex].exam_topic_id)
                    material_vp.registerOnPageChangeCallback(PracticeTestPageCallback(bean, this))
                    tv_subject_type.setOnClickListener(PracticeTestRemarkClickListener(bean, this))
                    btn_sign.setOnClickListener(PracticeTestMarkClickListener(bean, this))
                }
                // Passing null still makes second_ly clickable, so taps on it are consumed instead
                // of reaching the views behind it.
                second_ly.setOnClickListener(null)
            }
        }
    }

    override fun initEvent() {
        // For a material question no branch matches here, because each child wires its own adapter
        // in its own initEvent.
        when (subject?.category_value) {
            // One pick both posts and reveals, and the chosen option is wrapped in a one-item
            // list.
            1000, 1004 -> singleAdapter.onOptionSelected = {
                postAnswer(arrayListOf(it))
                showAnalysis()
            }
            // Each change posts the whole current selection, so the last post before confirm is
            // what the receiver holds.
            1001, 1002 -> multipleAdapter.onAnswersChanged = { postAnswer(it) }
            1003 -> writingAdapter.onAnswersChanged = { postAnswer(it) }
        }
    }

    override fun lazyLoad() {}

    private fun inflateStub(id: Int) {
        // requireView throws if the fragment has no view yet, and since a ViewStub inflates only
        // once, each id is used once per view.
        requireView().findViewById<ViewStub>(id).inflate()
    }

    /**
     * Posts the answer of this page's question on "test_tag", where the activity stores it.
     */
    private fun postAnswer(answer: ArrayList<String>) {
        // Writing stu_answer locally keeps this SubjectList in step with what is posted.
        subject?.stu_answer = answer
        val map = HashMap<String, Any>()
        // A missing topic_no is sent as an empty string instead of being left out of the map.
        map["topic_no"] = subject?.topic_no ?: ""
        map["answer"] = answer
        RxBus.getDefault().post(map, "test_tag")
    }

    private fun showRichText(html: String?, view: TextView) {
        val content = html.orEmpty()
        // Content with paragraph tags, or with spans mixed with images, keeps its own layout with
        // autoFix off; anything else is auto-fixed and resized, and image content is cleaned
        // first. For example, "<p>x</p>" takes the first branch, while "a<img ...>" takes the
        // second and goes through cleanRichText.
        val builder = if (content.contains("<p") || (content.contains("<span") && content.contains("<img"))) {
            RichText.from(HtmlUtils.removeEmptySizeAttrs(content)).autoFix(false)
        } else {
            RichText.from(if (content.contains("<img")) HtmlUtils.cleanRichText(content) else content)
                .autoFix(true).resetSize(true)
        }
        // Tapping an image opens ImagePreviewer on all of the content's image urls, starting at
        // the tapped one.
        builder.singleLoad(false).showBorder(false).cache(CacheType.all)
            .scaleType(ImageHolder.ScaleType.fit_xy)
            .imageClick(OnImageClickListener { urls, position ->
                ImagePreviewer.previewImages(context, position, urls)
            })
            .into(view)
    }

    /**
     * Locks the answer and shows the correct answer with the analysis below the question.
     */
    @SuppressLint("SetTextI18n")
    private fun showAnalysis() {
        // With a null subject nothing is revealed and the flag stays false.
        val bean = subject ?: return
        isAnalysisShown = true
        when (bean.category_value) {
            // Single choice has no branch here, because its adapter locks itself once the pick is
            // made.
            1001, 1002 -> {
                multipleAdapter.readOnly = true
                multipleAdapter.notifyDataSetChanged()
                btn_multiple_define.visibility = View.GONE
            }
            1003 -> {
                writingAdapter.readOnly = true
                writingAdapter.notifyDataSetChanged()
                btn_writing_define.visibility = View.GONE
            }
            // For the subjective type only the confirm button hides, and subjective_edt is left as
            // it was.
            2000 -> btn_subjective_define.visibility = View.GONE
        }
        analysis_ly.visibility = View.VISIBLE
        // Tags are stripped from the tab-joined answer entries, so ["A","C"] shows A and C
        // separated by tabs after the label.
        tv_answer.text = "正确答案:\t" + HtmlUtils.removeAllTags(bean.answer.joinToString("\t"))
        showRichText(bean.analysis, tv_analysis)
        tv_kaopin.text = bean.exam_channel
        tv_testing_points.text = bean.point_name
        tv_testing_degree.text = bean.difficult_degree
        // A null note leaves tv_note_content at its layout visibility, while an empty non-null
        // note is still made visible.
        if (bean.note_content != null) {
            tv_note_content.visibility = View.VISIBLE
            tv_note_content.text = bean.note_content
        }
        // The note screen receives whatever tv_note_content currently shows, which is the note
        // text when one exists.
        btn_note.setOnClickListener {
            PracticeNoteDetailActivity.startActivity(context, bean.exam_topic_id, tv_note_content.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // The host shows one collect state and topic id for the whole page: follow the child shown.
        val children = subject?.child_list
        // This runs on every resume, so coming back from the note screen resyncs the host with the
        // child that material_vp currently shows.
        if (subject?.category_value == 2001 && !children.isNullOrEmpty()) {
            val child = children[material_vp.currentItem]
            (activity as PracticeTestActivity).updateTopicCollect(child.topic_no, child.is_collect)
            (activity as PracticeTestActivity).updateExamTopicId(child.exam_topic_id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // The size applies to the question text and its inputs; for a material question only the child
    // at currentIndex is told, and the others keep their size.
    fun setTextSize(size: Float) {
        currentTextSize = size
        when (subject?.category_value) {
            1000, 1004 -> {
                tv_single_content.textSize = size
                singleAdapter.setTextSize(size)
            }
            1001, 1002 -> {
                tv_multiple_content.textSize = size
                multipleAdapter.textSize = size
            }
            1003 -> {
                tv_writing_content.textSize = size
                writingAdapter.textSize = size
            }
            2000 -> {
                tv_subjective_content.textSize = size
                subjective_edt.textSize = size
            }
            2001 -> {
                tv_material_content.textSize = size
                (fragments.getOrNull(currentIndex) as? PracticeTestFragment)?.setTextSize(size)
            }
        }
    }

    // Alias of applyTheme.
    fun setThemeMode(mode: Int) = applyTheme(mode)

    /**
     * 0 night, 1 eye care, 2 day. Kept in themeMode so a child paged to later gets it too.
     */
    fun applyTheme(mode: Int) {
        themeMode = mode
        val app = BaseApplication.getContext()
        // Night uses the third-text colour for the question text, while eye care and day share the
        // primary text colour.
        val primary = ContextCompat.getColor(app, if (mode == 0) R.color.colorThirdText else R.color.colorPrimaryText)
        val secondary = ContextCompat.getColor(
            app,
            when (mode) {
                0 -> R.color.color_edit_night
                1 -> R.color.color_edit_eye_help
                else -> R.color.colorThirdText
            }
        )
        val editBackground: Drawable? = ContextCompat.getDrawable(
            app,
            when (mode) {
                0 -> R.drawable.shape_hand_writing_edit_night_bg
                1 -> R.drawable.shape_hand_writing_edit_eye_bg
                else -> R.drawable.shape_hand_writing_edit_bg
            }
        )
        // Each branch touches only views from the stub that its category inflated in initView.
        when (subject?.category_value) {
            1000, 1004 -> {
                tv_single_content.setTextColor(primary)
                singleAdapter.setTextColor(primary)
            }
            1001, 1002 -> {
                tv_multiple_content.setTextColor(primary)
                multipleAdapter.setContentTextColor(primary)
            }
            1003 -> {
                tv_writing_content.setTextColor(primary)
                writingAdapter.setEditStyle(secondary, editBackground)
            }
            2000 -> {
                tv_subjective_content.setTextColor(primary)
                subjective_edt.setHintTextColor(secondary)
                subjective_edt.setTextColor(secondary)
                subjective_edt.background = editBackground
            }
            2001 -> {
                tv_material_content.setTextColor(primary)
                // A Triple of background, number text colour and divider colour for the material
                // header.
                val (background, text, line) = when (mode) {
                    0 -> Triple(R.color.color_title_bg_night, R.color.color_text_night, R.color.color_SecondTitle_night)
                    1 -> Triple(R.color.color_title_bg_eye_help, R.color.color_text_eye_help, R.color.color_line)
                    else -> Triple(R.color.color_white, R.color.colorPrimaryText, R.color.color_line)
                }
                second_ly.setBackgroundColor(ContextCompat.getColor(app, background))
                tv_total_num.setTextColor(ContextCompat.getColor(app, text))
                top_view.setBackgroundColor(ContextCompat.getColor(app, line))
                // In day mode the pager gets the plain background colour, while night and eye care
                // reuse the header background.
                material_vp.setBackgroundColor(
                    ContextCompat.getColor(app, if (mode == 2) R.color.colorBackground else background)
                )
                (fragments.getOrNull(currentIndex) as? PracticeTestFragment)?.applyTheme(mode)
            }
        }
    }

    // Before the view exists only the index is stored and initView applies it later, and for other
    // categories the number is simply kept.
    fun setCurrentIndex(index: Int) {
        currentIndex = index
        // The view check keeps the pager from being touched before the view has been created.
        if (subject?.category_value == 2001 && view != null) material_vp.currentItem = index
    }

    fun setCollected(collected: Boolean) {
        // Uses the pager's current page rather than currentIndex, and getOrNull skips a missing
        // child list or a page outside it.
        subject?.child_list?.getOrNull(material_vp.currentItem)?.is_collect = collected
    }

    // Handled as the reply to a mark toggle: the child at currentIndex, not the pager's current
    // item, flips its is_mark, and btn_sign follows.
    override fun showMistakeResult(result: String) {
        val child = subject?.child_list?.getOrNull(currentIndex) ?: return
        child.is_mark = !child.is_mark
        btn_sign.isSelected = child.is_mark
        ToastUtils.showSuccess()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    override fun showMistakeDeleted(msg: String) {}

    override fun showMistakeStatus(status: String) {}

    override fun collectSuccess(msg: String) {}

    override fun showMistakeInfo(info: String) {}
}
