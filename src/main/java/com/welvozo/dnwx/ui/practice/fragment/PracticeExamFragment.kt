/*
 * Renders one practice exam question and sends the student's answers out over RxBus. newInstance
 * packs a SubjectList and a total count into the arguments. initView reads them back, inflates the
 * ViewStub that matches category_value, renders topic_title as rich text and attaches the matching
 * adapter, while initEvent ties the three adapters' answer callbacks to RxBus posts tagged
 * "test_tag". For the material category, the fragment nests one PracticeExamFragment per
 * child_list entry in a ViewPager2. currentIndex tracks the visible child, so the header, the mark
 * button, the host PracticeExamActivity and the forwarded setTextSize and setThemeMode calls all
 * address that same child, and cached textSize and themeMode values are replayed whenever a new
 * child is selected.
 */
package com.welvozo.dnwx.ui.practice.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.welvozo.dnwx.practice.contract.PracticeMistakeContract
import com.welvozo.dnwx.ui.practice.activity.PracticeExamActivity
import com.welvozo.dnwx.ui.practice.adapter.PracticeHandWritingAdapter
import com.welvozo.dnwx.ui.practice.adapter.PracticeMultipleChoiceAdapter
import com.welvozo.dnwx.ui.practice.adapter.PracticeSingleChoiceAdapter
import com.welvozo.dnwx.ui.practice.mvp.presenter.PracticeExamPresenter
import com.app.utils.HtmlUtils
import com.welvozo.dnwx.view.dialog.PracticeEditDialog
import com.welvozo.dnwx.view.popwindow.PracticeExplainPopup
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.OnImageClickListener
import kotlinx.android.synthetic.main.fragment_practice_test.*
import kotlinx.android.synthetic.main.practice_test_material.*
import kotlinx.android.synthetic.main.practice_test_multiple.*
import kotlinx.android.synthetic.main.practice_test_single.*
import kotlinx.android.synthetic.main.practice_test_subjective.*
import kotlinx.android.synthetic.main.practice_test_writing.*

class PracticeExamFragment : BaseFragment2(), PracticeMistakeContract.View2 {
    override fun getLayoutId(): Int = R.layout.fragment_practice_test
    // Read from the "DATA" argument in initView; while it is null, every category switch in this
    // class matches no branch and does nothing.
    private var subjectList: SubjectList? = null
    // Passed unchanged to every nested child fragment, and shown as "/N" in the material header.
    private var totalNum: Int = 0
    // Index of the selected child page in the material category; written by setCurrentIndex and
    // onPageSelected, read by the click listeners, showMistakeResult and the forwarded text size
    // and theme calls.
    private var currentIndex = 0
    // The lazy adapters read subjectList at first access, so they must not be touched before
    // initView has assigned it, or they are built with null items and answers.
    private val singleAdapter by lazy {
        PracticeSingleChoiceAdapter(context, subjectList?.itemList, subjectList?.stu_answer)
    }
    private val multipleAdapter by lazy {
        PracticeMultipleChoiceAdapter(context, subjectList?.itemList, subjectList?.stu_answer)
    }
    private val writingAdapter by lazy {
        PracticeHandWritingAdapter(
            context,
            subjectList?.itemList,
            subjectList?.stu_answer,
            childFragmentManager
        )
    }
    // Filled only in the material branch, one nested fragment per child_list entry, before the
    // pager adapter is attached.
    private val fragments = ArrayList<Fragment>()

    private val mAdapter by lazy { BaseFragmentAdapter2(this, fragments) }

    companion object Factory {
        /**
         * The keys written here, "DATA" and "TotalNum", must match the keys read back in initView.
         */
        fun newInstance(data: SubjectList, i: Int): PracticeExamFragment {
            val answerFragment = PracticeExamFragment()
            val args = Bundle().apply {
                putSerializable("DATA", data)
                putInt("TotalNum", i)
            }
            answerFragment.arguments = args
            return answerFragment
        }
    }

    private val presenter by lazy { PracticeExamPresenter() }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Attached here and detached in onDestroy, so the presenter's view reference spans the
        // fragment's lifetime rather than its view's.
        presenter.attachView(this)
        val bundle = arguments
        // A missing "DATA" entry leaves subjectList null, so no layout is inflated and the
        // fragment shows only its base layout.
        bundle?.getSerializable("DATA")?.let {
            subjectList = it as SubjectList
        }
        // getInt falls back to 0 when the key is absent, so the material header would then read
        // "/0".
        totalNum = bundle?.getInt("TotalNum") ?: 0
        when (subjectList?.category_value) {
            //单选
            1000, 1004 -> {
                // A ViewStub can be inflated only once, and afterwards findViewById no longer
                // finds it, so initView must run only once per created view.
                requireView().findViewById<ViewStub>(R.id.single_choice_ly).inflate()
                subjectList?.apply {
                    val content = topic_title.orEmpty()
                    // Titles are routed by markup: "<p>text</p>" or "<span><img …></span>" take
                    // the first branch with autoFix off, a bare "<img …>" takes the second with
                    // autoFix and resetSize on, and plain text is rendered unchanged by the third.
                    when {
                        (content.contains("<p") || (content.contains("<span") && content.contains("<img"))) -> {
                            // Only this branch preprocesses with removeEmptySizeAttrs, and it also
                            // leaves resetSize unset.
                            val newContent = HtmlUtils.removeEmptySizeAttrs(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                                .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_single_content)
                        }

                        content.contains("<img") -> {
                            // Image-only markup is run through cleanRichText instead, which
                            // differs from the paragraph branch above.
                            val newContent = HtmlUtils.cleanRichText(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_single_content)
                        }

                        else -> {
                            RichText.from(content).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_single_content)
                        }
                    }

                }
                // A fresh pool per fragment keeps at most 10 spare holders of view type 0 for this
                // list.
                val viewPool = RecyclerView.RecycledViewPool().apply {
                    setMaxRecycledViews(0, 10)
                }
                single_rl.setRecycledViewPool(viewPool)
                single_rl.layoutManager = LinearLayoutManager(context)
                // Each option tap is posted as an answer from the listener set in initEvent.
                single_rl.adapter = singleAdapter
            }

            //多选
            1001, 1002 -> {
                // Same three-way title handling as the single-choice branch, written into the
                // multiple-choice text view.
                requireView().findViewById<ViewStub>(R.id.multiple_choice_ly).inflate()
                subjectList?.apply {
                    val content = topic_title.orEmpty()
                    when {
                        content.contains("<p") || (content.contains("<span") && content.contains("<img")) -> {
                            val newContent = HtmlUtils.removeEmptySizeAttrs(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                                .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_multiple_content)
                        }

                        content.contains("<img") -> {
                            val newContent = HtmlUtils.cleanRichText(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_multiple_content)
                        }

                        else -> {
                            RichText.from(content).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_multiple_content)
                        }
                    }
                }
                val viewPool = RecyclerView.RecycledViewPool().apply {
                    setMaxRecycledViews(0, 10)
                }
                multiple_rl.setRecycledViewPool(viewPool)
                multiple_rl.layoutManager = LinearLayoutManager(context)
                multiple_rl.adapter = multipleAdapter
                // The button in this layout is hidden; every change is posted straight from the
                // adapter listener in initEvent.
                btn_multiple_define.visibility = View.GONE
            }

            //填空
            1003 -> {
                // Fill-in questions reuse the same title rendering but get no custom recycled view
                // pool.
                requireView().findViewById<ViewStub>(R.id.hand_writing_ly).inflate()
                subjectList?.apply {
                    val content = topic_title.orEmpty()
                    when {
                        content.contains("<p") || (content.contains("<span") && content.contains("<img")) -> {
                            val newContent = HtmlUtils.removeEmptySizeAttrs(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                                .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_writing_content)
                        }

                        content.contains("<img") -> {
                            val newContent = HtmlUtils.cleanRichText(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_writing_content)
                        }

                        else -> {
                            RichText.from(content).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_writing_content)
                        }
                    }
                }
                writing_rl.layoutManager = LinearLayoutManager(context)
                writing_rl.adapter = writingAdapter
                // Hidden for the same reason as in the multiple-choice branch: the adapter
                // listener posts answers directly.
                btn_writing_define.visibility = View.GONE
            }

            //简答
            2000 -> {
                requireView().findViewById<ViewStub>(R.id.subjective_writing_ly).inflate()
                subjectList?.apply {
                    val content = topic_title.orEmpty()
                    when {
                        content.contains("<p") || (content.contains("<span") && content.contains("<img")) -> {
                            val newContent = HtmlUtils.removeEmptySizeAttrs(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                                .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_subjective_content)
                        }

                        content.contains("<img") -> {
                            val newContent = HtmlUtils.cleanRichText(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_subjective_content)
                        }

                        else -> {
                            RichText.from(content).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_subjective_content)
                        }
                    }
                }
                // Only the first stored answer is shown, and an empty list leaves the field blank.
                subjectList?.stu_answer?.run {
                    if (isNotEmpty()) {
                        subjective_edt.text = this[0]
                    }
                }
                btn_subjective_define.visibility = View.GONE
                // The field is edited through a dialog rather than in place; the dialog starts
                // with the current text.
                subjective_edt.setOnClickListener {
                    PracticeEditDialog.create(
                        childFragmentManager,
                        subjective_edt.text.toString(),
                    ).setCallback {
                        subjective_edt.text = it
                        // The stored answer is replaced by a one-element list, so subjectList
                        // matches what is posted next.
                        subjectList?.stu_answer = arrayListOf(it)
                        val newMap = HashMap<String, Any>()
                        // The posted payload has the same shape as in initEvent, with topic_no
                        // falling back to an empty string when missing.
                        newMap["topic_no"] = subjectList?.topic_no ?: ""
                        newMap["answer"] = arrayListOf(it)
                        RxBus.getInstance().post(newMap, "test_tag")
                    }
                }
            }

            //材料题
            2001 -> {
                // Material questions render the shared passage here and then nest the
                // sub-questions as child pages below it.
                requireView().findViewById<ViewStub>(R.id.subjective_material_ly).inflate()
                subjectList?.apply {
                    val content = topic_title.orEmpty()
                    when {
                        content.contains("<p") || (content.contains("<span") && content.contains("<img")) -> {
                            val newContent = HtmlUtils.removeEmptySizeAttrs(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(false).cache(CacheType.all)
                                .scaleType(ImageHolder.ScaleType.fit_xy).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_material_content)
                        }

                        content.contains("<img") -> {
                            val newContent = HtmlUtils.cleanRichText(content)
                            RichText.from(newContent).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_material_content)
                        }

                        else -> {
                            RichText.from(content).singleLoad(false).showBorder(false).autoFix(true).resetSize(true)
                                .scaleType(ImageHolder.ScaleType.fit_xy).cache(CacheType.all).imageClick(OnImageClickListener { imageUrls, position ->
                                    ImagePreviewer.previewImages(context, position, imageUrls)
                                }).into(tv_material_content)
                        }
                    }
                    // With an empty or null child_list, no pager, header or listeners are set up,
                    // and only the passage is shown.
                    if (!child_list.isNullOrEmpty()) {
                        tv_total_num.text = "/${totalNum}"
                        child_list.forEach {
                            // Each child is built through the same factory, so it recurses into
                            // this class with its own category and the same totalNum.
                            fragments.add(newInstance(it, totalNum))
                        }
                        // Keeping as many offscreen pages as there are children keeps every child
                        // page created; child_list is non-empty here, so the limit is at least 1,
                        // as ViewPager2 requires.
                        material_vp.offscreenPageLimit = fragments.size
                        material_vp.adapter = mAdapter
                        // currentIndex is 0 unless setCurrentIndex ran earlier, so the pager opens
                        // on that child.
                        material_vp.currentItem = currentIndex
                        // The header and the mark button are filled for the initial child here,
                        // because onPageSelected only covers later changes.
                        btn_sign.isSelected = child_list[currentIndex].is_mark
                        tv_subject_type.text = child_list[currentIndex].category_name
                        tv_num.text = child_list[currentIndex].topic_no.toString()
                        (activity as PracticeExamActivity).setExamTopicId(child_list[currentIndex].exam_topic_id)
                        material_vp.registerOnPageChangeCallback(object :
                            ViewPager2.OnPageChangeCallback() {
                            override fun onPageSelected(position: Int) {
                                super.onPageSelected(position)
                                // currentIndex is updated first so the setThemeMode and
                                // setTextSize calls below forward to the newly selected child, not
                                // the previous one.
                                currentIndex = position
                                btn_sign.isSelected = child_list[position].is_mark
                                tv_subject_type.text = child_list[position].category_name
                                tv_num.text = child_list[position].topic_no.toString()
                                (activity as PracticeExamActivity).updateCollectState(
                                    child_list[position].topic_no,
                                    child_list[position].is_collect
                                )
                                (activity as PracticeExamActivity).setExamTopicId(child_list[position].exam_topic_id)
                                // Re-applying the cached theme and size brings a newly visible
                                // child in line with settings changed while another page was
                                // shown.
                                setThemeMode(themeMode)
                                setTextSize(textSize)
                            }
                        })
                        // Here this is the SubjectList from apply; the listeners keep it together
                        // with the fragment and read currentIndex only at click time.
                        tv_subject_type.setOnClickListener(RemarkClickListener(this, this@PracticeExamFragment))
                        btn_sign.setOnClickListener(MarkClickListener(this, this@PracticeExamFragment))
                    }
                    // Setting a null listener still makes the view clickable, so taps on this area
                    // are consumed with no action instead of reaching views behind it.
                    second_ly.setOnClickListener(null)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // No deferred loading is needed, because all content comes from the arguments.
    override fun lazyLoad() {

    }

    override fun showLoading() {
        // The loading and error callbacks just delegate to the base fragment's dialog and the
        // toast helper.
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(msg)
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        // Single choice wraps the chosen value in a one-element list, so listeners on "test_tag"
        // always receive a list under "answer".
        singleAdapter.onItemClickListener = { s ->
            val newMap = HashMap<String, Any>()
            newMap["topic_no"] = subjectList?.topic_no ?: ""
            newMap["answer"] = arrayListOf(s)
            RxBus.getInstance().post(newMap, "test_tag")
        }
        // The multiple-choice and fill-in adapters pass their answer value through unchanged.
        multipleAdapter.setAnswerListener { s ->
            val newMap = HashMap<String, Any>()
            newMap["topic_no"] = subjectList?.topic_no ?: ""
            newMap["answer"] = s
            RxBus.getInstance().post(newMap, "test_tag")
        }
        writingAdapter.setAnswerListener { s ->
            val newMap = HashMap<String, Any>()
            newMap["topic_no"] = subjectList?.topic_no ?: ""
            newMap["answer"] = s
            RxBus.getInstance().post(newMap, "test_tag")
        }
    }

    // When this fragment comes back, the host activity is re-pointed at the visible child's
    // collect state and exam topic id, which may have been overwritten while another fragment was
    // shown.
    override fun onResume() {
        super.onResume()
        if (subjectList?.category_value == 2001) {
            // The position comes from material_vp.currentItem rather than currentIndex; an empty
            // child_list skips the update.
            subjectList?.child_list?.takeIf { it.isNotEmpty() }?.apply {
                (activity as PracticeExamActivity).updateCollectState(
                    this[material_vp.currentItem].topic_no,
                    this[material_vp.currentItem].is_collect
                )
                (activity as PracticeExamActivity).setExamTopicId(this[material_vp.currentItem].exam_topic_id)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached here rather than in onDestroyView, matching attachView in initView.
        presenter.detachView()
    }

    // Cached so onPageSelected can replay it on the selected child; 16f applies until setTextSize
    // is called.
    private var textSize: Float = 16f
    // Changes only the widgets of the inflated category; for material questions it sizes the
    // passage and forwards to the selected child only, and the others pick it up when they are
    // selected.
    fun setTextSize(size: Float) {
        textSize = size
        when (subjectList?.category_value) {
            1000, 1004 -> {
                tv_single_content.textSize = size
                singleAdapter.setTextSize(size)
            }

            1001, 1002 -> {
                tv_multiple_content.textSize = size
                multipleAdapter.setTextSize(size)
            }

            1003 -> {
                tv_writing_content.textSize = size
                writingAdapter.setTextSize(size)
            }

            2000 -> {
                tv_subjective_content.textSize = size
                subjective_edt.textSize = size
            }

            2001 -> {
                tv_material_content.textSize = size
                (fragments.getOrNull(currentIndex) as? PracticeExamFragment)?.setTextSize(size)
            }

        }
    }

    // Starts at 2, whose colors match the field defaults below, so an untouched fragment is
    // already consistent with that mode.
    private var themeMode = 2
    // This needs the view to exist, because the material case moves the pager at once and
    // onPageSelected then updates the header; for other categories only the index is stored.
    fun setCurrentIndex(position: Int) {
        currentIndex = position
        if (subjectList?.category_value == 2001) {
            material_vp.currentItem = currentIndex

        }
    }

    // These defaults equal the colors that mode 2 assigns, so any mode outside 0–2 keeps them
    // until a known mode sets new ones.
    private var primaryTextColor: Int =
        ContextCompat.getColor(BaseApplication.getContext(), R.color.colorPrimaryText)
    private var secondaryTextColor: Int =
        ContextCompat.getColor(BaseApplication.getContext(), R.color.colorThirdText)
    private var editBackground: Drawable? =
        ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.shape_hand_writing_edit_bg)

    // Colors are resolved once per call from the application context and then applied only to the
    // inflated category's widgets.
    fun setThemeMode(mode: Int) {
        themeMode = mode
        // other modes keep the previous colors
        when (mode) {
            // Mode 0 uses colorThirdText for the primary text and the night edit color and
            // background for input areas.
            0 -> {
                primaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.colorThirdText)
                secondaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.color_edit_night)
                editBackground = ContextCompat.getDrawable(
                    BaseApplication.getContext(),
                    R.drawable.shape_hand_writing_edit_night_bg
                )
            }

            // Mode 1 keeps colorPrimaryText but switches the input color and background to the
            // eye-help variants.
            1 -> {
                primaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.colorPrimaryText)
                secondaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.color_edit_eye_help)
                editBackground = ContextCompat.getDrawable(
                    BaseApplication.getContext(),
                    R.drawable.shape_hand_writing_edit_eye_bg
                )
            }

            2 -> {
                primaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.colorPrimaryText)
                secondaryTextColor =
                    ContextCompat.getColor(BaseApplication.getContext(), R.color.colorThirdText)
                editBackground =
                    ContextCompat.getDrawable(
                        BaseApplication.getContext(),
                        R.drawable.shape_hand_writing_edit_bg
                    )
            }
        }
        // Fill-in and short-answer inputs use the secondary color and the edit background; the
        // title texts use the primary color.
        when (subjectList?.category_value) {
            1000, 1004 -> {
                tv_single_content.setTextColor(primaryTextColor)
                singleAdapter.setTextColor(primaryTextColor)
            }

            1001, 1002 -> {
                tv_multiple_content.setTextColor(primaryTextColor)
                multipleAdapter.setTextColor(primaryTextColor)
            }

            1003 -> {
                tv_writing_content.setTextColor(primaryTextColor)
                writingAdapter.setColorAndBackground(secondaryTextColor, editBackground)
            }

            2000 -> {
                tv_subjective_content.setTextColor(primaryTextColor)
                subjective_edt.setHintTextColor(secondaryTextColor)
                subjective_edt.setTextColor(secondaryTextColor)
                subjective_edt.background = editBackground
            }

            2001 -> {
                tv_material_content.setTextColor(primaryTextColor)
                // Only the material layout changes its container backgrounds per mode; an unknown
                // mode leaves them untouched but still forwards to the child below.
                when (mode) {
                    0 -> {
                        second_ly.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_title_bg_night
                            )
                        )
                        tv_total_num.setTextColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_text_night
                            )
                        )
                        top_view.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_SecondTitle_night
                            )
                        )
                        material_vp.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_title_bg_night
                            )
                        )
                    }

                    1 -> {
                        second_ly.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_title_bg_eye_help
                            )
                        )
                        tv_total_num.setTextColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_text_eye_help
                            )
                        )
                        top_view.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_line
                            )
                        )
                        material_vp.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_title_bg_eye_help
                            )
                        )
                    }

                    2 -> {
                        second_ly.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_white
                            )
                        )
                        tv_total_num.setTextColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.colorPrimaryText
                            )
                        )
                        top_view.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.color_line
                            )
                        )
                        material_vp.setBackgroundColor(
                            ContextCompat.getColor(
                                context ?: BaseApplication.getContext(),
                                R.color.colorBackground
                            )
                        )
                    }
                }
                (fragments.getOrNull(currentIndex) as? PracticeExamFragment)?.setThemeMode(mode)
            }
        }
    }

    // The flag is set on the child at material_vp.currentItem; a null child_list does nothing, but
    // an out-of-range index throws.
    fun setCollect(data: Boolean) {
        subjectList?.let {
            it.child_list?.get(material_vp.currentItem)?.is_collect = data
        }
    }

    // These contract callbacks have empty bodies, so their messages are dropped by this view.
    override fun collectSuccess(msg: String) {

    }

    // msg is ignored; the current child's mark flag is flipped locally, so false becomes true and
    // a second success turns it back to false.
    override fun showMistakeResult(msg: String) {
        subjectList?.let {
            it.child_list?.apply {
                if (isNotEmpty()) {
                    this[currentIndex].is_mark = !this[currentIndex].is_mark
                }
            }
        }
        btn_sign.isSelected = subjectList!!.child_list!![currentIndex].is_mark
        // The mark button is synced to the flipped flag before the success toast appears.
        ToastUtils.showSuccess()
    }

    override fun showMistakeInfo(msg: String) {

    }

    override fun showMistakeStatus(msg: String) {

    }

    override fun showMistakeDeleted(bean: String) {

    }

    // Sends a mistake-add request for the child shown at click time; the mark flag itself changes
    // only in showMistakeResult.
    private class MarkClickListener(val subject: SubjectList, val fragment: PracticeExamFragment) :
        View.OnClickListener {

        override fun onClick(view: View) {
            // The body is a one-entry map with key "exam_topic_id", serialized to JSON before it
            // reaches the presenter.
            val newMap = HashMap<String, Any?>()
            newMap["exam_topic_id"] =
                subject.child_list!![fragment.currentIndex].exam_topic_id
            fragment.presenter.requestMistakeAdd(JsonUtils.toJson(newMap))
        }
    }

    // Shows the selected child's remark in a popup anchored to the tapped view.
    private class RemarkClickListener(val subject: SubjectList, val fragment: PracticeExamFragment) :
        View.OnClickListener {

        override fun onClick(view: View) {
            // fragment.context is cast to Activity, so this must run while the fragment is
            // attached.
            val popup =
                PracticeExplainPopup.create(
                    fragment.context as Activity,
                    subject.child_list!![fragment.currentIndex].remark
                )
            // The safe call skips showing when create returns null.
            popup?.show(view)
        }
    }
}
