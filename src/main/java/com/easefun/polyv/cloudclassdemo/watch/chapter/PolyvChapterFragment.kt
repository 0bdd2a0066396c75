/*
 * Shows a chapter list in a RecyclerView through a ChapterAdapter built from the context alone. No
 * data is loaded and no listeners are set, so the list shows only what that adapter holds.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment
import com.easefun.polyv.cloudclassdemo.R
import com.easefun.polyv.cloudclassdemo.watch.chapter.adapter.ChapterAdapter
import kotlinx.android.synthetic.main.fragment_zb_chapter.*

class PolyvChapterFragment : BaseFragment() {
    companion object {

        /**
         * Takes no arguments, so a new instance carries no bundle.
         */
        fun newInstance() = PolyvChapterFragment()
    }
    private val adapterDelegate = lazy {
        ChapterAdapter(context)
    }
    private val mAdapter by adapterDelegate

    override fun getLayoutId(): Int {
        return R.layout.fragment_zb_chapter
    }

    override fun initView() {
        rl_lb_chapter.layoutManager = LinearLayoutManager(context)
        rl_lb_chapter.adapter = mAdapter
    }

    override fun loadData() {

    }

    override fun initListener() {

    }


}
