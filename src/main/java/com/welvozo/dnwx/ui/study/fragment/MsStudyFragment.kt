/*
 * Shows the lesson list of one course and lets the learner open practice, PK, calendar and
 * material screens, and queue lesson files for download. Course metadata arrives in the arguments
 * Bundle built by newInstance and is unpacked in initView, which also binds the shared chapters
 * list to StudyMsCourseAdapter. lazyLoad asks LbStudyPresenter for the lesson list, and the
 * presenter answers through the CourseDetailView callbacks, where showCourseList flattens chapters
 * into that same list before notifying the adapter. Tapping a row opens DownloadPopup, whose
 * callback starts Aria tasks and records them in DownloadChecker. The presenter is attached in
 * initView and detached in onDestroy.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.arialyy.aria.core.Aria
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.easefun.polyv.livecloudclass.modules.bean.StudyLBCourseListBean
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.mine.activity.DataDownloadActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.welvozo.dnwx.ui.study.activity.StudyCalendarActivity
import com.welvozo.dnwx.ui.study.adapter.StudyMsCourseAdapter
import com.welvozo.dnwx.ui.study.contract.CourseDetailContract
import com.welvozo.dnwx.ui.study.mvp.presenter.LbStudyPresenter
import com.app.utils.TimeUtils
import com.welvozo.dnwx.view.popwindow.DownloadPopup

import kotlinx.android.synthetic.main.fragment_ms_study.*

import java.io.File
import java.math.BigDecimal

/**
 * Acts as the view half of CourseDetailContract, so the presenter drives loading, empty, error and
 * content states through the overrides below.
 */
class MsStudyFragment : BaseFragment2(), CourseDetailContract.CourseDetailView {

    /**
     * Identifies the product for the study calendar screen; filled from arguments in initView and
     * empty until then.
     */
    private var productId: String = ""
    /**
     * Course id sent to the presenter in lazyLoad and stored on every PolyvDownloadInfo record
     * this screen creates.
     */
    private var courseId: String = ""
    /**
     * Course file list handed on unchanged to DataDownloadActivity; stays null when the arguments
     * carry no list.
     */
    private var courseFiles : ArrayList<FileBean>?= null
    /**
     * Gates every action: 1 allows it, 2 and 3 show a toast, and any other value, including this
     * default -1, makes the click do nothing.
     */
    private var courseState : Int = -1
    private var courseName : String = ""
    private var courseImg : String = ""
    /**
     * An empty subjectId sends practice and PK taps to the classify screen instead of straight
     * into a subject.
     */
    private var subjectId : String = ""
    private var expireTime : String = ""
    /**
     * Owned by this fragment and shared by reference with the adapter, so it must be changed in
     * place and followed by a notify call, never replaced.
     */
    private val chapters = ArrayList<ChapterList>()
    /**
     * Created on first access, which happens in initView when the adapter is bound, so the context
     * is available by then.
     */
    private val mAdapter by lazy { StudyMsCourseAdapter(context, chapters)}
    private val presenter by lazy { LbStudyPresenter() }
    /**
     * Stays null until initView runs; every use goes through a safe call or a null check.
     */
    private var downloadManager : DownloadChecker?= null
    /**
     * Set in onStop and consumed in onResume to redraw the whole list once after the screen comes
     * back.
     */
    private var needsRefresh : Boolean = false

    companion object Factory {
        /**
         * Builds the fragment with all course data in its arguments; the keys written here must
         * match the ones read back in initView, or the field silently keeps its default.
         */
        fun newInstance(
            productId: String,
            courseId: String,
            courseName: String,
            courseImg: String,
            courseState: Int,
            subjectId: String,
            expire_time : String,
            list : ArrayList<FileBean>?): MsStudyFragment {
            val fragment = MsStudyFragment()
            val bundle = Bundle()
            bundle.putString("ProductId", productId)
            bundle.putString("CourseId", courseId)
            bundle.putString("CourseName",courseName)
            bundle.putString("CourseImg",courseImg)
            bundle.putInt("CourseState",courseState)
            bundle.putString("SubjectId",subjectId)
            bundle.putString("Expire_time",expire_time)
            // The list goes in as a Serializable, and initView casts it back to
            // ArrayList<FileBean>.
            bundle.putSerializable("CourseData", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ms_study
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Binds the base class status view to the multiple layout, so the showLoading, showEmpty,
        // showError and showContent calls below drive it.
        mLayoutStatusView = multiple
        // Attached before any request is made, so presenter callbacks always find a view.
        presenter.attachView(this)
        productId = arguments?.getString("ProductId") ?: ""
        courseId = arguments?.getString("CourseId") ?: ""
        courseName = arguments?.getString("CourseName") ?: ""
        courseImg = arguments?.getString("CourseImg") ?: ""
        // getInt yields 0 for a missing key when arguments exist, so -1 appears only when
        // arguments are null, and both values fall through every state branch.
        courseState = arguments?.getInt("CourseState") ?: -1
        subjectId = arguments?.getString("SubjectId") ?: ""
        expireTime = arguments?.getString("Expire_time") ?: ""
        // Runs only when a list was passed; otherwise courseFiles stays null.
        arguments?.getSerializable("CourseData")?.let {
            courseFiles = it as ArrayList<FileBean>
        }
        downloadManager = DownloadChecker.getInstance(context)
        //课程有效期不足一个月则显示课程有效期
        if ((TimeUtils.parseDateTimeToMillis(expireTime) ?: 0L).toBigDecimal().subtract(System.currentTimeMillis().toBigDecimal()).compareTo(BigDecimal("2626560000")) == -1){
            // Reached when the expiry time minus now, both in milliseconds, is below 2626560000;
            // an expireTime that fails to parse becomes 0L, which makes the difference negative
            // and shows the tip.
            tv_course_tip.visibility = View.VISIBLE
            tv_course_tip.text = "课程有效期至：${expireTime}"
        } else {
            tv_course_tip.visibility = View.GONE
        }
        // The adapter reads chapters directly, so the list renders empty until showCourseList
        // fills it.
        rl_study_ms_course.layoutManager = LinearLayoutManager(context)
        rl_study_ms_course.adapter = mAdapter

    }
    /**
     * Runs when the fragment is first shown; the loading state stays until the presenter calls
     * dismissLoading, showCourseList or showError.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestCourseList(courseId)
    }

    override fun initEvent() {
        // Opens practice for an active course: with no subjectId it goes to
        // PracticeClassifyActivity in "practice" mode, otherwise straight to PracticeActivity for
        // that subject.
        btn_practice.setOnClickListener {
            when (courseState) {
                1 -> {
                    if (subjectId.isEmpty()) {
                        PracticeClassifyActivity.launch(context, subjectId,"practice")
                    } else {
                        PracticeActivity.start(context, subjectId)
                    }
                }
                2 -> {
                    ToastUtils.showToast("该课程已停播,请联系相关老师")
                }
                3 -> {
                    ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
                }
            }
        }

        // Mirrors the practice button but uses "pk" mode or PracticePkHomeActivity, with the same
        // courseState gating.
        btn_pk.setOnClickListener {
            when (courseState) {
                1 -> {
                    if (subjectId.isEmpty()) {
                        PracticeClassifyActivity.launch(context, subjectId,"pk")
                    } else {
                        PracticePkHomeActivity.launch(context, subjectId)
                    }
                }
                2 -> {
                    ToastUtils.showToast("该课程已停播,请联系相关老师")
                }
                3 -> {
                    ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
                }
            }
        }

        // Passes the course file list, which may be null, with mode 3 to the material download
        // screen; only state 1 opens it.
        tv_ms_download.setOnClickListener {
            when (courseState) {
                1 -> {
                    DataDownloadActivity.start(
                        context, courseName, courseId, courseImg,courseFiles,3)
                }
                2 -> {
                    ToastUtils.showToast("该课程已停播,请联系相关老师")
                }
                3 -> {
                    ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
                }
            }

        }

        // The only action here that ignores courseState, so the calendar opens even for suspended
        // or expired courses.
        btn_see_calendar.setOnClickListener {
            StudyCalendarActivity.start(context, productId, courseId,1)
        }
        // Row taps start the download flow; on Android 6.0 and later storage permission is checked
        // first, and below that the same flow runs directly.
        mAdapter.setOnItemClick { position, bean ->
            //适配6.0动态申请读写权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val checkPermission = ContextCompat.checkSelfPermission(
                    context ?: BaseApplication.context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // When permission is missing the tap only triggers the request with code 1001; it
                // is not retried after a grant, so the user has to tap the row again.
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    //没权限
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1001
                    )
                } else {
                    //有权限
                    when (courseState) {
                        1 -> {
                            // Stops when the lesson has neither a main download URL nor extra
                            // documents, so the popup never opens empty.
                            if (bean.node_downloadurl.isNullOrEmpty() && bean.other_data.isNullOrEmpty()) {
                                ToastUtils.showToast("暂无资料可下载")
                                return@setOnItemClick
                            }
                            // The popup gets the node id, its URL and extra documents; its
                            // callback reports whether the main file was chosen (ss) and which
                            // extra documents were picked (other).
                            DownloadPopup.create(
                                context as Activity,
                                emptyArray(),
                                null,
                                bean.node_id,
                                null,
                                bean.node_downloadurl,
                                bean.other_data
                            )
                                .setCallback { download, ss, other ->
                                    if (ss) {
                                        // Looks up existing records for this node and URL, so the
                                        // same lesson video is not queued twice.
                                        val download = downloadManager?.getDownloads(
                                            bean.node_id,
                                            bean.node_downloadurl
                                        )
                                        // A new record is created only when the lookup returned an
                                        // empty list. For example, a first tap on node 42 stores
                                        // its file at dir[0]/easefundownload/viewerId/42.
                                        if (download != null && download.isEmpty()) {
                                            val info = PolyvDownloadInfo(
                                                courseName,
                                                courseId,
                                                courseImg,
                                                bean.node_id,
                                                bean.node_downloadurl,
                                                "1",
                                                0,
                                                1,
                                                bean.node_name
                                            )
                                            // Type 2 marks the main lesson file; extra documents
                                            // below use type 3.
                                            info.fileType = 2
                                            val downloadDir =
                                                PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                            // Without an external files directory nothing is
                                            // queued, yet the toast further down still reports
                                            // success.
                                            if (downloadDir.isNotEmpty()) {
                                                val filePath =
                                                    (downloadDir[0].toString() + File.separator
                                                            + "easefundownload" +
                                                            File.separator + PolyvSDKClient.getInstance().viewerId)
                                                val file = File(filePath + File.separator + bean.node_id)
                                                // create() starts the Aria task, and the returned id
                                                // is stored on the record so DownloadChecker can
                                                // link the record to that task.
                                                val taskId = Aria.download(this).load(bean.node_downloadurl)     //读取下载地址
                                                    .setFilePath(file.path)
                                                    .create()   //创建并启动下载
                                                info.setTaskId(taskId)
                                                downloadManager?.addDownload(info)
                                            }
                                        } else {
                                            // A non-empty lookup means the video is already
                                            // tracked, so its first record is passed to
                                            // updateDownload with 0 instead of starting a second
                                            // task.
                                            downloadManager?.updateDownload(download?.get(0), 0)
                                        }
                                    }

                                    // Each picked extra document gets its own record and task,
                                    // named on disk by the document id rather than the node id.
                                    if (other.isNotEmpty()) {
                                        for (other_doc in other) {
                                            val other = PolyvDownloadInfo(
                                                courseName,
                                                courseId,
                                                courseImg,
                                                bean.node_id,
                                                other_doc.url,
                                                other_doc.id,
                                                0,
                                                1,
                                                other_doc.name
                                            )
                                            other.fileType = 3
                                            if (downloadManager != null) {
                                                // Each document is checked with isAdded; only those
                                                // not yet recorded get a new Aria task and record.
                                                val isExpired = downloadManager?.isAdded(other)!!
                                                if (!isExpired) {
                                                    val downloadDir =
                                                        PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                                    if (downloadDir.isNotEmpty()) {
                                                        val filePath =
                                                            (downloadDir[0].toString() + File.separator
                                                                    + "easefundownload" +
                                                                    File.separator + PolyvSDKClient.getInstance().viewerId)
                                                        val file = File(filePath + File.separator + other_doc.id)
                                                        val taskId = Aria.download(this)
                                                            .load(other_doc.url)
                                                            .setFilePath(file.path)
                                                            .create()
                                                        other.setTaskId(taskId)
                                                        downloadManager?.addDownload(other)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Runs after every callback, even when nothing new was queued,
                                    // and redraws only the tapped row using the adapter's refresh
                                    // key as payload.
                                    ToastUtils.showToast("下载任务已经增加到队列")
                                    mAdapter.notifyItemChanged(
                                        position,
                                        mAdapter.getRefreshKey()
                                    )
                                }.show(multiple, Gravity.BOTTOM)

                        }
                        // Suspended and expired courses get a toast before the popup would open,
                        // after permission is already granted.
                        2 -> {
                            ToastUtils.showToast("该课程已停播,请联系相关老师")
                        }
                        3 -> {
                            ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
                        }
                    }
                }
            } else {
                //6.0以下，直接下载
                when (courseState) {
                    1 -> {
                        if (bean.node_downloadurl.isNullOrEmpty() && bean.other_data.isNullOrEmpty()) {
                            ToastUtils.showToast("暂无资料可下载")
                            return@setOnItemClick
                        }
                        DownloadPopup.create(
                            context as Activity,
                            emptyArray(),
                            null,
                            bean.node_id,
                            null,
                            bean.node_downloadurl,
                            bean.other_data
                        )
                            .setCallback { download, ss, other ->
                                if (ss) {
                                    // Same duplicate check as the 6.0+ branch, keyed on node id
                                    // and main download URL.
                                    val download = downloadManager?.getDownloads(
                                        bean.node_id,
                                        bean.node_downloadurl
                                    )
                                    if (download != null && download.isEmpty()) {
                                        val info = PolyvDownloadInfo(
                                            courseName,
                                            courseId,
                                            courseImg,
                                            bean.node_id,
                                            bean.node_downloadurl,
                                            "1",
                                            0,
                                            1,
                                            bean.node_name
                                        )
                                        info.fileType = 2
                                        val downloadDir = PolyvStorageUtils.getExternalFilesDirs(
                                            context as Activity
                                        )
                                        if (downloadDir.isNotEmpty()) {
                                            val filePath = (downloadDir[0].toString() + File.separator
                                                    + "easefundownload" +
                                                    File.separator + PolyvSDKClient.getInstance().viewerId)
                                            // The file name is the node id, so the video of a
                                            // lesson always maps to the same path under this
                                            // viewer's folder.
                                            val file = File(filePath + File.separator + bean.node_id)
                                            val taskId = Aria.download(this)
                                                .load(bean.node_downloadurl) //读取下载地址
                                                .setFilePath(file.path) //设置文件保存的完整路径
                                                .create() //创建并启动下载
                                            info.setTaskId(taskId)
                                            downloadManager?.addDownload(info)
                                        }
                                    } else {
                                        downloadManager?.updateDownload(
                                            download?.get(0),
                                            0
                                        )
                                    }
                                }

                                if (other.isNotEmpty()) {
                                    for (other_doc in other) {
                                        // Builds one type 3 record per picked document, using the
                                        // document id in the slot that holds "1" for the main
                                        // file.
                                        val other = PolyvDownloadInfo(
                                            courseName,
                                            courseId,
                                            courseImg,
                                            bean.node_id,
                                            other_doc.url,
                                            other_doc.id,
                                            0,
                                            1,
                                            other_doc.name
                                        )
                                        other.fileType = 3
                                        if (downloadManager != null) {
                                            // Documents already known to DownloadChecker are
                                            // skipped, so picking them again starts no new task.
                                            val isExpired = downloadManager?.isAdded(other)!!
                                            if (!isExpired) {
                                                val downloadDir = PolyvStorageUtils.getExternalFilesDirs(
                                                    context as Activity
                                                )
                                                if (downloadDir.isNotEmpty()) {
                                                    val filePath = (downloadDir[0].toString() + File.separator
                                                            + "easefundownload" +
                                                            File.separator + PolyvSDKClient.getInstance().viewerId)
                                                    val file = File(filePath + File.separator + other_doc.id)
                                                    val taskId = Aria.download(this)
                                                        .load(other_doc.url) //读取下载地址
                                                        .setFilePath(file.path) //设置文件保存的完整路径
                                                        .create() //创建并启动下载
                                                    other.setTaskId(taskId)
                                                    downloadManager?.addDownload(other)
                                                }
                                            }
                                        }
                                    }
                                }
                                // Confirms and refreshes the tapped row, whatever was actually
                                // queued above.
                                ToastUtils.showToast("下载任务已经增加到队列")
                                mAdapter.notifyItemChanged(position, mAdapter.getRefreshKey())
                            }.show(multiple, Gravity.BOTTOM)

                    }
                    2 -> {
                        ToastUtils.showToast("该课程已停播,请联系相关老师")
                    }
                    3 -> {
                        ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
                    }
                }

            }
        }
    }

    /**
     * Marks the list stale whenever the fragment leaves the screen, such as when one of the
     * launched activities opens.
     */
    override fun onStop() {
        super.onStop()
        needsRefresh = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first so only the first resume after a stop rebinds all rows; the
        // initial resume skips the refresh.
        if (needsRefresh) {
            needsRefresh = false
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches here instead of in onDestroyView, so the presenter stays bound for the whole
        // fragment lifetime.
        presenter.detachView()
    }

    /**
     * Left empty because lazyLoad already shows the loading state before the request.
     */
    override fun showLoading() {
    }

    @SuppressLint("SetTextI18n")
    override fun showCourseList(bean: List<StudyLBCourseListBean>) {
        // An empty answer shows the empty state and returns early, leaving chapters and the
        // counter untouched.
        if (bean.isEmpty()) {
            mLayoutStatusView?.showEmpty()
            return
        }
        practice_ly.visibility = View.VISIBLE
        ms_ly.visibility = View.VISIBLE
        // Cleared before refilling so a repeated answer does not append duplicate rows.
        chapters.clear()
        for (course in bean) {
            // Copies the chapter title onto each node, since the adapter receives only the flat
            // node list.
            for (node_data in course.node_data) {
                node_data.chapter_name = course.chapter_name
            }
            chapters.addAll(course.node_data)
        }
        // Counts lessons, not chapters: two chapters holding 3 and 2 nodes give 5 rows and the
        // text "（5节）".
        tv_ms_course_num.text = "（" + chapters.size + "节）"
        mAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String, errorCode: Int) {
        // Network failures get the no-network view without a toast; every other error code shows
        // the error view and the server message.
        if (errorCode == ErrorCode.NETWORK_ERROR)
            mLayoutStatusView?.showNoNetwork()
        else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    /**
     * Shown only after the storage request is refused; it cannot be dismissed by tapping outside,
     * so the user must pick a button.
     */
    private fun showPermissionDialog(target: String) {
        AlertDialog.Builder(context).run {
            setTitle("${target}权限不可用")
            setMessage("请在-应用设置-权限-中，允许APP使用${target}权限")
            setPositiveButton("立即开启") { dialog, which ->
                openAppSettings()
            }
            setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            setCancelable(false);
            show()
        }
    }

    /**
     * Opens this app's system details page by building a "package:" URI from the current package
     * name.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", context?.packageName, null)
        intent.data = uri
        startActivityForResult(intent, 123)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Requests with an empty result array, such as a cancelled prompt, show no dialog; a
            // grant shows nothing and waits for the next tap.
            1001 -> if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog("存储")
            }
        }
    }

    /**
     * Moves the status view to content and also closes any loading dialog opened by the base
     * class.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    /**
     * Left empty because this screen shows only the lesson list and needs no course detail.
     */
    override fun showCourseDetail(bean: CourseDetailBean?, progress: Long) {
    }

    /**
     * Left empty because this screen does not display course progress.
     */
    override fun showCourseProgress(bean: CourseDetailBean?, progress: Long) {
    }
}
