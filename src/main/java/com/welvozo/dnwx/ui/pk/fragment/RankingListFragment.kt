/*
 * Shows the PK ranking for one subject and grade type, loaded through RankingListPresenter, which
 * calls back into the View2 methods here. initView reads the arguments stored by newInstance and
 * attaches the presenter. lazyLoad then requests the data, and showPkRanking refills gradeList in
 * place and notifies the adapter. The user's own rank is kept in gradeNo and sent to the hosting
 * PracticePkHomeActivity when data arrives and again on each resume once it is known. Loading,
 * error and content states all go through mLayoutStatusView.
 */
package com.welvozo.dnwx.ui.pk.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.PkRankingBean
import com.welvozo.dnwx.bean.PkRankingListBean
import com.welvozo.dnwx.pk.contract.PkRankingContract
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.pk.adapter.RankingListAdapter
import com.welvozo.dnwx.ui.pk.mvp.presenter.RankingListPresenter
import kotlinx.android.synthetic.main.fragment_ranking_list.*

/**
 * @Description: 排行榜
 */
class RankingListFragment : BaseFragment2(),PkRankingContract.View2 {


    private var subjectId = ""
    private var gradeType = 1
    private val gradeList = arrayListOf<PkRankingBean>()
    private val mAdapter by lazy { RankingListAdapter(context, gradeList) }
    private val presenter by lazy { RankingListPresenter() }
    // A value of 0 means no ranking has arrived yet, and onResume skips the title update while it
    // stays 0.
    private var gradeNo = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_ranking_list
    }

    override fun initEvent() {

    }

    override fun lazyLoad() {
        presenter.requestPkRanking(subjectId,gradeType)
    }

    override fun initView() {
        subjectId = arguments?.getString("subjectId") ?: ""
        // getInt returns 0 when the key is absent, so a missing argument gives 0 rather than the
        // field's initial 1.
        gradeType = arguments?.getInt("gradeType") ?: 0
        presenter.attachView(this)

        // This hands the base class the "multiple" status layout, so that showLoading, showError
        // and dismissLoading have a view to switch.
        mLayoutStatusView = multiple

        content_rl.run {
            layoutManager = LinearLayoutManager(this@RankingListFragment.context)
            adapter = mAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached in onDestroy, after the view has already been destroyed.
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the title update so the activity shows this fragment's rank after a resume. The
        // update is skipped until a ranking has arrived.
        if(gradeNo != 0){
            (activity as PracticePkHomeActivity).updateRankTitle(gradeType, gradeNo)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view without a toast. Any other code shows the error
        // view and toasts the message.
        if(errorCode == ErrorCode.ERROR_1004){
            mLayoutStatusView?.showNoNetwork()
        } else{
            mLayoutStatusView?.showError()
            ToastUtils.show(msg)
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        // Ending the load always switches to the content view, even when the list came back empty.
        mLayoutStatusView?.showContent()
    }

    override fun showPkRanking(bean: PkRankingListBean) {
        bean.run {
            this@RankingListFragment.gradeNo = bean.my_grade.grade_no
            (activity as PracticePkHomeActivity).updateRankTitle(gradeType, gradeNo)
            // The list is cleared and refilled in place because the adapter holds this same list
            // instance. Assigning a new list would leave the adapter showing the old one.
            gradeList.clear()
            gradeList.addAll(grade_list)
            mAdapter.notifyDataSetChanged()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * These keys must match the ones initView reads: "subjectId" as a String and "gradeType"
         * as an Int.
         */
        fun newInstance(subject_id: String, gradeType: Int): RankingListFragment {
            val fragment = RankingListFragment()
            val b = Bundle()
            b.putString("subjectId", subject_id)
            b.putInt("gradeType", gradeType)
            fragment.setArguments(b)
            return fragment
        }
    }




}
