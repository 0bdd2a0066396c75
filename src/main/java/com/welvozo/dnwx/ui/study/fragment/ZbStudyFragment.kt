/*
 * Shows a purchased live course's lesson list, next-live banner and practice shortcuts, and queues
 * downloads for lesson videos, documents and attachments. The presenter is attached in initView;
 * lazyLoad asks it for the course, and the answer comes back through showZBCourseInfo or
 * showError. Lesson and banner taps ask it for lesson detail, which returns through
 * showCourseDetail and is passed to CourseLauncher. Nearly every action first checks courseState:
 * 1 proceeds, 2 and 3 only toast, and any other value does nothing. Downloads open a
 * DownloadPopup, record each chosen file in DownloadChecker and start it through the Polyv
 * downloader or Aria.
 */
package com.welvozo.dnwx.ui.study.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.arialyy.aria.core.Aria
import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.base.BaseFragment2
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.utils.ToastUtils
import com.app.utils.CourseLauncher
import com.app.utils.ImageLoader
import com.app.utils.TimeUtils
import com.easefun.polyv.livecloudclass.modules.bean.ChapterList
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.easefun.polyv.livecloudclass.modules.bean.FileBean
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvDownloaderManager
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.vo.PolyvVideoVO
import com.example.polyv_sdk.bean.PolyvDownloadInfo
import com.example.polyv_sdk.database.DownloadChecker
import com.example.polyv_sdk.util.PolyvStorageUtils
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.StudyZBCourseListBean
import com.welvozo.dnwx.ui.mine.activity.DataDownloadActivity
import com.welvozo.dnwx.ui.pk.activity.PracticePkHomeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeActivity
import com.welvozo.dnwx.ui.practice.activity.PracticeClassifyActivity
import com.welvozo.dnwx.ui.study.contract.ZBCourseContract
import com.welvozo.dnwx.ui.study.activity.StudyCalendarActivity
import com.welvozo.dnwx.ui.study.adapter.StudyZBCourseAdapter
import com.welvozo.dnwx.ui.study.mvp.presenter.ZbStudyPresenter
import com.welvozo.dnwx.view.popwindow.DownloadPopup

import kotlinx.android.synthetic.main.fragment_zb_study.*

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList

class ZbStudyFragment : BaseFragment2(), ZBCourseContract.ZBCourseView {
    /**
     * Built lazily with the same liveCourses instance, which showZBCourseInfo refills in place and
     * never reassigns because it is a val.
     */
    private val mZBAdapter by lazy { StudyZBCourseAdapter(context, liveCourses) }
    private val presenter by lazy { ZbStudyPresenter() }
    private var productId = ""
    private var courseId = ""
    /**
     * Read from the arguments in initView. The click handlers and addDownload act only on 1, toast
     * for 2 or 3, and ignore every other value.
     */
    private var courseState = -1

    private var courseName = ""
    private var courseImg = ""
    private var subjectId = ""
    private var expireTime = ""

    private var courseFiles: ArrayList<FileBean>? = null
    private val liveCourses: ArrayList<ChapterList> = ArrayList()
    private var newLive: ChapterList? = null

    /**
     * Holds at most one timer, for the banner lesson's start. It is cancelled before a new one is
     * made and again in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set in initView. Before it is set, the isAdd and null checks in addDownload skip recording
     * downloads.
     */
    private var downloadManager: DownloadChecker? = null

    /**
     * Set in onStop and cleared in onResume, so the list is redrawn once when the fragment comes
     * back after being stopped. The first resume redraws nothing.
     */
    private var needRefresh = false

    companion object FACTORY {
        /**
         * The bundle keys here must match the keys read in initView, including the odd
         * "Expire_time". The file list is stored as a Serializable and cast back to
         * ArrayList<FileBean>.
         */
        fun newInstance(
            productId: String,
            courseId: String,
            courseName: String,
            courseImg: String,
            courseState: Int,
            subjectId: String,
            expireTime: String,
            list: ArrayList<FileBean>?
        ): ZbStudyFragment {
            val bundle = Bundle()
            bundle.putString("ProductId", productId)
            bundle.putString("CourseId", courseId)
            bundle.putString("CourseName", courseName)
            bundle.putString("CourseImg", courseImg)
            bundle.putInt("CourseState", courseState)
            bundle.putString("SubjectId", subjectId)
            bundle.putString("Expire_time", expireTime)
            bundle.putSerializable("CourseData", list)
            val fragment = ZbStudyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Hides both loaders: the status view's page state from lazyLoad and the dialog shown before
     * lesson-detail requests and video-info loads.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    override fun showLoading() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_zb_study
    }

    /**
     * Binds every click target. The adapter's two listeners are lambdas the adapter calls with a
     * row position and bean, or with a node id.
     */
    override fun initEvent() {
        btn_practice.setOnClickListener {
            // An empty subjectId opens the classify screen with a "practice" tag. A non-empty one
            // opens practice for that subject directly. The PK button below has the same routing.
            if (courseState == 1) {
                if (subjectId.isEmpty())
                    PracticeClassifyActivity.launch(context, subjectId, "practice")
                else
                    PracticeActivity.start(context, subjectId)
            } else if (courseState == 2) {
                ToastUtils.showToast("该课程已停播,请联系相关老师")
            } else if (courseState == 3) {
                ToastUtils.showToast("该课程已过期,请联系相关老师或者重新下单")
            }
        }
        btn_pk.setOnClickListener {
            if (courseState == 1) {
                if (subjectId.isEmpty())
                    PracticeClassifyActivity.launch(context, subjectId, "pk")
                else
                    PracticePkHomeActivity.launch(context, subjectId)
            } else if (courseState == 2) {
                ToastUtils.showToast("该课程已停播,请联系相关老师")
            } else if (courseState == 3) {
                ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
            }
        }
        tv_zb_download.setOnClickListener {
            if (courseState == 1) {
                // Hands the course files from the arguments to the download screen. The list may
                // be null when none were passed.
                DataDownloadActivity.start(context, courseName, courseId, courseImg, courseFiles, 0)
            } else if (courseState == 2) {
                ToastUtils.showToast("该课程已停播,请联系相关老师")
            } else if (courseState == 3) {
                ToastUtils.showToast("课程已过期，请联系相关老师或者重新下单")
            }

        }
        btn_see_calendar.setOnClickListener {
            // Opens the calendar whatever the course state.
            StudyCalendarActivity.start(context, productId, courseId, 0)
        }
        // Fires when a row's download control is tapped. A null play_code becomes "", which
        // addDownload treats the same as null through isNullOrEmpty.
        mZBAdapter.chapterClickListener = { position, bean ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, storage write access is a runtime grant. Without it
                // the tap only requests the permission with code 1023 and does not queue anything.
                // Below 6.0 the download is queued straight away.
                if (ContextCompat.checkSelfPermission(
                        context ?: BaseApplication.getAppContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    addDownload(
                        courseName, courseId, courseImg, bean.node_id, bean.play_code ?: "",bean.download_url,
                        bean.node_name, bean.other_data, position
                    )
                } else
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1023
                    )
            } else
                addDownload(
                    courseName, courseId, courseImg, bean.node_id, bean.play_code ?: "",bean.download_url,
                    bean.node_name, bean.other_data, position
                )
        }
        // Shows the dialog before the request. dismissLoading closes it on success, but showError
        // does not.
        mZBAdapter.nodeClickListener = { nodeId ->
            if (courseState == 1) {
                showLoadingDialog()
                presenter.requestCourseDetail(nodeId)
            } else if (courseState == 2) {
                ToastUtils.showToast("该课程已停播,请联系相关老师")
            } else if (courseState == 3) {
                ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        // Must run before lazyLoad and showError, which reach the status view only through this
        // nullable field.
        mLayoutStatusView = multiple
        presenter.attachView(this)

        // Each missing string argument falls back to "", so later isEmpty checks treat a missing
        // value and an empty one alike.
        productId = arguments?.getString("ProductId") ?: ""
        courseId = arguments?.getString("CourseId") ?: ""
        courseName = arguments?.getString("CourseName") ?: ""
        courseImg = arguments?.getString("CourseImg") ?: ""
        // Falls back to -1 only when there are no arguments at all. If the bundle exists but lacks
        // the key, getInt returns 0, which no branch handles.
        courseState = arguments?.getInt("CourseState") ?: -1
        subjectId = arguments?.getString("SubjectId") ?: ""
        expireTime = arguments?.getString("Expire_time") ?: ""
        // Unchecked cast of the Serializable. A missing key gives null.
        courseFiles =
            arguments?.getSerializable("CourseData") as ArrayList<FileBean>?

        downloadManager = DownloadChecker.getInstance(context)
        // The parsed expiry is turned into a string so BigDecimal takes the Long exactly. An
        // expiry already in the past gives a negative difference, so the hint is shown then as
        // well.
        val dateLong = TimeUtils.parseDateTimeToMillis(expireTime).toString()
        // show the expiry hint when less than about 30 days remain
        if (BigDecimal(dateLong).subtract(
                BigDecimal(System.currentTimeMillis())
            ).compareTo(BigDecimal("2626560000")) == -1
        ) {
            tv_course_tip.visibility = View.VISIBLE
            tv_course_tip.text =
                "课程有效期至：$expireTime"
        } else {
            tv_course_tip.visibility = View.GONE
        }
        rl_study_zb_course.layoutManager =
            LinearLayoutManager(context)
        rl_study_zb_course.adapter = mZBAdapter
    }

    /**
     * Shows the loading page state. The presenter's answer replaces it through showZBCourseInfo,
     * dismissLoading or showError.
     */
    override fun lazyLoad() {
        mLayoutStatusView?.showLoading()
        presenter.requestZBCourseDetail(courseId)
    }

    /**
     * Stops the countdown so it cannot tick after teardown, detaches the presenter so late replies
     * are not delivered here, and releases CourseLauncher's login manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded to CourseLauncher, including code 1023 from the storage
        // request above, so it can finish its own permission flows.
        CourseLauncher.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            needRefresh = false
            // Rebinds all rows so download states that changed while the fragment was stopped are
            // redrawn.
            mZBAdapter.notifyDataSetChanged()
        }
    }

    override fun onStop() {
        super.onStop()
        needRefresh = true
    }

    override fun showError(msg: String, errorCode: Int) {
        // The no-network code gets its own page and no toast. Any other error shows the generic
        // error page and the message.
        if (errorCode == ErrorCode.ERROR_1004) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
            ToastUtils.showToast(msg)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showZBCourseInfo(bean: StudyZBCourseListBean) {
        // The page counts as empty only when there is neither a next live lesson nor any listed
        // lesson.
        if (bean.new_Live == null && bean.live_course.isEmpty()) {
            mLayoutStatusView?.showEmpty()
            return
        } else {
            practice_ly.visibility = View.VISIBLE
            zb_ly.visibility = View.VISIBLE
            if (bean.new_Live != null) {
                newLive = bean.new_Live
                // The banner lesson is counted with the list: 4 listed lessons plus a banner show
                // "（5节）".
                tv_zb_course_num.text =
                    "（${bean.live_course.size + 1}节）"
                tv_time.text =
                    TimeUtils.formatDateCn(bean.new_Live.date)
                tv_time_slot.text =
                    "${bean.new_Live.date_from}-${bean.new_Live.date_to}"
                ImageLoader.loadHeadImage(
                    context ?: BaseApplication.getAppContext(),
                    bean.new_Live.teacher_photo,
                    teacher_img
                )
                new_zb_ly.visibility = View.VISIBLE
                tv_class_name.text =
                    bean.new_Live.node_name
                teacher_name.text =
                    "讲师：${bean.new_Live.teacher}"
                // date is in seconds, hence * 1000L. A lesson 90 s away starts a 90000 ms timer
                // ticking every 1000 ms. A lesson that has already started gets the enter label
                // with no countdown. An earlier page's timer is cancelled first.
                countDownTimer?.cancel()
                if (bean.new_Live.date * 1000L > System.currentTimeMillis()) {
                    countDownTimer = object : CountDownTimer(
                        bean.new_Live.date * 1000L - System.currentTimeMillis(),
                        1000
                    ) {
                        // Runs when the remaining time reaches zero and turns the disabled
                        // countdown button into the enabled enter button.
                        override fun onFinish() {
                            play_btn?.isEnabled =
                                true
                            play_btn?.text = "进入课室"
                        }

                        override fun onTick(timer: Long) {
                            // The synthetic view can be null once the fragment's view is gone
                            // while the timer still runs. The checks here and in onFinish keep
                            // late ticks from touching it.
                            if (play_btn != null) {
                                play_btn.isEnabled = false
                                play_btn.text = "${TimeUtils.formatDurationClock(timer)}后开始"
                            }
                        }
                    }
                    countDownTimer?.start()
                } else {
                    play_btn.isEnabled = true
                    play_btn.text = "进入课室"
                }
                // Rebound on every page load, so the listener always holds the latest banner
                // lesson's node id. No loading dialog is shown for this request.
                play_btn
                    .setOnClickListener {
                        presenter.requestCourseDetail(bean.new_Live.node_id)
                    }
            } else {
                new_zb_ly.visibility = View.GONE
                tv_zb_course_num.text =
                    "（${bean.live_course.size}节）"
            }

            // Replaces the rows in place, then redraws the whole list.
            liveCourses.clear()
            liveCourses.addAll(bean.live_course)
            mZBAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The lesson detail and its time value go unchanged to CourseLauncher, which opens the lesson
     * from this fragment.
     */
    override fun showCourseDetail(bean: CourseDetailBean?, time: Long) {
        CourseLauncher.openCourse(this, bean, time)
    }

    /**
     * Has two paths. With a play code, the video info is loaded off the main thread and the popup
     * offers quality levels as well as documents. Without one, the popup offers only the document
     * and attachments. Both paths end in the same document, attachment, toast and row-refresh
     * steps.
     */
    private fun addDownload(
        courseName: String,
        courseId: String,
        courseImg: String,
        nodeId: String,
        playCode: String?,
        downloadUrl:String?,
        nodeName: String?,
        other: List<FileBean>?,
        selectItem: Int
    ) {
        if (courseState == 1) {
            // Needs at least one source: a play code, a document URL or an attachment list. An
            // empty string or an empty list counts as missing.
            if (playCode.isNullOrEmpty() && downloadUrl.isNullOrEmpty() && other.isNullOrEmpty()) {
                ToastUtils.showToast("暂无下载源")
            } else {
                if (!playCode.isNullOrEmpty()) {
                    VideoInfoLoadTask(object : VideoInfoCallback {
                        override fun onVideoInfoLoaded(vo: PolyvVideoVO?) {
                            dismissLoadingDialog()
                            if (vo == null) {
                                ToastUtils.showToast("获取下载信息失败，请重试")
                                return
                            }
                            // A null quality list means the video's quality count is unusable, so
                            // nothing is offered.
                            val bitRates = PolyvBitRate.getBitRateNameArray(vo.dfNum)
                            if (bitRates == null) {
                                activity?.runOnUiThread {
                                    ToastUtils.showToast("视频状态不合法")
                                }
                                return
                            }
                            // Sizes are looked up by level, from 1 upward, matching the list: with
                            // three qualities, index 0 gets the size for level 1 and index 2 the
                            // size for level 3.
                            val fileSizes: ArrayList<Long> = ArrayList()
                            for (i in bitRates.indices) {
                                fileSizes.add(vo.getFileSizeMatchVideoType(i + 1, 0))
                            }
                            // Stops quietly if the fragment has left its activity while the info
                            // was loading.
                            val host = activity ?: return
                            val popup = DownloadPopup.create(
                                host,
                                bitRates,
                                playCode,
                                nodeId,
                                fileSizes,
                                downloadUrl,
                                other
                            )
                            // Receives the chosen quality index, with -1 for no video, a flag for
                            // the lesson document, and the picked attachments. Each part is
                            // handled on its own, so a single confirm can queue all three.
                            popup.setCallback { index: Int, isDownloadDoc: Boolean, list: MutableList<FileBean> ->
                                if (index != -1) {
                                    // The popup's index is zero-based and quality levels start at
                                    // 1, so index 1 selects level 2, the same level whose size was
                                    // listed at that index.
                                    val selectQuality = index + 1
                                    val downloadInfo = PolyvDownloadInfo(
                                        courseName,
                                        courseId,
                                        courseImg,
                                        nodeId,
                                        vo.vid,
                                        vo.duration,
                                        vo.getFileSizeMatchVideoType(selectQuality, 0),
                                        selectQuality,
                                        vo.title
                                    )
                                    downloadInfo.fileType = 0
                                    // The record is stored first, and the downloader is started
                                    // only for a video not already recorded. For a video already
                                    // recorded, the file is neither re-added nor restarted.
                                    if (downloadManager!=null && !downloadManager!!.isAdd(downloadInfo)) {
                                        downloadManager?.insert(downloadInfo)
                                        val downloader =
                                            PolyvDownloaderManager.getPolyvDownloader(
                                                vo.vid,
                                                selectQuality,
                                                downloadInfo.fileType
                                            )
                                        // 开始下载或继续下载
                                        downloader.start(context)
                                        activity?.runOnUiThread {
                                            mZBAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }

                                // The document is looked up by node id and URL. When no record
                                // exists, one is created with fileType 2 and a fixed id of "1".
                                // Otherwise the first existing record is updated with 0.
                                if (isDownloadDoc) {
                                    val docList =
                                        downloadManager?.getDownloadInfos(nodeId, downloadUrl)
                                    if (docList != null && docList.isEmpty()) {
                                        val downloadDoc = PolyvDownloadInfo(
                                            courseName,
                                            courseId,
                                            courseImg,
                                            nodeId,
                                            downloadUrl,
                                            "1",
                                            0,
                                            1,
                                            nodeName
                                        )
                                        downloadDoc.fileType = 2
                                        val fileDirs = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                        if (fileDirs.isNotEmpty()) {
                                            // Files go under the first external files dir, in
                                            // easefundownload/<viewerId>/. The document is named
                                            // by node id and each attachment by its own id.
                                            val tempPath =
                                                fileDirs[0].toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                                            val targetFile = File(tempPath + File.separator + nodeId)

                                            // The Aria task id is set before the record is
                                            // inserted, so the stored record carries it. If no
                                            // external dir exists, the document is neither queued
                                            // nor recorded.
                                            downloadDoc.taskId = Aria.download(this)
                                                .load(downloadUrl)
                                                .setFilePath(targetFile.path)
                                                .create()
                                            downloadManager?.insert(downloadDoc)
                                        }
                                    } else {
                                        downloadManager?.update(docList?.get(0), 0)
                                    }
                                }
                                // Each attachment is recorded with fileType 3 and queued only if
                                // it is not already added. One with no external dir available is
                                // skipped, and the loop goes on to the rest.
                                if (list.isNotEmpty()) {
                                    for (downloadUrl in list) {
                                        val downloadDoc = PolyvDownloadInfo(
                                            courseName,
                                            courseId,
                                            courseImg,
                                            nodeId,
                                            downloadUrl.url,
                                            downloadUrl.id,
                                            0,
                                            1,
                                            downloadUrl.name
                                        )
                                        downloadDoc.fileType = 3
                                        if (downloadManager!=null &&!downloadManager!!.isAdd(downloadDoc)) {
                                            val fileDirs = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                            if (fileDirs.isEmpty()) {
                                                continue
                                            }
                                            val tempPath =
                                                fileDirs[0].toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                                            val targetFile = File(tempPath + File.separator + downloadUrl.id)

                                            downloadDoc.taskId = Aria.download(this)
                                                .load(downloadUrl.url)
                                                .setFilePath(targetFile.path)
                                                .create()
                                            downloadManager?.insert(downloadDoc)
                                        }
                                    }
                                }
                                // Runs on every confirm, even when nothing new was queued. The
                                // payload asks the adapter for a partial rebind of the tapped row
                                // only.
                                ToastUtils.showToast("下载任务已经增加到队列")
                                mZBAdapter.notifyItemChanged(selectItem, mZBAdapter.downloadLimit)
                            }
                            popup.show(multiple, Gravity.BOTTOM)

                        }
                    }).execute(playCode)
                    // Runs after execute, but onPostExecute cannot run until the main thread
                    // returns from here, so dismissLoadingDialog in the callback always comes
                    // after this.
                    showLoadingDialog()
                } else {
                    // Passes an empty quality list and no play code or sizes, so the popup can
                    // offer only the document and attachments. The context is cast to Activity for
                    // it.
                    val popup = DownloadPopup.create(
                        context as Activity,
                        arrayOf(),
                        null,
                        nodeId,
                        null,
                        downloadUrl,
                        other
                    )

                    // The index argument is not read here, since no video can be chosen. The rest
                    // repeats the document and attachment steps of the video path, with the
                    // fragment given explicitly as Aria's receiver.
                    popup.setCallback { index: Int, isDownloadDoc: Boolean, list: MutableList<FileBean> ->
                        if (isDownloadDoc) {
                            val docList =
                                downloadManager?.getDownloadInfos(nodeId, downloadUrl)
                            if (docList != null && docList.isEmpty()) {
                                val downloadDoc = PolyvDownloadInfo(
                                    courseName,
                                    courseId,
                                    courseImg,
                                    nodeId,
                                    downloadUrl,
                                    "1",
                                    0,
                                    1,
                                    nodeName
                                )
                                downloadDoc.fileType = 2
                                val fileDirs = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                if (fileDirs.isNotEmpty()) {
                                    val tempPath =
                                        fileDirs[0].toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                                    val targetFile = File(tempPath + File.separator + nodeId)

                                    downloadDoc.taskId = Aria.download(this@ZbStudyFragment)
                                        .load(downloadUrl)
                                        .setFilePath(targetFile.path)
                                        .create()
                                    downloadManager?.insert(downloadDoc)
                                }
                            } else {
                                downloadManager?.update(docList?.get(0), 0)
                            }
                        }
                        if (list.isNotEmpty()) {
                            for (loadUrl in list) {
                                val downloadDoc = PolyvDownloadInfo(
                                    courseName,
                                    courseId,
                                    courseImg,
                                    nodeId,
                                    loadUrl.url,
                                    loadUrl.id,
                                    0,
                                    1,
                                    loadUrl.name
                                )
                                downloadDoc.fileType = 3
                                if (downloadManager != null && !downloadManager!!.isAdd(downloadDoc)) {
                                    val fileDirs = PolyvStorageUtils.getExternalFilesDirs(context as Activity)
                                    if (fileDirs.isEmpty()) {
                                        continue
                                    }
                                    val tempPath =
                                        fileDirs[0].toString() + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId
                                    val targetFile = File(tempPath + File.separator + loadUrl.id)

                                    downloadDoc.taskId = Aria.download(this@ZbStudyFragment)
                                        .load(loadUrl.url)
                                        .setFilePath(targetFile.path)
                                        .create()
                                    downloadManager?.insert(downloadDoc)
                                }
                            }
                        }
                        ToastUtils.showToast("下载任务已经增加到队列")
                        mZBAdapter.notifyItemChanged(selectItem, mZBAdapter.downloadLimit)
                    }
                    popup.show(multiple, Gravity.BOTTOM)
                }
            }

        } else if (courseState == 2) {
            // A stopped or expired course gets only a toast, and no popup or task is created.
            ToastUtils.showToast("该课程已停播,请联系相关老师")
        } else if (courseState == 3) {
            ToastUtils.showToast("该课程已过期,请联系相关老师或重新下单")
        }
    }

    /**
     * Passes the loaded video info, or null on failure, back from VideoInfoLoadTask.
     */
    private interface VideoInfoCallback {
        fun onVideoInfoLoaded(vo: PolyvVideoVO?)
    }

    /**
     * Takes the play code as its single parameter, loads the video description in the background
     * and hands the result to the callback.
     */
    private class VideoInfoLoadTask(private val callback: VideoInfoCallback) :
        AsyncTask<String, Void, PolyvVideoVO>() {

        protected override fun doInBackground(vararg params: String): PolyvVideoVO? {
            var video: Video? = null
            try {
                // Any exception is logged and swallowed, so the task returns null and the callback
                // shows the retry toast.
                video = PolyvSDKUtil.loadVideoJSON2Video(params[0])
            } catch (e: Exception) {
                Log.e("TAG", PolyvSDKUtil.getExceptionFullMessage(e, -1))
            }

            return video
        }

        /**
         * AsyncTask calls this on the main thread, so the callback can update views and show the
         * popup directly.
         */
        override fun onPostExecute(video: PolyvVideoVO?) {
            super.onPostExecute(video)
            callback.onVideoInfoLoaded(video)
        }
    }
}
