/*
 * Shows one course node's details: its intro, collect and rating actions, recommended courses and
 * a handout document opened in a TbsReaderView. initView reads the arguments and adds the reader,
 * and lazyLoad asks the presenter for details, which return through getPolyvDetail. When the
 * handout file is missing, getPolyvDetail starts an Aria download and stores a DownloadChecker
 * record for it; when the file and a record are both present, it gives the file an extension and
 * opens it. taskComplete does the same after a download finishes, while onStop strips the
 * extension again. A node switch posted on RxBus or onDestroy cancels unfinished tasks, and Aria
 * registration must stay between onCreateView and onDestroy.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment
import com.welletec.baselibs.utils.rxbus.RxBus
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.BookStoreLinkBean
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.RecommendCourseBean
import com.easefun.polyv.livecloudclass.modules.detail.BookStoreActivity
import com.easefun.polyv.livecloudclass.modules.detail.mvp.contract.PolyvDetailContract
import com.easefun.polyv.livecloudclass.modules.detail.mvp.presenter.PolyvDetailPresenter
import com.easefun.polyv.livecloudclass.modules.view.EvaluateDialog
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.vo.PolyvVideoVO
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.home.activity.ProductClassIfyActivity
import com.welvozo.dnwx.ui.home.adapter.RecommendCourseAdapter
import com.welvozo.dnwx.ui.product.activity.ProductDetailActivity
import com.welvozo.dnwx.ui.study.activity.StudyLBDetailActivity
import com.app.utils.FileUtils
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.fragment_detail.*
import java.io.File
import java.util.ArrayList

/**
 * Acts as the presenter's view, receiving course details, recommendations, book-store links and
 * collect/evaluate results, and handles clicks on the collect button and the rating text itself.
 */
class DetailFragment : BaseFragment(), PolyvDetailContract.View, View.OnClickListener {

    /**
     * Attached in initView and detached in onDestroy; requests made outside that span have no view
     * to report to.
     */
    private val presenter: PolyvDetailPresenter by lazy { PolyvDetailPresenter() }
    private val recommendCourses: ArrayList<RecommendCourseBean> = ArrayList()
    /**
     * Shares the recommendCourses list, so getRecommendCourse changes that list in place and then
     * notifies the adapter.
     */
    private val recommendAdapter: RecommendCourseAdapter by lazy { RecommendCourseAdapter(context, recommendCourses) }
    /**
     * Stays null until initView runs, so every use goes through a null check or a safe call.
     */
    internal var downloadChecker: DownloadChecker? = null
    /**
     * These three are filled from the arguments in initView; nodeId is replaced when RxBus
     * announces another chapter.
     */
    internal var courseId: String = ""
    internal var nodeId: String = ""
    internal var playType: String = ""
    internal var courseDetail: CourseDetailBean? = null
    private var documentView: TbsReaderView? = null
    /**
     * The DownloadChecker record for the current node's handout. isShow == -1 marks a record this
     * fragment created; isShow == 0 makes isDownload show the handout as downloaded and spares the
     * record from cleanup.
     */
    internal var downloadInfo: PolyvDownloadInfo? = null
    /**
     * The Aria task id started for the current node, or null when none was created; getPolyvDetail
     * resets it for each node.
     */
    private var taskId: Long? = null
    /**
     * Set by taskComplete and cleared per node; the node-switch and onDestroy cleanup cancel the
     * task only while this is false.
     */
    private var downloadComplete = false
    /**
     * Set by onStop so that the next onResume re-runs isDownload once.
     */
    private var shouldRefresh = false
    /**
     * Only free courses fill this, and Glide does so asynchronously, so it stays null until the
     * image has loaded.
     */
    internal var courseImage: Bitmap? = null

    companion object {
        /**
         * The keys written here are the ones initView reads back; a type of "free" selects the
         * free-course request and the share button.
         */
        fun newInstance(course_id: String, node_id: String, type: String): DetailFragment {
            val fragment = DetailFragment()
            val bundle = Bundle()
            bundle.putString("node_id", node_id)
            bundle.putString("course_id", course_id)
            bundle.putString("play_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        ToastUtils.showError(msg)
    }

    override fun initEvent() {
        // Fires when another chapter is chosen: it cleans up the old node's download, restores the
        // old file name, replaces the reader and reloads details for the new node.
        RxBus.getDefault().subscribe(this, "lb_detail", object : RxBus.EventListener<ChapterList> {
            override fun onEvent(t: ChapterList) {
                // A task this fragment created that has not finished, and that the user has not
                // confirmed, is cancelled with its file and its record dropped. Otherwise only a
                // record still flagged isShow == -1 is cancelled and deleted; other records are kept.
                if (taskId != null && !downloadComplete && downloadInfo?.isShow != 0) {
                    Aria.download(this@DetailFragment)
                        .load(taskId!!)//删除下载信息
                        .cancel(true)
                    if (downloadInfo != null) {
                        downloadChecker?.delete(downloadInfo)//根据id删除
                    }
                } else {
                    if (downloadInfo != null) {
                        if (downloadInfo?.isShow == -1) {
                            // Uses the task id stored in the record rather than taskId, because
                            // this branch also covers records found in the database whose task
                            // this fragment did not create.
                            Aria.download(this@DetailFragment)
                                .load(downloadInfo?.taskId!!)//删除下载信息
                                .cancel(true)
                            downloadChecker?.delete(downloadInfo)//根据id删除
                        }
                    }
                }
                // Must run before nodeId changes, because it builds the file path from the old
                // nodeId and the old courseDetail URL.
                renameDownloadedFile()
                nodeId = t.node_id
                documentView?.onStop()
                documentView = null
                // The new reader gets a no-op callback and is added to fill frame_ly, like the one
                // from initView.
                documentView = TbsReaderView(context, TbsReaderView.ReaderCallback { _, _, _ ->
                    //readerview viewtool
                })
                frame_ly.addView(documentView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                // For a free course the request still uses courseId; otherwise it uses the nodeId
                // just set.
                lazyLoad()
            }
        })
        btn_book_store.setOnClickListener {
            showLoadingDialog()
            // The book-store link is fetched under the "pc_bookshop" key, and getBookStoreLink
            // opens the result.
            presenter.requestBookStoreLink("pc_bookshop")
        }
        btn_see_ppt.setOnClickListener {
            // Slides bottom_ly open by animating its width from 0 to the parent's measured width
            // over 300 ms; for example, with a 1080 px parent each frame sets a width between 0
            // and 1080. btn_close runs the same animation in reverse.
            val va = ValueAnimator.ofInt(0, parentLayout.measuredWidth)
            val params = bottom_ly.layoutParams
            va.addUpdateListener { animation ->
                val update = animation?.animatedValue as Int
                params.width = update
                bottom_ly.layoutParams = params
                bottom_ly.requestLayout()
            }
            va.duration = 300
            va.start()
        }
        btn_close.setOnClickListener {
            val va = ValueAnimator.ofInt(parentLayout.measuredWidth, 0)
            val params = bottom_ly.layoutParams
            va.addUpdateListener { animation ->
                val update = animation?.animatedValue as Int
                params.width = update
                bottom_ly.layoutParams = params
                bottom_ly.requestLayout()
            }
            va.duration = 300
            va.start()
        }
        // Both download buttons get listener objects that receive the fragment itself.
        btn_download.setOnClickListener(LoadVideoClickListener(this))
        btn_download_ppt.setOnClickListener(DownloadClickListener(this))
        btn_collect.setOnClickListener(this)
        tv_evaluate.setOnClickListener(this)
        btn_send_more.setOnClickListener {
            (activity as StudyLBDetailActivity).setActivityVisible(false)
            ProductClassIfyActivity.launch(context, "boutique_course")
        }
        recommendAdapter.onItemClick = {
            (activity as StudyLBDetailActivity).setActivityVisible(false)
            ProductDetailActivity.launch(context, it)
        }
        btn_share.setOnClickListener(ShareClickListener(this))
    }

    override fun initView() {
        // Attached first so that the requests lazyLoad sends have a view to answer to.
        presenter.attachView(this)
        // Missing arguments become empty strings rather than null.
        courseId = arguments?.getString("course_id") ?: ""
        nodeId = arguments?.getString("node_id") ?: ""
        playType = arguments?.getString("play_type") ?: ""
        // Sharing is offered only for free courses.
        btn_share.visibility = if (playType == "free") {
            View.VISIBLE
        } else {
            View.GONE
        }
        downloadChecker = DownloadChecker.getInstance(context) //下载检查更新类
        // The first reader; a node switch stops it and adds a replacement.
        documentView = TbsReaderView(context, TbsReaderView.ReaderCallback { _, _, _ ->
            //readerview viewtool
        })
        frame_ly.addView(documentView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        rl_course_recommend.layoutManager = LinearLayoutManager(context)
        rl_course_recommend.adapter = recommendAdapter
    }

    /**
     * Free courses are requested by courseId; all other play types are requested by nodeId.
     */
    override fun lazyLoad() {
        if (playType == "free") {
            presenter.requestFreeCourseDetail(courseId) //免费课程详情
        } else {
            presenter.requestPolyvDetail(nodeId)  //保利威视详情
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Only the first link is used, and an empty list does nothing.
     */
    override fun getBookStoreLink(bean: List<BookStoreLinkBean>) {
        if (bean.isNotEmpty()) {
            BookStoreActivity.actionStart(context, bean[0].link)
        }
    }

    override fun getPolyvDetail(bean: CourseDetailBean) {
        // Recommendations are requested only when the detail has a parent id; otherwise the
        // multi-state view shows its empty state.
        if (bean.pid != null) {
            presenter.requestRecommendCourse(bean.pid!!)
        } else {
            multiple.showEmpty()
        }
        // Clears the previous node's download state before this node's state is built, so the
        // cleanup code never acts on an old task.
        downloadComplete = false
        taskId = null
        downloadInfo = null
        courseDetail = bean
        tv_node_name.text = bean.node_name
        tv_content.text = bean.intro
        btn_collect.isChecked = bean.is_collect
        if (playType == "free") {
            // The bitmap arrives later through the CustomTarget callback and is stored in
            // courseImage.
            Glide.with(this).asBitmap().load(bean.course_img).into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    courseImage = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
        }
        // The handout logic runs only when download_url is non-empty; otherwise an empty view
        // fills the frame.
        if (bean.download_url != null && bean.download_url?.isNotEmpty() == true) {
            // Takes the first stored record matching this node and URL, if there is one.
            downloadChecker?.findDownloads(courseDetail?.node_id, courseDetail?.download_url)?.let {
                if (it.isNotEmpty()) {
                    downloadInfo = it[0]
                }
            }
            val fileName = bean.node_id
            val store = FileUtils.getFirstExternalDir()
            if (store != null) {
                // Builds the folder external dir/easefundownload/<viewerId>, and the file inside
                // is named by node_id with no extension. For node_id "123" the path ends in
                // /easefundownload/<viewerId>/123, the same path renameDownloadedFile produces.
                val easefunDownLoad = store.toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                val destFile = File(easefunDownLoad + File.separator + fileName)
                // With no file at that path, a new download is started and its task id is kept.
                if (!destFile.exists()) {
                    taskId = Aria.download(this)
                        .load(bean.download_url)
                        .setFilePath(destFile.path)
                        .create()
                    // With no record yet, a new one is stored with isShow -1, so the cleanup code
                    // will remove it unless isShow later becomes 0.
                    if (downloadInfo == null) {
                        downloadInfo = PolyvDownloadInfo(courseDetail?.course_name, courseDetail?.course_id, courseDetail?.course_img, courseDetail?.node_id, courseDetail?.download_url, "1", 0, 1, courseDetail?.node_name)
                        downloadInfo?.fileType = 2
                        if (playType == "free") {
                            downloadInfo?.courseType = 1
                        }
                        downloadInfo?.taskId = taskId as Long
                        downloadInfo?.isShow = -1
                        downloadChecker?.insert(downloadInfo)
                    } else {
                        // A record with isShow 0 whose file is gone is deleted and replaced by one
                        // tied to the new task; isShow is not set on the replacement. An existing
                        // record with any other isShow is left as it was.
                        if (downloadInfo?.isShow == 0) {
                            downloadChecker?.delete(downloadInfo)
                            downloadInfo = PolyvDownloadInfo(courseDetail?.course_name, courseDetail?.course_id, courseDetail?.course_img, courseDetail?.node_id, courseDetail?.download_url, "1", 0, 1, courseDetail?.node_name)
                            downloadInfo?.fileType = 2
                            if (playType == "free") {
                                downloadInfo?.courseType = 1
                            }
                            downloadInfo?.taskId = taskId as Long
                            downloadChecker?.insert(downloadInfo)
                        }
                    }
                } else {
                    // The file exists but has no record: every task stored for this node is
                    // cancelled and its record deleted.
                    if (downloadInfo == null) {
                        val infos = downloadChecker?.findDownloadsByNode(courseDetail?.node_id)
                        if (infos?.isNotEmpty() == true) {
                            infos.forEach {
                                Aria.download(this)
                                    .load(it.taskId)//删除下载信息
                                    .cancel(true)
                                downloadChecker?.delete(it)
                            }
                        }
                        // The new download and its isShow -1 record are created 500 ms later
                        // through a Handler on the current thread's looper, after the
                        // cancellations have been issued.
                        Handler().postDelayed({
                            taskId = Aria.download(this)
                                .load(bean.download_url)
                                .setFilePath(destFile.path)
                                .create()
                            downloadInfo = PolyvDownloadInfo(courseDetail?.course_name, courseDetail?.course_id, courseDetail?.course_img, courseDetail?.node_id, courseDetail?.download_url, "1", 0, 1, courseDetail?.node_name)
                            downloadInfo?.fileType = 2
                            if (playType == "free") {
                                downloadInfo?.courseType = 1
                            }
                            downloadInfo?.taskId = taskId as Long
                            downloadInfo?.isShow = -1
                            downloadChecker?.insert(downloadInfo)
                        }, 500)
                    } else {
                        // File and record are both present: the handout button is shown, the file
                        // gets an extension and is opened. If FileUtils.getFileExtension gives
                        // "pdf" for the URL, node 123's file becomes 123.pdf.
                        btn_download_ppt.visibility = View.VISIBLE
                        val namePath = destFile.parent + File.separator + fileName + "." + FileUtils.getFileExtension(bean.download_url ?: "")
                        val file = File(namePath)
                        destFile.renameTo(file)
                        val path = file.path
                        val bundle = Bundle()
                        bundle.putString("filePath", path)
                        // The reader receives the file path plus the download folder as its temp
                        // path.
                        bundle.putString("tempPath", easefunDownLoad)
                        var open = false
                        documentView?.let {
                            // preOpen reports whether the reader handles this extension; only then
                            // is the file opened and the loading view hidden, otherwise the
                            // loading view stays visible.
                            open = it.preOpen(FileUtils.getFileExtension(bean.download_url ?: ""), false)
                        }
                        if (open) {
                            documentView?.openFile(bundle)
                            loading_view.visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_view, null)
            frame_ly.addView(emptyView as LinearLayout, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        // Runs on every detail result, whichever branch was taken above.
        isDownload()
    }

    /**
     * Marks the main download button as done only when the video, the handout and every other_data
     * file are stored for nodeId; an absent item counts as done. It then sets the handout button's
     * label, colour and icon from the record's isShow.
     */
    internal fun isDownload() {
        courseDetail?.let {
            var isDocument = false
            var isImage = false
            var isExam = true
            // A node without a video id has no video to download, so this part counts as done.
            if (it.vid.isNullOrEmpty()) {
                isDocument = true
            } else {
                if (downloadChecker != null) {
                    isDocument = downloadChecker!!.isDownloaded(nodeId, it.vid)
                }
            }
            if (it.download_url.isNullOrEmpty()) {
                isImage = true
            } else {
                if (downloadChecker != null) {
                    isImage = downloadChecker!!.isDownloaded(nodeId, it.download_url)
                }
            }
            // Any other_data file that is not stored, or a missing DownloadChecker, makes the exam
            // part not done; one failure is enough.
            if (it.other_data == null || it.other_data?.isNotEmpty() == false) {
                isExam = true
            } else {
                it.other_data?.forEach { bean ->
                    if (downloadChecker != null) {
                        if (!downloadChecker!!.isDownloaded(nodeId, bean.url)) {
                            isExam = false
                        }
                    } else {
                        isExam = false
                    }
                }
            }
            if (isDocument && isImage && isExam) {
                val convertIconDrawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_study_download_sel)
                // Bounds are set by hand because setCompoundDrawables uses the drawable's bounds
                // and does not size it.
                convertIconDrawable?.setBounds(0, 0, convertIconDrawable.minimumWidth, convertIconDrawable.minimumHeight)
                btn_download.setCompoundDrawables(null, convertIconDrawable, null, null)
            } else {
                val convertIconDrawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_study_download_nor)
                convertIconDrawable?.setBounds(0, 0, convertIconDrawable.minimumWidth, convertIconDrawable.minimumHeight)
                btn_download.setCompoundDrawables(null, convertIconDrawable, null, null)
            }
            if (courseDetail?.download_url != null) {
                if (courseDetail?.download_url?.isNotEmpty() == true) {
                    // Only isShow == 0 shows the handout as downloaded, in green; any other value,
                    // including a missing record, shows the download prompt in the theme colour.
                    if (downloadInfo?.isShow == 0) {
                        btn_download_ppt.text = "已下载"
                        btn_download_ppt.setTextColor(ContextCompat.getColor(context
                                ?: BaseApplication.getContext(), R.color.color_green))
                        val convertIconDrawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_study_download_sel)
                        convertIconDrawable?.setBounds(0, 0, convertIconDrawable.minimumWidth, convertIconDrawable.minimumHeight)
                        btn_download_ppt.setCompoundDrawables(null, null, convertIconDrawable, null)
                    } else {
                        btn_download_ppt.text = "下载讲义"
                        btn_download_ppt.setTextColor(ContextCompat.getColor(context
                                ?: BaseApplication.getContext(), R.color.color_theme))
                        val convertIconDrawable = ContextCompat.getDrawable(context as Activity, R.drawable.ic_download_ppt)
                        convertIconDrawable?.setBounds(0, 0, convertIconDrawable.minimumWidth, convertIconDrawable.minimumHeight)
                        btn_download_ppt.setCompoundDrawables(null, null, convertIconDrawable, null)
                    }
                }
            }
        }
    }

    /**
     * An empty result shows the empty state and leaves the old list unchanged; otherwise the
     * list's contents are replaced.
     */
    override fun getRecommendCourse(bean: List<RecommendCourseBean>) {
        if (bean.isEmpty()) {
            multiple.showEmpty()
        } else {
            recommendCourses.clear()
            recommendCourses.addAll(bean)
            recommendAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Aria delivers these annotated callbacks only while the fragment is registered, which happens
     * in onCreateView.
     */
    @Download.onTaskRunning
    fun onTaskRunning(task: DownloadTask) {

    }

    //下载完成
    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask?) { //下载完成
        // Marking the task complete first keeps the node-switch and onDestroy cleanup from
        // cancelling it.
        downloadComplete = true
        if (downloadInfo != null && downloadChecker != null) {
            // Passes the file size as both values, so the record reads as fully downloaded; an
            // unknown size becomes 1 of 1.
            downloadChecker?.update(downloadInfo, task?.entity?.fileSize
                    ?: 1, task?.entity?.fileSize ?: 1) //更新下载状态
        }
        val file = FileUtils.getFirstExternalDir()
        val namePath = task?.filePath
        val oldFile = File(namePath)
        if (oldFile.exists()) {
            // Gives the downloaded file an extension by joining its base name from
            // FileUtils.getFileName with the URL's extension, then opens it the same way
            // getPolyvDetail does.
            val newFile = File(oldFile.parent + File.separator + FileUtils.getFileName(namePath ?: "") + "." + FileUtils.getFileExtension(task?.entity?.url
                    ?: ""))
            oldFile.renameTo(newFile)
            val bundle = Bundle()
            bundle.putString("filePath", newFile.path)
            bundle.putString("tempPath", file.toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId)
            var open = false
            documentView?.let {
                open = it.preOpen(FileUtils.getFileExtension(task?.entity?.url
                        ?: ""), false)
            }
            if (open) {
                documentView?.openFile(bundle)
                loading_view.visibility = View.GONE
            }
        }
        // The handout button is shown even when the file was not found.
        btn_download_ppt?.visibility = View.VISIBLE
    }

    @Download.onTaskFail
    fun taskFail(task: DownloadTask?) {
        // Runs on the UI thread because it touches views: it drops the record, hides the loading
        // view and shows an empty view.
        activity?.runOnUiThread {
            if (downloadInfo != null && downloadChecker != null) {
                downloadChecker?.delete(downloadInfo)
            }
            loading_view.visibility = View.GONE
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_view, null)
            frame_ly.addView(emptyView as LinearLayout, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_collect -> {
                // isChecked is read after the click, so an unchecked button means the user just
                // removed the course from their collection.
                if (!btn_collect.isChecked) {
                    presenter.requestCancelCollect(courseId)
                } else {
                    presenter.requestCollectCourse(courseId)
                }
            }
            // The rating dialog's confirm callback sends the text and star count for the current
            // nodeId.
            R.id.tv_evaluate ->
                EvaluateDialog.showDialog(childFragmentManager).mOnDefineClick = { content, star ->
                    presenter.requestEvaluate(nodeId, content, star)
                }
        }
    }

    override fun cancelCollectSuccess(msg: String) {
        ToastUtils.showShort("取消收藏成功")
    }

    override fun collectSuccess(msg: String) {
        ToastUtils.showSuccess("收藏成功")
    }

    override fun evaluateCourseSuccess(msg: String) {
        ToastUtils.showSuccess("感谢您的评分~")
        // Posts a "comment" event on RxBus for other subscribers.
        RxBus.getDefault().postEvent("comment")
    }

    override fun addLookRecord(msg: String) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration happens before the view exists, so Aria callbacks can reach the fragment
        // once a download starts.
        Aria.download(this).register()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The order matters: RxBus and the presenter are released first, then the reader is stopped
     * and downloads are cleaned up, and Aria is unregistered last, after the cancels have been
     * issued through it.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        presenter.detachView()
        documentView?.onStop()
        // Same cleanup as on a node switch: an unfinished task the user has not confirmed is
        // cancelled and its record deleted. Otherwise only a record still marked isShow == -1 is
        // removed.
        if (taskId != null && !downloadComplete && downloadInfo?.isShow != 0) {
            Aria.download(this)
                .load(taskId!!)//删除下载信息
                .cancel(true)
            if (downloadInfo != null) {
                downloadChecker?.delete(downloadInfo)//根据id删除
            }
        } else {
            if (downloadInfo != null) {
                if (downloadInfo?.isShow == -1) {
                    Aria.download(this)
                        .load(downloadInfo?.taskId!!)//删除下载信息
                        .cancel(true)
                    downloadChecker?.delete(downloadInfo)//根据id删除
                }
            }
        }
        Aria.download(this).unRegister()
    }

    override fun onResume() {
        super.onResume()
        // Re-runs isDownload after returning from the background, since downloads may have changed
        // while the fragment was stopped.
        if (shouldRefresh) {
            shouldRefresh = false
            isDownload()
        }
    }

    override fun onStop() {
        super.onStop()
        // Returns the handout to its extension-less name, the path getPolyvDetail checks with
        // destFile.exists(); if the extension stayed, the next load would not find the file and
        // would start a new download.
        renameDownloadedFile()
        shouldRefresh = true
    }

    // Strips the extension from the downloaded handout file again
    private fun renameDownloadedFile() {
        // Builds the same folder as getPolyvDetail, using the current nodeId and courseDetail, so
        // it renames only the file of the node currently shown.
        val dir = FileUtils.getFirstExternalDir().toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
        val namePath = dir + File.separator + nodeId + "." + FileUtils.getFileExtension(courseDetail?.download_url ?: "")
        val oldFile = File(namePath)
        if (oldFile.exists()) {
            val newFile = File("$dir${File.separator}$nodeId")
            oldFile.renameTo(newFile)
        }
    }

    /**
     * Parses the first argument with PolyvSDKUtil on a background thread. Any exception is logged
     * and yields null, and the result is passed to the callback in onPostExecute on the main
     * thread.
     */
    internal class LoadVideoTask(private val callback: VideoLoadCallback) : AsyncTask<String?, Void?, PolyvVideoVO?>() {
        override fun doInBackground(vararg voids: String?): PolyvVideoVO? {
            var video: PolyvVideoVO? = null

            try {
                video = PolyvSDKUtil.loadVideoJSON2Video(voids[0])
            } catch (e: Exception) {
                Log.e("TAG", PolyvSDKUtil.getExceptionFullMessage(e, -1))
            }

            return video
        }

        override fun onPostExecute(video: PolyvVideoVO?) {
            super.onPostExecute(video)
            callback.onVideoLoaded(video)
        }

    }

    /**
     * Receives null whenever loading the video failed.
     */
    internal interface VideoLoadCallback {
        fun onVideoLoaded(video: PolyvVideoVO?)
    }

}
