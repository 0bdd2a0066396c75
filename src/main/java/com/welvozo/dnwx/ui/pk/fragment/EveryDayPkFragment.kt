/*
 * Shows one daily PK question. The fragment receives a SubjectList through its arguments, renders
 * the HTML title with RichText and lists the items through EveryDayPkAdapter. A tap on an item is
 * passed to onAnswerSelected on the hosting EveryDayPkActivity, and the cast fails under any other
 * host. The fragment is built through newInstance, which stores the "Data" argument that initView
 * reads.
 */
package com.welvozo.dnwx.ui.pk.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.SubjectList
import com.welvozo.dnwx.ui.pk.activity.EveryDayPkActivity
import com.welvozo.dnwx.ui.pk.adapter.EveryDayPkAdapter
import com.app.utils.HtmlUtils
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.fragment_every_day_pk.*

/**
 * @Description: 每日PK
 */
class EveryDayPkFragment : BaseFragment2() {

    private lateinit var mData: SubjectList

    // The adapter is built on first access from mData. Reading mAdapter before initView has
    // assigned mData throws UninitializedPropertyAccessException.
    val mAdapter by lazy { EveryDayPkAdapter(context, mData.itemList) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_every_day_pk
    }

    override fun initEvent() {
        mAdapter.setOnItemClick {
            //答案选择点击
            (activity as EveryDayPkActivity).onAnswerSelected(it)
        }
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        // If the "Data" argument is missing, mData stays unassigned and neither the title nor the
        // list is set up.
        arguments?.getSerializable("Data")?.run {
            mData = this as SubjectList

            // Paragraph tags are converted to spans before rendering, and no cache is used for the
            // rendered content.
            RichText.from(HtmlUtils.convertParagraphToSpan(mData.topic_title))
                .singleLoad(false)
                .cache(CacheType.none)
                .into(tv_subject_title)

            content_rl.run {
                layoutManager = LinearLayoutManager(this@EveryDayPkFragment.context)
                adapter = mAdapter
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(data: SubjectList): EveryDayPkFragment {
            val fragment = EveryDayPkFragment()
            val b = Bundle()
            b.putSerializable("Data", data)
            fragment.setArguments(b)
            return fragment
        }
    }
}
