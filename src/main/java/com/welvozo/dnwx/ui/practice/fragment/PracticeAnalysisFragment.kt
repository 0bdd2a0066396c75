/*
 * Shows the worked answer and analysis for one practice question. The question's category_value
 * picks which ViewStub to inflate, and the title and analysis HTML are drawn with RichText. It
 * also fills the correct-answer, my-answer, metadata and note rows. Material questions (2001)
 * instead host one nested instance of this same fragment per child question in a ViewPager2, and
 * keep the host PracticeAnalysisActivity told which child is shown. The SubjectList comes in
 * through newInstance's arguments and is read in initView. Note edits return through an RxBus
 * subscription made in initEvent, and mark toggles return through the presenter's
 * showMistakeResult; onDestroy releases both the subscription and the presenter.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.activity.PracticeAnalysisActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeMistakeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeNoteDetailActivity
import com.welvozo.dnwx.ui.practice.adapter.AnalysisHandWritingAdapter
import com.welvozo.dnwx.ui.practice.adapter.AnalysisMultipleChoiceAdapter
import com.welvozo.dnwx.ui.practice.adapter.AnalysisSingleChoiceAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener

/**
 * Implements PracticeMistakeContract.View2, so the presenter reports loading, errors and mark
 * results back through the override methods further down.
 */
class PracticeAnalysisFragment : BaseFragment2(), PracticeMistakeContract.View2 {
    /**
     * Null until initView reads the "DATA" argument. While it is null, the category switch matches
     * no branch, so nothing is inflated or bound.
     */
    private var subject: SubjectList? = null
    /**
     * Read from the "Type" argument and handed unchanged to child fragments. In this class only
     * the value 3 has an effect: it turns on the student's-answer row in every bind method.
     */
    private var type: Int = 0
    /**
     * Shown as "/N" next to the material pager and forwarded to each child fragment.
     */
    private var totalNum: Int = 0
    /**
     * The setter is renamed on the JVM because the explicit setCurrentIndex(Int) below would
     * otherwise have the same JVM signature as the generated property setter.
     */
    @set:JvmName("assignCurrentIndex")
    var currentIndex: Int = 0
    /**
     * Each adapter is built on first access and captures subject's itemList and stu_answer at that
     * moment. initView first touches them only after subject is assigned; touching one earlier
     * would freeze null lists into it.
     */
    private val singleAdapterLazy = lazy { AnalysisSingleChoiceAdapter(context, subject?.itemList, subject?.stu_answer) }
    private val singleAdapter by singleAdapterLazy
    private val multipleAdapterLazy = lazy { AnalysisMultipleChoiceAdapter(context, subject?.itemList, subject?.stu_answer) }
    private val multipleAdapter by multipleAdapterLazy
    private val writingAdapterLazy = lazy { AnalysisHandWritingAdapter(context, subject?.itemList, subject?.stu_answer) }
    private val writingAdapter by writingAdapterLazy
    /**
     * Built on first use. initView attaches this fragment as its view, and onDestroy detaches it.
     */
    private val presenterLazy = lazy { PracticeExamPresenter() }
    val presenter by presenterLazy

    companion object {
        /**
         * The bundle keys "DATA", "Type" and "TotalNum" must match the keys initView reads; a
         * missing int key reads back as 0.
         */
        fun newInstance(data: SubjectList, type: Int, totalNum: Int): PracticeAnalysisFragment {
            return PracticeAnalysisFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("DATA", data)
                bundle.putInt("Type",type)
                bundle.putInt("TotalNum",totalNum)
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_practice_analysis
    }

    override fun initEvent() {
        //笔记修改后刷新
        RxBus.getDefault().subscribe(this, object : RxBus.EventListener<HashMap<String, String>> {
            @SuppressLint("SetTextI18n")
            override fun onEvent(event: HashMap<String, String>) {
                // A missing "id" gives null, which never equals alExamTopicId (at least ""), so
                // the event then changes nothing in subject.
                val examTopicId = event["id"]
                val alExamTopicId = subject?.exam_topic_id ?: ""
                if (examTopicId == alExamTopicId) {
                    subject?.note_content = event["content"] ?: ""
                }
                // This refresh runs on every event whose subject already has a note, not only on a
                // matching id; for a non-matching id it just rewrites the current note text.
                // requireView() means the view must exist when the event arrives.
                if (subject?.note_content != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_note).text = "修改笔记"
                    requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text = subject?.note_content
                }

            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Attached before the category switch so the mark click set up in the material branch can
        // reach a presenter that already has its view.
        presenter.attachView(this)
        // The argument is read twice: once to test for null and once to cast. A missing argument
        // leaves subject null.
        if (arguments?.getSerializable("DATA") != null) {
            subject = arguments?.getSerializable("DATA") as SubjectList
        }
        // Falls back to 0 if the fragment has no arguments at all.
        type = arguments?.getInt("Type") ?: 0
        totalNum = arguments?.getInt("TotalNum") ?: 0
        // Category codes pick the layout. 1000/1004 use the single-choice stub, 1001/1002
        // multiple-choice, 1003 hand-writing, 2000 subjective and 2001 material. Any other value,
        // or a null subject, inflates nothing.
        when (subject?.category_value) {
            1000, 1004 -> {
                // After inflation a ViewStub removes itself from the hierarchy, so this lookup
                // finds nothing on a second pass; initView must run once per view.
                requireView().findViewById<ViewStub>(R.id.single_choice_ly).inflate()
                subject?.let {
                    // Title rule, shared by every branch. A title with neither "<p" nor both
                    // "<span" and "<img" gets autoFix and resetSize, and is passed through
                    // cleanRichText only if it holds "<img". For example, "<img src=x>" is
                    // cleaned, while "plain text" goes in as is. Any "<p", or a "<span" plus
                    // "<img", takes the else path: removeEmptySizeAttrs with autoFix off.
                    if (!it.topic_title.contains("<p") && !(it.topic_title.contains("<span") && it.topic_title.contains("<img")))
                        RichText.from(if (it.topic_title.contains("<img")) HtmlUtils.cleanRichText(it.topic_title) else it.topic_title).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    // Opens the clicked image at its position within all the image
                                    // URLs RichText found in the title.
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_single_content))
                    else
                        RichText.from(HtmlUtils.removeEmptySizeAttrs(it.topic_title ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_single_content))
                }
                // The adapter is attached before bindSingleChoiceContent so the option list and
                // the answer rows appear together.
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.single_rl)
                recyclerView.layoutManager = LinearLayoutManager(this.context)
                recyclerView.adapter = singleAdapter
                bindSingleChoiceContent()
            }
            // Same title rule as the single-choice branch, drawn into the multiple-choice text
            // view and list.
            1001, 1002 -> {
                requireView().findViewById<ViewStub>(R.id.multiple_choice_ly).inflate()
                subject?.let {
                    if (!it.topic_title.contains("<p") && !(it.topic_title.contains("<span") && it.topic_title.contains("<img")))
                        RichText.from(if (it.topic_title.contains("<img")) HtmlUtils.cleanRichText(it.topic_title) else it.topic_title).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_multiple_content))
                    else {
                        RichText.from(HtmlUtils.removeEmptySizeAttrs(it.topic_title ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_multiple_content))
                    }
                }
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.multiple_rl)
                recyclerView.layoutManager = LinearLayoutManager(this.context)
                recyclerView.adapter = multipleAdapter
                bindMultipleChoiceContent()
            }
            // Hand-writing questions reuse the title rule and get their own list and writing
            // adapter.
            1003 -> {
                requireView().findViewById<ViewStub>(R.id.hand_writing_ly).inflate()
                subject?.let {
                    if (!it.topic_title.contains("<p") && !(it.topic_title.contains("<span") && it.topic_title.contains("<img")))
                        RichText.from(if (it.topic_title.contains("<img")) HtmlUtils.cleanRichText(it.topic_title) else it.topic_title).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_writing_content))
                    else {
                        RichText.from(HtmlUtils.removeEmptySizeAttrs(it.topic_title ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_writing_content))
                    }
                }

                val recyclerView = requireView().findViewById<RecyclerView>(R.id.writing_rl)
                recyclerView.layoutManager = LinearLayoutManager(this.context)
                recyclerView.adapter = writingAdapter
                bindHandWritingContent()
            }
            // Subjective questions have no option list; only the title and the bind step run.
            2000 -> {
                requireView().findViewById<ViewStub>(R.id.subjective_writing_ly).inflate()
                subject?.let {
                    if (!it.topic_title.contains("<p") && !(it.topic_title.contains("<span") && it.topic_title.contains("<img")))
                        RichText.from(if (it.topic_title.contains("<img")) HtmlUtils.cleanRichText(it.topic_title) else it.topic_title).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_subjective_content))
                    else {
                        RichText.from(HtmlUtils.removeEmptySizeAttrs(it.topic_title ?: "")).singleLoad(false)
                            .showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_subjective_content))
                    }
                }
                bindSubjectiveContent()
            }
            // Material question: the parent's title is drawn here, and each child question is
            // shown as a page of the pager below.
            2001 -> {
                requireView().findViewById<ViewStub>(R.id.subjective_material_ly).inflate()
                subject?.let {
                    if (!it.topic_title.contains("<p") && !(it.topic_title.contains("<span") && it.topic_title.contains("<img")))
                        RichText.from(if (it.topic_title.contains("<img")) HtmlUtils.cleanRichText(it.topic_title) else it.topic_title)
                            .singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_material_content))
                    else
                        RichText.from(HtmlUtils.removeEmptySizeAttrs(it.topic_title ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(imageUrls: List<String>, position: Int) {
                                    ImagePreviewer.preview(context, position, imageUrls)
                                }
                            })
                            .into(requireView().findViewById<AppCompatTextView>(R.id.tv_material_content))
                    // A null or empty child_list leaves only the material title, with no pager,
                    // counters or mark button wired.
                    it.child_list?.let { list ->
                        if (list.isNotEmpty()) {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_total_num).text = "/$totalNum"
                            // Each child gets a full nested PracticeAnalysisFragment with the
                            // parent's type and totalNum. Its own category_value then decides its
                            // layout.
                            val fragments: MutableList<BaseFragment2> = ArrayList()
                            list.forEach { child ->
                                fragments.add(newInstance(child, type, totalNum))
                            }
                            // 创建一个ViewPagerAdapter
                            val adapter = BaseFragmentAdapter2(this, fragments)
                            // Keeping every page off-screen-alive means each child's view stays
                            // created, whichever page is shown.
                            requireView().findViewById<ViewPager2>(R.id.material_vp).offscreenPageLimit = fragments.size
                            requireView().findViewById<ViewPager2>(R.id.material_vp).adapter = adapter
                            // currentIndex may have been stored by setCurrentIndex before this
                            // view existed, because subject was still null then. It must be a
                            // valid index into list, or the reads below throw.
                            requireView().findViewById<ViewPager2>(R.id.material_vp).setCurrentItem(currentIndex)
                            // The header rows are filled once here for the starting page; later
                            // pages refresh them in onPageSelected.
                            requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = list[currentIndex].is_mark
                            requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).text = list[currentIndex].category_name
                            requireView().findViewById<AppCompatTextView>(R.id.tv_num).text = list[currentIndex].topic_no.toString()
                            (activity as PracticeAnalysisActivity).updateExamTopicId(list[currentIndex].exam_topic_id)
                            // On each page change this keeps currentIndex, the mark button, the
                            // type label, the number and the activity's exam topic id in step with
                            // the shown child. It also pushes that child's collect state.
                            requireView().findViewById<ViewPager2>(R.id.material_vp).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                override fun onPageSelected(position: Int) {
                                    super.onPageSelected(position)
                                    // showMistakeResult, the correction click and the mark click
                                    // all read currentIndex, so it must be updated before anything
                                    // else here.
                                    currentIndex = position
                                    requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = list[position].is_mark
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).text = list[position].category_name
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_num).text = list[position].topic_no.toString()
                                    (activity as PracticeAnalysisActivity).updateExamTopicId(list[position].exam_topic_id)

                                    // 如果是材料题,还需要更新该材料题的收藏状态
                                    if (it.category_value == 2001) {
                                        (activity as PracticeAnalysisActivity).updateCollectState(list[position].topic_no, list[position].is_collect)
                                    }
                                }
                            })

                            // The child is looked up by currentIndex at click time, so the
                            // correction screen opens for the page that is shown now.
                            requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).setOnClickListener { //纠错
                                PracticeMistakeActivity.startActivity(context, list[currentIndex].exam_topic_id)
                            }

                            // 标记、取消标记. The local flag is flipped only later, in
                            // showMistakeResult, after the request succeeds.
                            requireView().findViewById<AppCompatTextView>(R.id.btn_sign).setOnClickListener(MarkClickListener(it, this@PracticeAnalysisFragment))
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaching the presenter and unregistering RxBus here stop later callbacks and note events
     * from reaching this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        RxBus.getDefault().unregister(this)
    }

    @SuppressLint("SetTextI18n")
    private fun bindSingleChoiceContent() {
        // The label "正确答案:" is 5 characters, which is why every span below starts at index 5, so
        // only the tab and answer are coloured.
        var answer = "正确答案:\t"
        subject?.answer?.let {
            if (it.isNotEmpty()) {
                // Only the first element of answer is shown for a single choice, followed by four
                // tabs as spacing.
                answer += (it[0] + "\t\t\t\t")
            }
        }
        var myAnswer = "我的答案:\t"
        var answerCorrect = true
        subject?.stu_answer?.let {
            if (it.isNotEmpty()) {
                // Grading runs only when the student answered. With an empty stu_answer,
                // answerCorrect stays true and myAnswer is just the label.
                answerCorrect =
                    isAnswerCorrect(subject?.answer!!, subject?.stu_answer ?: ArrayList())
                myAnswer += (subject?.stu_answer?.get(0) + "\t\t" + if (answerCorrect) "回答正确" else "回答错误")
            }
        }
        val sbAnswer = SpannableStringBuilder()
        val sAnswer = HtmlUtils.removeAllTags(answer)
        val keyAnswer = SpannableString(sAnswer)
        // Example: answer ["A"] gives "正确答案:\tA\t\t\t\t" before tag stripping. Colouring runs from
        // index 5 to the end of the stripped text, so "A" and its tabs turn green.
        keyAnswer.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_green)), 5, sAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sbAnswer.append(keyAnswer)
        // Only with type 3 is the student's line appended. It is green when correct and
        // color_theme when wrong; with no answer the span covers only the tab after the label.
        if (type == 3) {
            val myAnswerT = SpannableString(myAnswer)
            myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), if (answerCorrect) R.color.color_green else R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sbAnswer.append(myAnswerT)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_answer).text = sbAnswer

        // The analysis uses the title rule with the test written the other way round: any "<p", or
        // a "<span" plus "<img", takes removeEmptySizeAttrs with autoFix off. Otherwise it is
        // cleaned when it holds "<img", and a null analysis renders as "".
        subject?.let { bean ->
            if (bean.analysis?.contains("<p") == true || (bean.analysis?.contains("<span") == true && bean.analysis?.contains("<img") == true))
                RichText.from(HtmlUtils.removeEmptySizeAttrs(bean.analysis ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
            else
                RichText.from(if (bean.analysis != null && (bean.analysis?.contains("<img") == true)) HtmlUtils.cleanRichText(bean.analysis ?: "") else bean.analysis ?: "")
                    .singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
        }
        // Exam channel, testing point and difficulty are copied straight from subject, so a null
        // value shows an empty view.
        requireView().findViewById<AppCompatTextView>(R.id.tv_kaopin).text = subject?.exam_channel
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_points).text = subject?.point_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_degree).text = subject?.difficult_degree
        // A non-null note switches the button label and shows the note. A null note leaves the
        // layout's defaults untouched.
        if (subject?.note_content != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_note).text = "修改笔记"
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text = subject?.note_content
        }

        // The editor receives the note text as currently displayed. Its result comes back through
        // the RxBus event handled in initEvent.
        requireView().findViewById<LinearLayout>(R.id.btn_note).setOnClickListener {
            //备注
            PracticeNoteDetailActivity.startActivity(context, subject?.exam_topic_id ?: "", requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text.toString())
        }

    }

    @SuppressLint("SetTextI18n")
    private fun bindMultipleChoiceContent() {
        var answer = "正确答案:\t"
        subject?.answer?.let {
            // Every correct option is joined with one tab each; for example ["A","C"] gives
            // "正确答案:\tA\tC\t".
            it.indices.forEach { index ->
                answer += (it[index] + "\t")
            }
        }
        var myAnswer = "我的答案:\t"
        var answerCorrect = true
        subject?.stu_answer?.let {
            it.indices.forEach { index ->
                myAnswer += (it[index] + "\t")
            }
            // Unlike the single-choice case, grading runs for any non-null stu_answer, even an
            // empty one. Example: answer ["A","C"] and stu_answer [] fail the size check and show
            // "回答错误".
            answerCorrect =
                isAnswerCorrect(subject!!.answer, subject?.stu_answer!!)
            myAnswer += ("\t\t" + if (answerCorrect) "回答正确" else "回答错误")
        }
        val sbAnswer = SpannableStringBuilder()
        val sAnswer = HtmlUtils.removeAllTags(answer)
        // A tab is added after the stripped text, but the span still ends at sAnswer.length, so
        // that last tab is left uncoloured.
        val keyAnswer = SpannableString(sAnswer + "\t")
        keyAnswer.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_green)), 5, sAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sbAnswer.append(keyAnswer)
        if (type == 3) {
            val myAnswerT = SpannableString(myAnswer)
            myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), if (answerCorrect) R.color.color_green else R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sbAnswer.append(myAnswerT)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_answer).text = sbAnswer

        subject?.let { bean ->
            if (bean.analysis?.contains("<p") == true || (bean.analysis?.contains("<span") == true && bean.analysis?.contains("<img") == true))
                RichText.from(HtmlUtils.removeEmptySizeAttrs(bean.analysis ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
            else
                RichText.from(if (bean.analysis != null && (bean.analysis?.contains("<img") == true)) HtmlUtils.cleanRichText(bean.analysis ?: "") else bean.analysis ?: "")
                    .singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_kaopin).text = subject?.exam_channel
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_points).text = subject?.point_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_degree).text = subject?.difficult_degree
        if (subject?.note_content != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_note).text = "修改笔记"
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text = subject?.note_content
        }

        requireView().findViewById<LinearLayout>(R.id.btn_note).setOnClickListener {
            //备注
            PracticeNoteDetailActivity.startActivity(context, subject?.exam_topic_id ?: "", requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text.toString())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindHandWritingContent() {
        var answer = "正确答案:\t"
        var imgUrl = false
        subject?.answer?.let {
            it.indices.forEach { index ->
                answer += (it[index] + "\t")
                // Each pass overwrites imgUrl, so only the last answer element decides it:
                // ["<img…>", "B"] leaves it false.
                imgUrl = it[index].contains("<img")
            }
        }
        var myAnswer = "我的答案:\t"
        var answerCorrect = true
        subject?.stu_answer?.let {
            it.indices.forEach { index ->
                myAnswer += (it[index] + "\t")
            }
            // Image answers cannot be compared as text, so no verdict is computed or appended, and
            // answerCorrect stays true.
            if (!imgUrl) {
                answerCorrect =
                    isAnswerCorrect(subject!!.answer, subject?.stu_answer!!)
                myAnswer += ("\t\t" + if (answerCorrect) "回答正确" else "回答错误")
            }
        }
        // An image answer is drawn through RichText into tv_answer. The student's text then goes
        // to the separate tv_my_answer row, always in color_theme.
        if (imgUrl) {
            RichText.from(HtmlUtils.cleanRichText(answer)).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                .imageClick(object : OnImageClickListener {
                    override fun imageClicked(imageUrls: List<String>, position: Int) {
                        ImagePreviewer.preview(context, position, imageUrls)
                    }
                })
                .into(requireView().findViewById<AppCompatTextView>(R.id.tv_answer))
            if (type == 3) {
                val myAnswerT = SpannableString(myAnswer)
                myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer).text = myAnswerT
                requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer).visibility = View.VISIBLE
            }
        } else {
            // For text answers, the same coloured-span layout as multiple choice is used, with the
            // verdict colour chosen by answerCorrect.
            val sbAnswer = SpannableStringBuilder()
            val sAnswer = HtmlUtils.removeAllTags(answer)
            val keyAnswer = SpannableString(sAnswer + "\t")
            keyAnswer.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_green)), 5, sAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sbAnswer.append(keyAnswer)
            if (type == 3) {
                val myAnswerT = SpannableString(myAnswer)
                myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), if (answerCorrect) R.color.color_green else R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sbAnswer.append(myAnswerT)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_answer).text = sbAnswer
        }
        subject?.let { bean ->
            if (bean.analysis?.contains("<p") == true || (bean.analysis?.contains("<span") == true && bean.analysis?.contains("<img") == true))
                RichText.from(HtmlUtils.removeEmptySizeAttrs(bean.analysis ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
            else
                RichText.from(if (bean.analysis != null && (bean.analysis?.contains("<img") == true)) HtmlUtils.cleanRichText(bean.analysis ?: "") else bean.analysis ?: "")
                    .singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_kaopin).text = subject?.exam_channel
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_points).text = subject?.point_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_degree).text = subject?.difficult_degree
        if (subject?.note_content != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_note).text = "修改笔记"
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text = subject?.note_content
        }

        requireView().findViewById<LinearLayout>(R.id.btn_note).setOnClickListener {
            //备注
            PracticeNoteDetailActivity.startActivity(context, subject?.exam_topic_id ?: "", requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text.toString())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindSubjectiveContent() {
        // The student's-answer row is revealed up front for type 3; it is filled later in either
        // branch.
        if (type == 3) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer).visibility = View.VISIBLE
        }
        var imgUrl = false
        var myAnswer = "我的答案:\t"
        // Only the first answer element is used, and imgUrl comes from that element alone. A null
        // or empty answer gives "" and the text path.
        val answer = if (!subject?.answer.isNullOrEmpty()) {
            imgUrl = subject?.answer?.get(0)?.contains("<img") ?: false
            ("" + subject?.answer?.get(0))
        } else {
            ""
        }
        subject?.stu_answer?.let {
            if (it.isNotEmpty()) {
                // The raw first student answer also goes into tv_subjective. Subjective answers
                // are never graded, so no verdict is added.
                requireView().findViewById<AppCompatTextView>(R.id.tv_subjective).text = it[0]
                myAnswer = "我的答案:\t" + it[0]
            }
        }
        if (imgUrl) {
            RichText.from(HtmlUtils.cleanRichText(answer)).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                .imageClick(object : OnImageClickListener {
                    override fun imageClicked(imageUrls: List<String>, position: Int) {
                        ImagePreviewer.preview(context, position, imageUrls)
                    }
                })
                .into(requireView().findViewById<AppCompatTextView>(R.id.tv_answer))
            // With no student answer, myAnswer is the bare 6-character label, so the span from 5
            // covers only its tab.
            if (type == 3) {
                val myAnswerT = SpannableString(myAnswer)
                myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer).text = myAnswerT
            }
        } else {
            // For text answers, tags are removed before RichText, and then the whole tv_answer is
            // coloured green, not just a span.
            RichText.from(HtmlUtils.removeHtmlTags(answer)).singleLoad(false).showBorder(false).autoFix(true).resetSize(true).cache(CacheType.all).into(requireView().findViewById<AppCompatTextView>(R.id.tv_answer))
            requireView().findViewById<AppCompatTextView>(R.id.tv_answer).setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_green))
            if (type == 3) {
                val myAnswerT = SpannableString(myAnswer)
                myAnswerT.setSpan(ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.color_theme)), 5, myAnswer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer).text = myAnswerT
            }
        }
        subject?.let { bean ->
            if (bean.analysis?.contains("<p") == true || (bean.analysis?.contains("<span") == true && bean.analysis?.contains("<img") == true))
                RichText.from(HtmlUtils.removeEmptySizeAttrs(bean.analysis ?: "")).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all).scaleType(ImageHolder.ScaleType.fit_xy)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
            else
                RichText.from(if (bean.analysis != null && (bean.analysis?.contains("<img") == true)) HtmlUtils.cleanRichText(bean.analysis ?: "") else bean.analysis ?: "")
                    .singleLoad(false).showBorder(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all)
                    .imageClick(object : OnImageClickListener {
                        override fun imageClicked(imageUrls: List<String>, position: Int) {
                            ImagePreviewer.preview(context, position, imageUrls)
                        }
                    })
                    .into(requireView().findViewById<AppCompatTextView>(R.id.tv_analysis))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_kaopin).text = subject?.exam_channel
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_points).text = subject?.point_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_degree).text = subject?.difficult_degree
        if (subject?.note_content != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_note).text = "修改笔记"
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text = subject?.note_content
        }

        requireView().findViewById<LinearLayout>(R.id.btn_note).setOnClickListener {
            //备注
            PracticeNoteDetailActivity.startActivity(context, subject?.exam_topic_id ?: "", requireView().findViewById<AppCompatTextView>(R.id.tv_note_content).text.toString())
        }
    }

    /**
     * Grades by position: sizes must match, and each correct entry, stripped of tags, must equal
     * the raw student entry at the same index. Order counts, so ["A","B"] against ["B","A"] is
     * false. Two empty lists count as correct.
     */
    private fun isAnswerCorrect(correctAnswer: List<String>, userAnswer: List<String>): Boolean {
        if (correctAnswer.size != userAnswer.size) {
            return false
        }

        // Tags are stripped only from the correct side; a student entry that still has markup will
        // not match.
        for (i in userAnswer.indices) {
            // 在比较之前去除选项 HTML 标记
            val correctAnswerCleaned = HtmlUtils.removeAllTags(correctAnswer[i])

            // 如果去除标记后的正确答案与用户答案不同，则返回 false
            if (correctAnswerCleaned != userAnswer[i]) {
                return false
            }
        }
        return true
    }

    /**
     * For material questions, on returning to the foreground this re-sends the shown child's
     * collect state and exam topic id to the activity, in case they changed on another screen.
     */
    override fun onResume() {
        super.onResume()
        // 当页面重新回到前台时，更新收藏状态
        subject?.let { bean ->
            if (bean.category_value == 2001) {
                // The child is picked by the pager's currentItem rather than currentIndex, so the
                // activity follows the page actually on screen.
                val list = bean.child_list
                list?.takeIf { l -> l.isNotEmpty() }?.let {
                    // 获取当前显示的题目，以确保标题栏的收藏状态与当前显示的题目一致
                    (activity as PracticeAnalysisActivity).updateCollectState(it[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].topic_no,it[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].is_collect)
                    (activity as PracticeAnalysisActivity).updateExamTopicId(it[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].exam_topic_id)
                }



            }
        }
    }

    /**
     * Loading and error callbacks from the presenter map directly onto the base fragment's dialog
     * and a toast of the message.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        ToastUtils.showToast(errorMsg)
    }

    override fun showMistakeStatus(msg: String) {

    }

    override fun showMistakeInfo(msg: String) {

    }

    /**
     * The toggled child is the one at currentIndex when the response arrives, which is the page
     * shown at that moment. The toggle is guarded by the child_list check, but the next line is
     * not.
     */
    override fun showMistakeResult(msg: String) {
        if (!subject?.child_list.isNullOrEmpty()) {
            subject!!.child_list!![currentIndex].is_mark = !subject!!.child_list!![currentIndex].is_mark
        }
        // The button's selected state is set from the stored flag, so the UI reflects the state
        // the server accepted.
        requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected = subject!!.child_list!![currentIndex].is_mark
        ToastUtils.showSuccess()
    }

    override fun showMistakeDeleted(bean: String) {

    }

    override fun collectSuccess(msg: String) {

    }

    override fun lazyLoad() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Before initView, subject is null, so this only stores the index, and initView later applies
     * it with setCurrentItem. After setup, a material question moves the pager, and onPageSelected
     * updates the header rows.
     */
    fun setCurrentIndex(index: Int) {
        this.currentIndex = index
        subject?.let {
            if (it.category_value == 2001) {
                // Other categories have no pager, so for them only the stored index changes.
                requireView().findViewById<ViewPager2>(R.id.material_vp).setCurrentItem(index)
            }
        }
    }

    /**
     * Writes the new collect flag into the child on screen, so later page changes and onResume
     * push the updated value to the activity. A null child_list makes this do nothing.
     */
    fun setCollected(isCollected: Boolean) {
        // 更新当前页面内部的收藏状态
        subject?.child_list?.let { list ->
            list[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].is_collect = isCollected
        }
    }

}
