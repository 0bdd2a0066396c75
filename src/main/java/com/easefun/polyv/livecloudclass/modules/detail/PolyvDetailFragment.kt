/*
 * Shows one course node's details (name, intro, collect state) and its lecture handout, which is
 * downloaded with Aria into external storage and displayed in a TbsReaderView. initView builds the
 * reader and DownloadChecker, lazyLoad asks the presenter for the detail, and getPolyvDetail then
 * starts a download, recreates one, or opens a file already on disk; taskComplete opens a newly
 * finished file. downloadInfo.isShow is the shared state: -1 marks a download made only for
 * viewing, 0 marks one the user confirmed to keep. onDestroy reads it to decide what to cancel and
 * delete. Files get an extension while shown, and onStop renames them back without it.
 */
package com.easefun.polyv.livecloudclass.modules.detail

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.animation.ValueAnimator
import androidx.core.content.ContextCompat
import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.utils.ToastUtils
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.utils.JsonUtils
import com.welletec.baselibs.utils.Preference
import com.welletec.baselibs.utils.ToastUtils as ToastHelper
import com.welletec.baselibs.view.dialog.BaseDialog
import com.easefun.polyv.livecloudclass.R
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.detail.mvp.contract.PolyvDetailContract
import com.easefun.polyv.livecloudclass.modules.detail.mvp.presenter.PolyvDetailPresenter
import com.easefun.polyv.livecloudclass.modules.view.EvaluateDialog
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.fragment_zb_detail.*
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the presenter's view and as the single click listener for the collect, evaluate and
 * download-handout buttons.
 */
class PolyvDetailFragment : BaseFragment(), PolyvDetailContract.View, View.OnClickListener {

    /**
     * Attached in initView and detached in onDestroy.
     */
    private val presenter by lazy { PolyvDetailPresenter() }

    /**
     * Filled from the NODE_KEY argument in initView; stays empty when no argument was given.
     */
    private var nodeId = ""

    private var mData: CourseDetailBean? = null

    /**
     * Aria id of a download this fragment created; null means none was created, which onDestroy
     * checks before cancelling.
     */
    private var taskId :Long? = null

    /**
     * Reset to false on every detail load and set to true only by taskComplete.
     */
    private var isDownload = false

    /**
     * Database row for this node's handout, or null when none was found or created.
     */
    private var downloadInfo :PolyvDownloadInfo? = null

    private var mTbsReaderView: TbsReaderView? = null

    private var downloadSQLiteHelper :DownloadChecker? = null

    /**
     * Read from preferences with an empty default; used to build storage paths in taskComplete and
     * onStop.
     */
    private val userCode: String by Preference("user_code", "")

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * Records a view, fills the text fields, then decides what to do with the handout from two
     * facts: whether a file exists on disk and whether a matching database row exists.
     */
    override fun getPolyvDetail(bean: CourseDetailBean) {
        mData = bean

        val map = HashMap<String,Any>()
        map["guid"] = bean.node_id

        //请求添加浏览记录
        presenter.requestAddLookRecord(JsonUtils.toJson(map))

        //节点名称
        tv_node_name.text = bean.node_name
        //简介
        tv_content.text = bean.intro
        //是否收藏
        btn_collect.isChecked = bean.is_collect

        //是否下载了讲义
        isDownload = false

        // A null or empty download_url skips all handout handling and shows the empty view
        // instead.
        if (mData?.download_url != null && mData?.download_url?.isNotEmpty()==true) {
            //获取数据
            val queryList = downloadSQLiteHelper?.queryDownloadInfo(mData?.node_id, mData?.download_url)//如果获取数据为空该资源未下载过
            if (!queryList.isNullOrEmpty()) {//该资源下载过，取出第一条数据
                downloadInfo = queryList[0]
            }

            //当前节点编号
            val node_id = bean.node_id
            //创建存储文件夹
            val file = getExternalFilesDirs(context ?: BaseApplication.getAppContext())
            if (file != null) {
                //当前获取的存储根目录（可用）
                val userStoragePath = file.toString() + File.separator + "easefundownload"+File.separator+PolyvSDKClient.getInstance().viewerId
                //创建文件
                val attachFile = File(userStoragePath + File.separator + node_id)
                //如果文件不存在，则就是第一次下载
                if (!attachFile.exists()) {
                    // No file yet, so a new download always starts, and its row depends on what
                    // the database holds.
                    taskId = Aria.download(this).load(bean.download_url).setFilePath(attachFile.path).create()
                    // No row: insert one marked isShow -1, so it is removed on leave unless the
                    // user confirms.
                    if (downloadInfo == null){
                        downloadInfo = PolyvDownloadInfo(mData?.course_name,mData?.course_id,mData?.course_img,mData?.node_id,mData?.download_url,"1",0,1,mData?.node_name)
                        downloadInfo?.fileType = 2
                        downloadInfo?.taskId = taskId as Long
                        downloadInfo?.isShow = -1
                        downloadSQLiteHelper?.insert(downloadInfo)
                    } else if (downloadInfo?.isShow == 0){
                        //删除旧数据
                        downloadSQLiteHelper?.delete(downloadInfo)

                        //下载开始保存数据
                        downloadInfo = PolyvDownloadInfo(mData?.course_name,mData?.course_id,mData?.course_img,mData?.node_id,mData?.download_url,"1",0,1,mData?.node_name)
                        // Reached when a row marked kept (isShow 0) has lost its file; the old row
                        // is dropped and a fresh one inserted without isShow being set here.
                        downloadInfo?.fileType = 2
                        downloadInfo?.taskId = taskId as Long
                        downloadSQLiteHelper?.insert(downloadInfo)
                    }
                } else {
                    // A file exists but no row matches this URL: every row for the node is
                    // cancelled and deleted before a new viewing-only download is created.
                    if (downloadInfo == null){
                        val queryTempList = downloadSQLiteHelper?.queryByNodeId(mData?.node_id)//如果获取数据为空该资源未下载过
                        if (!queryTempList.isNullOrEmpty()) {
                            for (infoTemp in queryTempList) {
                                Aria.download(this).load(infoTemp.taskId).cancel(true)
                                //删除旧数据
                                downloadSQLiteHelper?.delete(infoTemp)
                            }
                        }

                        //延迟500毫秒后重新创建下载任务
                        Handler().postDelayed({
                            // Runs 500 ms later on a Handler bound to the calling thread's looper,
                            // after the cancellations above.
                            taskId = Aria.download(this).load(bean.download_url).setFilePath(attachFile.path).create()
                            downloadInfo = PolyvDownloadInfo(mData?.course_name,mData?.course_id,mData?.course_img,mData?.node_id,mData?.download_url,"1",0,1,mData?.node_name)
                            downloadInfo?.fileType = 2
                            downloadInfo?.taskId = taskId as Long
                            downloadInfo?.isShow = -1
                            downloadSQLiteHelper?.insert(downloadInfo)
                        },500)
                    } else {
                        // Both file and row exist, so the file is opened directly without
                        // downloading.
                        btn_download_ppt.visibility = View.VISIBLE

                        val format = parseFormat(bean.download_url ?: "")
                        // For a URL ending in "notes.pdf" the format is "pdf", so <node_id>
                        // becomes <node_id>.pdf next to it.
                        val desFile = File(attachFile.parent+ File.separator +node_id + "." + format)
                        attachFile.renameTo(desFile)


                        var bsReaderTemp = false
                        val bundle = Bundle()
                        bundle.putString("filePath", desFile.path)
                        bundle.putString("tempPath", userStoragePath)
                        if (mTbsReaderView != null) {
                            // preOpen tells whether the reader supports this extension; when it
                            // returns false, the loading view stays visible.
                            bsReaderTemp = mTbsReaderView!!.preOpen(parseFormat(bean.download_url ?: ""), false)
                        }
                        if (bsReaderTemp) {
                            mTbsReaderView?.openFile(bundle)
                            loading_view.visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            frame_ly.addView(
                layoutInflater.inflate(R.layout.layout_empty_view,null) as LinearLayout,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        // Refreshes the handout button label from the final downloadInfo state.
        isDownload()
    }

    /**
     * Picks the first app-specific external files directory that is usable.
     */
    private fun getExternalFilesDirs(context: Context): File? {
        val result = context.getExternalFilesDirs(null)
        val dirs = ArrayList<File>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (file in result) {
                // From Lollipop on, only non-null entries whose storage is mounted are kept; on
                // older versions every entry is kept unchecked.
                if (file != null && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState(file)) {
                    dirs.add(file)
                }
            }
        } else {
            dirs.addAll(result.toList())
        }
        // Returns null when nothing qualified.
        return if (dirs.isNullOrEmpty()) null else dirs[0]
    }

    /**
     * Sets the handout button to "downloaded" (green) when the row is marked kept, otherwise to
     * "download handout" (red); onClick compares against this label text, so the label doubles as
     * state.
     */
    private fun isDownload() {
        if (mData?.download_url != null && mData?.download_url?.isNotEmpty()==true) {
            if (downloadInfo != null && downloadInfo?.isShow == 0) {
                btn_download_ppt.text = "已下载"
                btn_download_ppt.setTextColor(Color.parseColor("#4DD7B5"))
                val drawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_zb_download_sel)
                // setCompoundDrawables does not size the drawable, so its bounds are set to its
                // own minimum size first.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                btn_download_ppt.setCompoundDrawables(null, null, drawable, null)
            } else {
                btn_download_ppt.text = "下载讲义"
                btn_download_ppt.setTextColor(Color.parseColor("#FD7C79"))
                val drawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_download_ppt)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                btn_download_ppt.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    override  fun addLookRecord(msg: String) {

    }

    override fun evaluateCourseSuccess(msg: String) {
        ToastHelper.showSuccess("感谢您的评分~")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_zb_detail
    }

    override fun collectSuccess(msg: String) {
        ToastHelper.showSuccess("收藏成功")
    }

    override fun cancelCollectSuccess(msg: String) {
        ToastHelper.showSuccess()
    }

    override fun getRecommendCourse(bean: List<RecommendCourseBean>) {

    }

    /**
     * Only the first returned link is opened; an empty list does nothing.
     */
    override fun getBookStoreLink(bean: List<BookStoreLinkBean>) {
        if (!bean.isNullOrEmpty()) {
            BookStoreActivity.actionStart(context, bean[0].link)
        }
    }

    override fun showLoading() {

    }

    /**
     * Closes the dialog the book store button opens.
     */
    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun initEvent() {
        btn_book_store.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoadingDialog()
                presenter.requestBookStoreLink("pc_bookshop")
            }
        })
        btn_see_ppt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Widens bottom_ly from 0 to the parent's measured width over 300 ms; the close
                // button runs the reverse animation.
                val valueAnimator = ValueAnimator.ofInt(0,parentLayout.measuredWidth) //当这个控件发生完成的时候就获取真实的宽度
                val layoutParams = bottom_ly.layoutParams
                valueAnimator.addUpdateListener {
                    layoutParams.width = it.animatedValue as Int
                    bottom_ly.layoutParams = layoutParams
                    bottom_ly.requestLayout()
                }
                valueAnimator.duration = 300
                valueAnimator.start()
            }
        })
        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val valueAnimator = ValueAnimator.ofInt(parentLayout.measuredWidth,0)
                val layoutParams = bottom_ly.layoutParams
                valueAnimator.addUpdateListener {
                    layoutParams.width = it.animatedValue as Int
                    bottom_ly.layoutParams = layoutParams
                    bottom_ly.requestLayout()
                }
                valueAnimator.duration = 300
                valueAnimator.start()
            }
        })

        // These three share onClick below; the buttons above use their own listeners.
        btn_collect.setOnClickListener(this)
        tv_evaluate.setOnClickListener(this)
        btn_download_ppt.setOnClickListener(this)

    }


    /**
     * The request's result arrives in getPolyvDetail.
     */
    override fun lazyLoad() {

        presenter.requestPolyvDetail(nodeId)

    }


    /**
     * The reader and DownloadChecker must exist before getPolyvDetail runs, because it uses both.
     */
    override fun initView() {
        val forName = QbSdk.canLoadX5(context)
        // The X5 kernel download starts only when it cannot be loaded and no download is already
        // running.
        if (!forName && !TbsDownloader.isDownloading()) {
            TbsDownloader.startDownload(context)
        }

        presenter.attachView(this)
        nodeId = arguments?.getString(NODE_KEY) ?: ""

        mTbsReaderView = TbsReaderView(context, object : TbsReaderView.ReaderCallback {
            override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
            }
        })
        frame_ly.addView(mTbsReaderView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        downloadSQLiteHelper = DownloadChecker.getInstance(context)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_collect -> {//收藏

                // An unchecked button requests cancellation; a checked button requests collecting,
                // both keyed by course_id.
                if (!btn_collect.isChecked){
                    presenter.requestCancelCollect(mData?.course_id ?: "")
                } else {
                    presenter.requestCollectCourse(mData?.course_id ?: "")
                }
            }
            R.id.tv_evaluate -> {//评价
                EvaluateDialog.showDialog(childFragmentManager).mOnDefineClick = { content: String, rate: Int ->
                    presenter.requestEvaluate(nodeId,content,rate)
                }
            }
            R.id.btn_download_ppt -> {//下载教案
                // Confirming marks the existing row as kept (isShow 0) in memory and in the
                // database, so onDestroy no longer deletes it; without a row, only a message is
                // shown.
                if ("下载讲义" == btn_download_ppt.text.toString()) {
                    BaseDialog.show(childFragmentManager,"是否下载该讲义").setOnConfirmListener {
                        if (downloadInfo != null){
                            downloadInfo?.isShow = 0
                            downloadSQLiteHelper?.updateShowState(downloadInfo,0)
                            ToastHelper.showMessage("下载任务已经增加到队列")
                            isDownload()
                        } else {
                            ToastHelper.showMessage("已下载了之前讲义，请先删除旧讲义")
                        }
                    }
                }
            }
        }
    }

    /**
     * Aria delivers these annotated callbacks only while the fragment is registered in
     * onCreateView.
     */
    @Download.onTaskRunning
    fun onTaskRunning(task: DownloadTask) {

    }

    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask?) {
        // Prevents onDestroy from treating this download as unfinished.
        isDownload = true
        if (downloadInfo != null){
            // Stores fileSize as both current and total so the row reads as complete, or 1 of 1
            // when the size is missing.
            downloadSQLiteHelper?.updateProgress(downloadInfo,task?.entity?.fileSize ?: 1,task?.entity?.fileSize ?: 1)
        }

        //创建存储文件夹
        val file = getExternalFilesDirs(context ?: BaseApplication.getAppContext())

        val attachFile = File(task?.filePath)
        if (attachFile.exists()) {
            val format = parseFormat(task?.entity?.url ?: "")
            // Renamed to <nodeId>.<ext>, taking the extension from the task URL, because the
            // reader picks its handler by extension.
            val desFile = File(attachFile.parent + File.separator + nodeId + "." + format)
            attachFile.renameTo(desFile)
            val bundle = Bundle()
            bundle.putString("filePath", desFile.path)
            // This temp path is built from userCode, while getPolyvDetail builds it from viewerId.
            bundle.putString("tempPath", file?.toString() + File.separator + "easefundownload"+File.separator+userCode)
            val bsReaderTemp = mTbsReaderView?.preOpen(parseFormat(task?.entity?.url ?: ""), false) ?: false
            if (bsReaderTemp) {
                mTbsReaderView?.openFile(bundle)
                loading_view.visibility = View.GONE
            }
        }
        // The button is shown whether or not the reader could open the file.
        btn_download_ppt.visibility = View.VISIBLE
    }

    @Download.onTaskFail
    fun taskFail(task: DownloadTask?) {

        // On failure, an empty view is added on top of the reader inside frame_ly.
        frame_ly.addView(
            layoutInflater.inflate(R.layout.layout_empty_view,null) as LinearLayout,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * 获取文件后缀名
     */
    private fun parseFormat(fileName: String): String {
        // Takes the text after the last dot: "a/b.pdf" gives "pdf"; with no dot, lastIndexOf is -1
        // and the whole string is returned.
        return fileName.substring(fileName.lastIndexOf(".")+1)
    }

    /**
     * Registering here, before any download is created, lets the annotated callbacks below reach
     * this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { //一定要注册
        Aria.download(this).register()
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onDestroy() {
        super.onDestroy()

        // A download started here and not finished is cancelled and its row deleted, unless the
        // user confirmed it.
        if (taskId != null && !isDownload && downloadInfo?.isShow != 0){//如果离开的时候没有下载完成删除任务
            Aria.download(this).load(taskId!!).cancel(true)
            if (downloadInfo != null) {
                downloadSQLiteHelper?.delete(downloadInfo)
            }
        } else {
            // Otherwise any row still marked viewing-only (isShow -1), even a completed one, is
            // cancelled and deleted.
            if (downloadInfo != null && downloadInfo?.isShow == -1) {
                Aria.download(this).load(downloadInfo?.taskId!!).cancel(true)
                downloadSQLiteHelper?.delete(downloadInfo)
            }
        }
        // Unregisters Aria callbacks, detaches the presenter and stops the reader.
        Aria.download(this).unRegister()
        presenter.detachView()
        mTbsReaderView?.onStop()
    }

    /**
     * Renames <userCode dir>/<nodeId>.<ext> back to the extension-less name, the form
     * getPolyvDetail checks with exists().
     */
    override fun onStop() {
        super.onStop()

        //创建存储文件夹
        val file = getExternalFilesDirs(context ?: BaseApplication.getAppContext())
        if (file != null) {
            //当前获取的存储根目录（可用）
            val userStoragePath = file.toString() + File.separator + "easefundownload"+File.separator+userCode

            //获取文件
            val attachFile = userStoragePath+File.separator+nodeId+"."+parseFormat(mData?.download_url ?: "")
            //创建文件
            val desFile = File(attachFile)
            if (desFile.exists()){
                desFile.renameTo(File(userStoragePath+File.separator+nodeId))
            }
        }
    }

    companion object {
        const val NODE_KEY = "nodeId"

        /**
         * Builds the fragment with the node id stored under NODE_KEY, which initView reads back.
         */
        fun getInstance(
            node_id: String
        ): PolyvDetailFragment {
            val fragment = PolyvDetailFragment()
            val bundle = Bundle()
            bundle.putString(NODE_KEY, node_id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
