/*
 * Shows one practice question for grading and picks its layout from category_value: 2000 renders a
 * written question with the student's answer, the reference answer, the analysis and a score
 * field, while 2001 renders reading material whose child questions are paged in nested instances
 * of this same fragment. Arguments are written by newInstance and read once in initView, which
 * inflates the matching ViewStub and feeds HTML through RichText. For 2001, currentPosition ties
 * together the pager callback, the sign button, onResume and the presenter's result callback. The
 * host activity is cast to GradeActivity, and the presenter is attached in initView and detached
 * in onDestroy.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.ViewStub
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.base.BaseFragmentAdapter2
import com.welletec.baselibs.utils.ImagePreviewer
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.ui.practice.activity.GradeActivity
import com.welvozo.dnwx.practice.contract.PracticeSubmitContract
import com.welvozo.dnwx.ui.practice.mvp.presenter.GradePresenter
import com.app.utils.HtmlUtils
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener

class PracticeGradeFragment : BaseFragment2(), PracticeSubmitContract.View2 {

    /**
     * Built on first use in initView; results of submitPracticeAnswer come back through the View2
     * callbacks below, such as showPracticeResult.
     */
    private val presenter by lazy { GradePresenter() }

    /**
     * Null until initView reads the "DATA" argument; every later method reads it from here.
     */
    private var subjectList: SubjectList? = null
    /**
     * Passed unchanged to each child fragment and shown after a "/" beside the child question
     * number.
     */
    private var totalNum: Int = 0
    /**
     * Index into child_list for category 2001; set by the page callback and setCurrentPosition,
     * and read by the sign button and showPracticeResult to pick the child they act on.
     */
    private var currentPosition = 0

    companion object {

        /**
         * The keys "DATA" and "TotalNum" must match the reads in initView, or the fragment renders
         * with no question and a total of 0.
         */
        fun newInstance(data: SubjectList, total: Int) = PracticeGradeFragment().apply {
            arguments = Bundle().apply {
                putSerializable("DATA", data)
                putInt("TotalNum", total)
            }
        }

    }


    override fun getLayoutId(): Int = R.layout.fragment_practice_grade

    @SuppressLint("SetTextI18n")
    override fun initView() {
        presenter.attachView(this)
        // The cast throws ClassCastException if something other than a SubjectList is stored under
        // "DATA".
        arguments?.getSerializable("DATA")?.also {
            subjectList = it as SubjectList
        }
        // getInt already returns 0 for a missing key; the elvis only covers a null arguments
        // bundle.
        totalNum = arguments?.getInt("TotalNum") ?: 0
        subjectList?.also {
            // Any other category inflates no stub, so the fragment shows only its base layout.
            when (it.category_value) {
                2000 -> {
                    //主观题
                    requireView().findViewById<ViewStub>(R.id.subjective_writing_ly).inflate()
                    requireView().findViewById<AppCompatTextView>(R.id.tv_grade)
                        .text = "总分：${it.topic_score}分"
                    // Text with "<p", or with both "<span" and "<img", is rendered as is with
                    // autoFix off; other text gets autoFix and resetSize, and is first passed
                    // through cleanRichText if it has an "<img". For example "<span><img
                    // src=..></span>" takes this branch, while a bare "<img src=..>" takes the
                    // else branch.
                    if (it.topic_title.contains("<p") || (it.topic_title.contains("<span") && it.topic_title.contains(
                            "<img"
                        ))
                    ) {
                        RichText.from(HtmlUtils.instance.removeEmptySizeAttrs(it.topic_title)).singleLoad(false)
                            .showBorder(false)
                            .autoFix(false).cache(CacheType.all)
                            .scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                // Opens the previewer on the tapped image, with every image URL in
                                // the block so the user can swipe between them.
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(
                                        context,
                                        position,
                                        urls
                                    )
                                }
                            }).into(requireView().findViewById(R.id.tv_content))
                    } else {
                        RichText.from(
                            if (it.topic_title.contains("<img"))
                                HtmlUtils.instance.cleanRichText(it.topic_title)
                            else it.topic_title
                        )
                            .singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                            .scaleType(ImageHolder.ScaleType.fit_xy)
                            .cache(CacheType.all).imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(context, position, urls)
                                }
                            })
                            .into(requireView().findViewById(R.id.tv_content))
                    }
                    //我的答案
                    var subjectiveAnswer = "我的答案:\t"
                    // Only the first reference answer is shown; the "" + turns it into a plain
                    // String, and an empty list gives "".
                    val answer: String = if (it.answer.isNotEmpty()) ("" + it.answer[0]) else ""
                    // Chooses how the reference answer is drawn below: as cleaned rich text with
                    // tappable images, or as plain green text.
                    val isCollectImage = if (it.answer.isNotEmpty()) it.answer[0].contains("<img") else false
                    // With no student answer, tv_subjective keeps its layout text and the label
                    // stays "我的答案:\t" with nothing after it.
                    if (!it.stu_answer.isNullOrEmpty()) {
                       requireView().findViewById<AppCompatTextView>(R.id.tv_subjective).text = it.stu_answer?.get(0)
                        subjectiveAnswer = "我的答案:\t${it.stu_answer?.get(0)}"
                    }

                    if (isCollectImage) {
                        //正确答案
                        RichText.from(HtmlUtils.instance.cleanRichText(answer)).singleLoad(false).showBorder(false).autoFix(true)
                            .resetSize(true).cache(CacheType.all)
                            .scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(
                                        context,
                                        position,
                                        urls
                                    )
                                }
                            }).into(requireView().findViewById(R.id.tv_answer))

                        // Index 5 is the tab after the colon, so the theme colour covers the tab
                        // and the student answer and leaves the four label characters and colon as
                        // they were. With the answer "abc" the string has 9 chars and the span
                        // runs 5..9 over "\tabc"; with no answer it runs 5..6 over the tab only.
                        val typeSpan = SpannableString(subjectiveAnswer)
                        typeSpan.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    BaseApplication.context,
                                    R.color.color_theme
                                )
                            ),
                            5,
                            subjectiveAnswer.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                       requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer)
                            .text = typeSpan
                    } else {
                        //正确答案
                        RichText.from(HtmlUtils.instance.removeHtmlTags(answer)).singleLoad(false).showBorder(false)
                            .autoFix(true)
                            .resetSize(true).cache(CacheType.all)
                            .into(requireView().findViewById(R.id.tv_answer))

                        // Only the text-only reference answer is drawn green; the image branch
                        // keeps the default text colour.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_answer)
                            .setTextColor(ContextCompat.getColor(BaseApplication.context, R.color.color_green))

                        val typeSpan = SpannableString(subjectiveAnswer)
                        typeSpan.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    BaseApplication.context,
                                    R.color.color_theme
                                )
                            ),
                            5,
                            subjectiveAnswer.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<AppCompatTextView>(R.id.tv_my_answer)
                            .text = typeSpan
                    }
                    //试题解析
                    if (it.analysis?.contains("<p") == true || (it.analysis?.contains("<span") == true && it.analysis!!.contains(
                            "<img"
                        ))
                    ) {
                        RichText.from(HtmlUtils.instance.removeEmptySizeAttrs(it.analysis)).singleLoad(false)
                            .showBorder(false)
                            .autoFix(false).cache(CacheType.all)
                            .scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(
                                        context,
                                        position,
                                        urls
                                    )
                                }
                            }).into(requireView().findViewById(R.id.tv_analysis))
                    } else {
                        // A null analysis is rendered as an empty string.
                        RichText.from(
                            if (it.analysis?.contains("<img") == true)
                                HtmlUtils.instance.cleanRichText(it.analysis ?: "")
                            else it.analysis ?: ""
                        ).singleLoad(false).showBorder(false).autoFix(true)
                            .resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy)
                            .cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(context, position, urls)
                                }
                            }).into(requireView().findViewById(R.id.tv_analysis))
                    }
                    // Fills the metadata labels and attaches the score listener; only category
                    // 2000 has these views.
                    finishInitView2000(it)
                }
                2001 -> {
                    //阅读题
                    requireView().findViewById<ViewStub>(R.id.subjective_material_ly).inflate()
                    //阅读文章题目
                    if (it.topic_title.contains("<p") || (it.topic_title.contains("<span") && it.topic_title.contains(
                            "<img"
                        ))
                    ) {
                        RichText.from(HtmlUtils.instance.removeEmptySizeAttrs(it.topic_title)).singleLoad(false)
                            .showBorder(false)
                            .autoFix(false).cache(CacheType.all)
                            .scaleType(ImageHolder.ScaleType.fit_xy)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(
                                        context,
                                        position,
                                        urls
                                    )
                                }
                            }).into(requireView().findViewById(R.id.tv_material_content))
                    } else {
                        RichText.from(
                            if (it.topic_title.contains("<img"))
                                HtmlUtils.instance.cleanRichText(it.topic_title)
                            else it.topic_title
                        ).singleLoad(false).showBorder(false).autoFix(true)
                            .resetSize(true).scaleType(ImageHolder.ScaleType.fit_xy)
                            .cache(CacheType.all)
                            .imageClick(object : OnImageClickListener {
                                override fun imageClicked(urls: List<String>, position: Int) {
                                    ImagePreviewer.show(context, position, urls)
                                }
                            }).into(requireView().findViewById(R.id.tv_material_content))
                    }

                    // With no children only the material text is shown, and the pager, counter,
                    // sign button and type label get no data or listeners.
                    if (it.child_list != null && it.child_list!!.isNotEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_total_num).text =
                            "/" + totalNum
                        val fragmentList = ArrayList<androidx.fragment.app.Fragment>()
                        for (subject in it.child_list!!) {
                            // Each child gets its own PracticeGradeFragment and the same total, so
                            // a child of category 2000 shows the full written-question layout with
                            // its own score field inside the pager.
                            fragmentList.add(newInstance(subject, totalNum))
                        }
                        val adapter = BaseFragmentAdapter2(
                            this@PracticeGradeFragment,
                            fragmentList
                        )
                        // Keeping every page within the offscreen limit keeps each child fragment
                        // alive, with its typed score, while the user pages. The list is not empty
                        // here, so the limit is at least 1, as ViewPager2 requires.
                        requireView().findViewById<ViewPager2>(R.id.material_vp).offscreenPageLimit = fragmentList.size
                        requireView().findViewById<ViewPager2>(R.id.material_vp).adapter = adapter
                        // Opens on currentPosition, which is 0 unless setCurrentPosition changed
                        // it earlier.
                        requireView().findViewById<ViewPager2>(R.id.material_vp).setCurrentItem(currentPosition)
                        requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected =
                            it.child_list!![currentPosition].is_mark
                        requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).text =
                            it.child_list!![currentPosition].category_name
                        requireView().findViewById<AppCompatTextView>(R.id.tv_num).text =
                            it.child_list!![currentPosition].topic_no.toString()

                        (activity as GradeActivity).setTopicId(it.child_list!![currentPosition].exam_topic_id)
                        requireView().findViewById<ViewPager2>(R.id.material_vp).registerOnPageChangeCallback(
                            object : ViewPager2.OnPageChangeCallback() {
                                // currentPosition is updated first so the sign button and
                                // showPracticeResult act on the page now visible. The header
                                // labels and the activity's collect state and topic id are then
                                // switched to that child.
                                override fun onPageSelected(position: Int) {
                                    super.onPageSelected(position)
                                    currentPosition = position
                                    requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected =
                                        it.child_list!![position].is_mark
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).text =
                                        it.child_list!![position].category_name
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_num).text =
                                        it.child_list!![position].topic_no.toString()
                                    (activity as GradeActivity).updateCollectState(
                                        it.child_list!![position].topic_no,
                                        it.child_list!![position].is_collect
                                    )
                                    (activity as GradeActivity).setTopicId(it.child_list!![position].exam_topic_id)
                                }
                            })

                        // Shows the current child's remark in a popup; if create returns null
                        // nothing is shown.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_subject_type).setOnClickListener { view ->
                            val popup = PracticeExplainPopup.create(context as Activity, it.child_list!![currentPosition].remark)
                            popup?.show(view)
                        }

                        // Only sends the current child's exam_topic_id as JSON. The mark flag is
                        // flipped later in showPracticeResult, after the presenter reports back.
                        requireView().findViewById<AppCompatTextView>(R.id.btn_sign).setOnClickListener { _ ->
                            val params = HashMap<String, Any?>()
                            params["exam_topic_id"] = it.child_list!![currentPosition].exam_topic_id
                            presenter.submitPracticeAnswer(JsonUtils.encode(params))
                        }
                    }
                }
            }
        }
    }

    /**
     * The activity's collect state and topic id are shared across its fragments, so on return this
     * re-sends those of the visible child. It reads the pager's currentItem rather than
     * currentPosition.
     */
    override fun onResume() {
        super.onResume()
        if (subjectList?.category_value == 2001 && !subjectList?.child_list.isNullOrEmpty()) {
            val list = subjectList!!.child_list
            (activity as GradeActivity).updateCollectState(
                list!![requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].topic_no,
                list[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].is_collect
            )
            (activity as GradeActivity).setTopicId(list[requireView().findViewById<ViewPager2>(
                R.id.material_vp
            ).currentItem].exam_topic_id)
        }

    }

    override fun initEvent() {
    }

    override fun lazyLoad() {
    }

    /**
     * The loading and error callbacks map straight onto the base fragment's dialog and a toast.
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initView, so no presenter result reaches this view after it is
        // destroyed.
        presenter.detachView()
    }

    override fun collectSuccess(msg: String) {
    }

    /**
     * Called after a successful mark request: flips the current child's is_mark locally, so true
     * becomes false and false becomes true, then mirrors it on the sign button.
     */
    override fun showPracticeResult(msg: String) {
        if (!subjectList?.child_list.isNullOrEmpty()){
            subjectList!!.child_list!![currentPosition].is_mark = !subjectList!!.child_list!![currentPosition].is_mark
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_sign).isSelected   = subjectList!!.child_list!![currentPosition].is_mark
        ToastUtils.showDefault()
    }

    override fun showPracticeStatus(msg: String) {

    }

    /**
     * The parameter shadows the subjectList field, which is why the watcher below qualifies the
     * field with this@PracticeGradeFragment.
     */
    private fun finishInitView2000(subjectList: SubjectList){
        requireView().findViewById<AppCompatTextView>(R.id.tv_kaopin).text = subjectList.exam_channel
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_points).text = subjectList.point_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_testing_degree).text = subjectList.difficult_degree
        // Writes the typed score into subjectList and posts it on RxBus under "test_tag" as a map
        // of topic_no and score. An empty or unparsable field leaves score at its previous value,
        // so that value is posted again.
        requireView().findViewById<AppCompatEditText>(R.id.fraction_edt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A partial entry such as "." or "-" is not a number yet and keeps the old score.
                s.toString().toFloatOrNull()?.let { this@PracticeGradeFragment.subjectList?.score = it }
                // the entered score is capped at the topic's total score
                if ((this@PracticeGradeFragment.subjectList?.score ?: 0f) > this@PracticeGradeFragment.subjectList!!.topic_score!!.toFloat()) {
                    // setText fires this watcher again. With a topic score of "10" and typed "12",
                    // the inner call sees 10, which is not above the cap, and posts 10; this outer
                    // call then reads 10 back from the field and posts 10 too, so one capped edit
                    // gives two posts.
                    requireView().findViewById<EditText>(R.id.fraction_edt).setText(this@PracticeGradeFragment.subjectList?.topic_score)
                    this@PracticeGradeFragment.subjectList?.apply { score = requireView().findViewById<AppCompatEditText>(R.id.fraction_edt).text.toString().toFloat() }
                }
                // topic_no falls back to "" and score to 0f, so a listener on "test_tag" always
                // gets both keys.
                val map = HashMap<String, Any>()
                map["topic_no"] = this@PracticeGradeFragment.subjectList?.topic_no ?: ""
                map["score"] = this@PracticeGradeFragment.subjectList?.score ?: 0f
                RxBus.getInstance().post(map, "test_tag")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * For category 2001 moving the pager also fires onPageSelected, which refreshes the header and
     * the activity state; for other categories only the stored index changes.
     */
    fun setCurrentPosition(position: Int) {
        this.currentPosition =  position
        if (subjectList?.category_value == 2001) {
            requireView().findViewById<ViewPager2>(R.id.material_vp).setCurrentItem(position)
        }
    }

    /**
     * Updates is_collect on the child at the pager's current item, so a later onResume or page
     * change reports the new state to the activity; with no child list nothing changes.
     */
    fun setCollected(isCollected: Boolean) {
        subjectList?.child_list?.let { children -> children[requireView().findViewById<ViewPager2>(R.id.material_vp).currentItem].is_collect = isCollected  }
    }
}
