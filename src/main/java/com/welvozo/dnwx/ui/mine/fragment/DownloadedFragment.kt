/*
 * Shows a list of course files passed in as fragment arguments and keeps each row's progress in
 * step with Aria download events. initView must run before the adapter is first used, because the
 * lazy adapter captures the receiver that initView assigns. Tapping a row either opens the local
 * file at once when offline, or first asks the presenter for the course, whose answer arrives in
 * showCourseDetail. The "Type" flag decides whether the bulk download buttons are shown and
 * whether deleting a row asks for confirmation first. Finished downloads are handed to the
 * activity's downloaded list.
 */
package com.welvozo.dnwx.ui.mine.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadReceiver
import com.arialyy.aria.core.task.DownloadTask
import com.app.utils.NetworkUtils
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.DownloadManageActivity
import com.welvozo.dnwx.ui.mine.activity.TbsActivity
import com.welvozo.dnwx.ui.mine.adapter.DownloadManageAdapter
import com.welvozo.dnwx.ui.mine.contract.CourseDetailContract
import com.welvozo.dnwx.ui.mine.mvp.presenter.DownloadManagePresenter
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import kotlinx.android.synthetic.main.fragment_downloaded.*

class DownloadedFragment : BaseFragment2(), CourseDetailContract.View2 {

    // Built on first access with the current downloadReceiver and rl_download, so it must not be
    // touched before initView assigns both; touching it earlier would leave the adapter holding a
    // null receiver.
    private val adapterDelegate = lazy { DownloadManageAdapter(context, downloadInfos, rl_download, downloadReceiver) }
    private val mAdapter by adapterDelegate

    private val presenterDelegate = lazy { DownloadManagePresenter() }
    private val presenter : DownloadManagePresenter by presenterDelegate


    override fun getLayoutId(): Int = R.layout.fragment_downloaded

    //下载列表
    private val downloadInfos = ArrayList<PolyvDownloadInfo>()
    //视频类型
    private var courseType: Int = 0
    //视频详情
    private lateinit var downloadInfo : PolyvDownloadInfo
    //下载的类型
    private var downloadTypeFlag = true;
    // Set once in initView and passed to the adapter, which uses it for resume, stop and delete
    // actions.
    private var downloadReceiver: DownloadReceiver? = null

    override fun initView() {
        // Missing arguments leave the list empty, which then shows the empty state.
        val bundle = arguments?.getSerializable("DATA")
        if (bundle != null) {
            downloadInfos.clear()
            downloadInfos.addAll(bundle as ArrayList<PolyvDownloadInfo>)
        }
        // Defaults to true when absent, which hides the bulk buttons and makes deletes ask for
        // confirmation.
        downloadTypeFlag = arguments?.getBoolean("Type") ?: true
        presenter.attachView(this)

        mLayoutStatusView = multiply
        // Registering lets Aria call the methods annotated with @Download below; without it no
        // progress updates reach the rows.
        Aria.download(this).register()

        // Assigned before rl_download.adapter reads mAdapter, so the lazy adapter gets a non-null
        // receiver.
        downloadReceiver = Aria.download(this)
        rl_download.layoutManager = LinearLayoutManager(context)
        rl_download.adapter = mAdapter
        //判断是否有内容
        if (downloadInfos.isNotEmpty()) {
            // Only the first entry is checked, so the tip shows when the list leads with the
            // "未归类视频" course name, whatever the later rows hold.
            if (downloadInfos[0].courseName == "未归类视频") {
                tip_view.visibility = View.VISIBLE
            } else {
                tip_view.visibility = View.GONE
            }
            mLayoutStatusView?.showContent()
            mAdapter.notifyDataSetChanged()
        } else {
            mLayoutStatusView?.showEmpty()
        }
        //判断下载按钮是否显示
        download_ly.visibility = if(downloadTypeFlag) View.GONE else View.VISIBLE
    }

    override fun initEvent() {
        btn_all_download.setOnClickListener {
            mAdapter.resumeAll()
        }
        btn_stop_all.setOnClickListener {
            mAdapter.stopAll()
        }
        btn_delete_all.setOnClickListener {
            //删除下载数据文件和数据
            BaseDialog.show(childFragmentManager,"是否清空下载列表？").setOnConfirmListener {
                //删除全部
                mAdapter.deleteAll()
                (activity as DownloadManageActivity).removeDownload(null)
            }


        }
        // The row is stored in downloadInfo and its type in courseType before the request, because
        // showCourseDetail reads both fields when the answer comes back.
        mAdapter.onItemClickListener = { position, bean ->
            downloadInfo = bean
            if(NetworkUtils.isNetworkAvailable(context ?: BaseApplication.context)){
                courseType = bean.courseType
                if (bean.courseType == 0) {
                    // Type 0 courses ask for progress and any other type asks for the detail; in
                    // both cases showCourseDetail decides whether the file may open.
                    presenter.requestCourseProgress(bean.courseId)
                } else {
                    presenter.requestCourseDetail(bean.courseId)
                }
            }else{
                //没有网络直接播放本地
                if (downloadInfo.fileType == 0) {
                    // Offline, every file is opened straight away with no course state or expiry
                    // check.
                    StudyLBDetailActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.node_id
                    )
                } else {
                    // an attachment (fileType 3) is saved under its own id, kept in duration
                    TbsActivity.launch(context,downloadInfo.vid, downloadInfo.title,
                        if (downloadInfo.fileType == 3) downloadInfo.duration else downloadInfo.node_id)
                }
            }
        }
        // When the flag is set, the row is removed only after confirmation and the activity is not
        // told; otherwise the row is removed at once and the activity also drops that download.
        mAdapter.onDeleteListener = { info ->
            if (downloadTypeFlag) {
                BaseDialog.show(childFragmentManager, "删除后将无法恢复\n是否继续")
                    .setOnConfirmListener {
                        mAdapter.removeItem(info)
                        if (downloadInfos.isEmpty()) {
                            mLayoutStatusView?.showEmpty()
                        }
                    }
            } else {
                mAdapter.removeItem(info)
                if (downloadInfos.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
                //删除数据文件和数据
                (activity as DownloadManageActivity).removeDownload(info)
            }
        }
        //接口下载完成回调
        mAdapter.downloadComplete = {
            if (downloadInfos.isEmpty()) {
                mLayoutStatusView?.showEmpty()
            }
            //修改下载数
            (activity as DownloadManageActivity).apply {
                // Runs each time the adapter reports a finished task, with the finished entry
                // passed on as it.
                this.updateDownloadingBadge()
                //已下载列表添加
                this.getDownloadedFragment().addDownloadInfo(it)
            }
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.MessageToaster.showToast(msg)
    }

    override fun showCourseDetail(bean: CourseDetailBean?) {
        // A null bean skips this block and shows the deleted toast; the returns inside apply leave
        // the whole method, so that toast is not shown after a state or expiry toast.
        bean?.apply {
            //只有状态1可以播放
            if (bean.course_state != 1) {
                // Only states 0 and 2 get a toast; any other state other than 1 returns with no
                // message.
                when (bean.course_state) {
                    0 -> ToastUtils.MessageToaster.showToast("课程已禁止")
                    2 -> ToastUtils.MessageToaster.showToast("课程已停播")
                }
                return
            }
            // For a non-zero course type the expiry flag is not checked; fileType values other
            // than 0, 2 and 3 open nothing in either branch.
            if (courseType != 0) {
                when (downloadInfo.fileType) {
                    0 -> StudyLBDetailActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.node_id
                    )
                    2 -> TbsActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.title,
                        downloadInfo.node_id
                    )
                    3 -> TbsActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.title,
                        downloadInfo.duration
                    )
                }
            } else {
                // Expiry is only checked on the type 0 path, after the state check has passed.
                if (is_expired) {
                    ToastUtils.MessageToaster.showToast("课程已过期")
                    return
                }
                when (downloadInfo.fileType) {
                    0 -> StudyLBDetailActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.node_id
                    )
                    2 -> TbsActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.title,
                        downloadInfo.node_id
                    )
                    3 -> TbsActivity.launch(
                        context,
                        downloadInfo.vid,
                        downloadInfo.title,
                        downloadInfo.duration
                    )
                }
            }
        } ?: ToastUtils.MessageToaster.showToast("课程已删除")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's downloaders are released before the presenter is detached; mAdapter is
        // lazy, so this creates the adapter if it was never built.
        mAdapter.releaseDownloaders()
        presenter.detachView()
    }

    override fun lazyLoad() {
    }


    //添加到下载列表
    private fun addDownloadInfo(downloadInfo: PolyvDownloadInfo) {
        // Used for entries finished in another list, so the empty state set earlier is replaced by
        // the content view.
        downloadInfos.add(downloadInfo)
        mAdapter.notifyDataSetChanged()
        mLayoutStatusView?.showContent()
    }


    // onPre, onTaskCancel and onWait update the adapter directly, while the other callbacks post
    // the update to the UI thread.
    @Download.onPre
    fun taskPre(task: DownloadTask) {
        mAdapter.updateProgress(task.entity)
    }

    @Download.onTaskCancel
    fun taskCancel(task: DownloadTask) {
        mAdapter.updateProgress(task.entity)
    }

    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask) {
        // If the fragment is no longer attached, activity is null and this update is dropped.
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onTaskFail
    fun taskFail(task: DownloadTask?) {
        // A failure with no task or no entity is ignored, since the adapter needs the entity to
        // find the row.
        if (task == null || task.entity == null) {
            return
        }
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onTaskResume
    fun taskResume(task: DownloadTask) {
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onTaskRunning
    fun taskRunning(task: DownloadTask) {
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onTaskStart
    fun taskStart(task: DownloadTask) {
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onTaskStop
    fun taskStop(task: DownloadTask) {
        activity?.runOnUiThread {
            mAdapter.updateProgress(task.entity)
        }
    }

    @Download.onWait
    fun taskWait(task: DownloadTask) {
        mAdapter.updateProgress(task.entity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * The keys "DATA" and "Type" must match the ones initView reads; the list is stored as a
         * Serializable and cast back to an ArrayList there.
         */
        fun newInstance(data: ArrayList<PolyvDownloadInfo>, type: Boolean): DownloadedFragment {
            val fragment = DownloadedFragment()
            val bundle = Bundle()
            bundle.putSerializable("DATA", data)
            bundle.putBoolean("Type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
