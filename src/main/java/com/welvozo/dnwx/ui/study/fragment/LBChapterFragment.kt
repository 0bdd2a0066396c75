/*
 * Shows a course's playback chapters as a list, each chapter holding nodes, and keeps one node
 * marked as current. The presenter's course list arrives through showStudyLBCourseList, which
 * flattens every node id into nodeIdList and flags the current node and its chapter. navigate and
 * item clicks change nodeId and post the chosen node on the RxBus tag "lb_detail", which the
 * comment fragment listens on.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.rxbus.RxBus
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.study.adapter.LBChapterAdapter
import com.welvozo.dnwx.ui.study.contract.StudyLBContract
import com.welvozo.dnwx.ui.study.mvp.presenter.BackChapterPresenter
import kotlinx.android.synthetic.main.fragment_lb_chapter.*

class LBChapterFragment : BaseFragment(), StudyLBContract.StudyLBView {

    private var courseId = ""
    private var nodeId = ""
    private val courseList = ArrayList<StudyLBCourseListBean>()
    // Every node id of every chapter, flattened in list order; navigate steps through it to find
    // the previous or next node.
    private val nodeIdList = arrayListOf<String>()

    private val mAdapter by lazy {
        // The adapter receives nodeId as it stands when this is first accessed.
        LBChapterAdapter(context, courseList, nodeId)
    }

    private val presenter: BackChapterPresenter by lazy {
        BackChapterPresenter()
    }

    override fun showStudyLBCourseList(bean: List<StudyLBCourseListBean>) {
        nodeIdList.clear()
        courseList.clear()
        // Stays 0 when the current node is in no chapter. Example: chapters A(n1, n2) and B(n3)
        // with nodeId n3 give nodeIdList [n1, n2, n3] and position 1.
        var position = 0
        for (i in bean.indices) {
            bean[i].node_data.forEach {
                nodeIdList.add(it.node_id)
                if (it.node_id == nodeId) {
                    bean[i].is_select = true
                    it.is_select = true
                    position = i
                }
            }
        }
        courseList.addAll(bean)
        mAdapter.notifyDataSetChanged()
        // Scrolls only when position indexes an existing row.
        if (position >= 0 && mAdapter.data.size > position) rl_lb_chapter.scrollToPosition(position)
    }


    /**
     * 切换到上一个（"prev"）或下一个节点
     */
    fun navigate(type: String) {
        // Example: with nodeIdList [n1, n2, n3] and nodeId n2, "prev" moves to n1 and any other
        // type to n3; at either end nodeId stays and the same node is posted again.
        var selectIndex = 0
        for (i in nodeIdList.indices) {
            if (nodeIdList[i] == nodeId) {
                if (type == "prev") {
                    if (i != 0) nodeId = nodeIdList[i - 1]
                } else {
                    if (i != nodeIdList.size -1) nodeId = nodeIdList[i + 1]
                }
                break
            }
        }
        // Marks the new node and its chapter and posts that node to "lb_detail"; every other node
        // is unmarked.
        courseList.forEachIndexed { index, studyLBCourseListBean ->
            studyLBCourseListBean.node_data.forEach {
                if (it.node_id == nodeId) {
                    selectIndex = index
                    studyLBCourseListBean.is_select = true
                    it.is_select = true
                    RxBus.getDefault().post(it, "lb_detail")
                } else {
                    it.is_select = false
                }
            }
        }
        mAdapter.notifyDataSetChanged()
        if (selectIndex >= 0 && mAdapter.data.size > selectIndex) rl_lb_chapter.scrollToPosition(selectIndex)
    }

    companion object Factory {
        fun newInstance(course_id: String, node_id: String): LBChapterFragment {
            val fragment = LBChapterFragment()
            val bundle = Bundle().apply {
                putString("course_id", course_id)
                putString("node_id", node_id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun initEvent() {

        // A click only records the node and posts it; a later navigate moves on from this node.
        mAdapter.onItemClick = {
            nodeId = it.node_id
            RxBus.getDefault().post(it, "lb_detail")
        }
    }

    override fun initView() {
        // Missing arguments leave both ids empty.
        courseId = arguments?.getString("course_id") ?: ""
        nodeId = arguments?.getString("node_id") ?: ""
        presenter.attachView(this)
        mLayoutStatusView = multiply
        rl_lb_chapter.layoutManager = LinearLayoutManager(context)
        rl_lb_chapter.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadCourseList(courseId)
    }

    override fun getLayoutId(): Int = R.layout.fragment_lb_chapter
    override fun lazyLoad() {

    }

    override fun showError(msg: String, errorCode: Int) {
        // ERROR_1004 shows the no-network view without a toast; any other code shows the error
        // view and toasts msg.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(this, msg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
