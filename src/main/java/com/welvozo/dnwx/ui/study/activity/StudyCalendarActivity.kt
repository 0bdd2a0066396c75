/*
 * Shows a month calendar whose days carry text marks from the presenter and, below it, the chapter
 * list for the chosen day, and lets the user play a chapter or queue its files for download. Data
 * moves in two steps: start asks the presenter for the month's marks, showCalendar stores them and
 * asks for the selected day's chapters, and showChapterList fills the shared chapterList that the
 * adapter reads. The TYPE extra picks one of two adapters. With TYPE_ZB a chapter tap fetches its
 * detail first, and showChapterDetail either launches playback or goes through addDownload and
 * downloadSelected; the other adapter opens the download popup straight away. Download records go
 * through DownloadChecker, and the files are fetched by Aria or by the video downloader into a
 * folder under the app's external files directory.
 */
package com.welvozo.dnwx.ui.study.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.classic.common.MultipleStatusView
import com.welletec.baselibs.base.BaseActivity
import com.welletec.baselibs.net.exception.ErrorCode
import com.welletec.baselibs.showToast
import com.welletec.baselibs.utils.StatusBarHelper
import com.welletec.baselibs.utils.ToastUtils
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
import com.welvozo.dnwx.bean.ZBCalenderBean
import com.welvozo.dnwx.ui.study.adapter.StudyMsCourseAdapter
import com.welvozo.dnwx.ui.study.adapter.StudyZBCourseAdapter
import com.welvozo.dnwx.ui.study.contract.ChapterContract
import com.welvozo.dnwx.ui.study.mvp.presenter.StudyCalendarPresenter
import com.app.utils.CourseLauncher
import com.welvozo.dnwx.view.popwindow.DownloadPopup
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import java.io.File

/**
 * 课程表
 */
class StudyCalendarActivity : BaseActivity(), ChapterContract.ChapterView, CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {
    /**
     * productId and courseId come from the intent extras and are passed unchanged into each
     * calendar and day-list request made to the presenter.
     */
    private var productId: String? = null
    private var courseId: String? = null
    /**
     * Holds the TYPE extra. TYPE_ZB selects StudyZBCourseAdapter, and any other value, not only
     * TYPE_MS, selects StudyMsCourseAdapter; the value is also forwarded to the presenter.
     */
    private var courseType: Int = 0
    /**
     * Row index of the ZB chapter whose detail was last requested for download. downloadSelected
     * later refreshes that row, so the index must be set before requestChapterDetail is called.
     */
    private var selectPosition: Int = 0
    /**
     * Backing list shared with whichever adapter initView creates. It is cleared and refilled in
     * place, never replaced, so the adapter keeps reading the same instance.
     */
    private val chapterList = ArrayList<ChapterList>()
    /**
     * Created on first use; initData attaches this activity as its view and onDestroy detaches it.
     */
    private val presenter by lazy { StudyCalendarPresenter() }
    /**
     * selectedYear, selectedMonth and selectedDay hold the day the list shows. They are seeded
     * from the calendar's current day in initView, overwritten on each selection, and read at call
     * time by the calendar and list requests.
     */
    private var selectedYear: Int = 0
    private var selectedMonth: Int = 0
    private var selectedDay: Int = 0
    /**
     * Marks handed to the calendar view, keyed by each Calendar's string form and refilled by
     * showCalendar.
     */
    private val schemeCalendars = HashMap<String, Calendar>()
    /**
     * Stays null until the end of initView, so each use either goes through a safe call or checks
     * for null first; while it is null, lookups give null and no task is recorded.
     */
    private var downloadManager: DownloadChecker? = null

    override fun layoutId(): Int {
        return R.layout.activity_calendar
    }

    /**
     * Reads the extras set by the companion start; a missing TYPE falls back to 0, which is
     * TYPE_ZB. initView depends on courseType having been set here already.
     */
    override fun initData() {
        productId = intent.getStringExtra("PRODUCT_ID")
        courseId = intent.getStringExtra("COURSE_ID")
        courseType = intent.getIntExtra("TYPE", 0)
        presenter.attachView(this)
        // Kept so showLoading, showError, dismissLoading and showChapterList can switch between
        // the loading, error, empty and content states.
        mLayoutStatusView = findViewById(R.id.multiple)
    }

    /**
     * Wires the header. The arrows page the calendar by one month with animation, and the title
     * tap toggles between expanding the calendar and opening the year picker.
     */
    override fun initEvent() {
        findViewById<AppCompatImageButton>(R.id.btn_top_month).setOnClickListener {                             // 点击上个月
            findViewById<CalendarView>(R.id.mCalendarView).scrollToPre(true)
        }
        findViewById<AppCompatImageButton>(R.id.btn_below_month).setOnClickListener {                           // 点击下个月
            findViewById<CalendarView>(R.id.mCalendarView).scrollToNext(true)
        }
        findViewById<AppCompatTextView>(R.id.tv_year_month).setOnClickListener {                                // 点击年份
            // If isExpand() is true, the title switches to the year alone and the month arrows
            // are hidden. onCalendarSelect shows them again once a day is selected.
            if (!findViewById<CalendarLayout>(R.id.mCalendarLayout).isExpand()) {
                // A collapsed calendar is only expanded; the year picker opens on a later tap made
                // while it is expanded.
                findViewById<CalendarLayout>(R.id.mCalendarLayout).expand()
            } else {
                // Opens the year grid at the calendar's current year.
                findViewById<CalendarView>(R.id.mCalendarView).showYearSelectLayout(
                    findViewById<CalendarView>(R.id.mCalendarView).getCurYear()
                )
                findViewById<AppCompatImageButton>(R.id.btn_top_month).visibility = View.GONE
                findViewById<AppCompatImageButton>(R.id.btn_below_month).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_year_month).text =
                    findViewById<CalendarView>(R.id.mCalendarView).getCurYear().toString()
            }
        }
    }

    /**
     * Sets the title, makes the back arrow finish this activity, then applies the shared
     * status-bar and toolbar styling.
     */
    override fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.titleName).text = "课程表"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        //统一状态栏配置
        StatusBarHelper.applyStatusBar(this)
        //统一Toolbar配置
        StatusBarHelper.applyToolbar(this, findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Registers the calendar listeners, builds the list with the adapter that matches courseType,
     * seeds the selected date from the calendar's current day, writes the header title and obtains
     * the DownloadChecker. start relies on the selected year and month set here.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<CalendarView>(R.id.mCalendarView).setOnCalendarSelectListener(this)
        findViewById<CalendarView>(R.id.mCalendarView).setOnYearChangeListener(this)
        //设置RecyclerView
        findViewById<RecyclerView>(R.id.rl_calender).layoutManager = LinearLayoutManager(this)

        //课程类型
        if (courseType == TYPE_ZB) {
            // ZB rows have two actions, and both go through requestChapterDetail and then
            // showChapterDetail. The directDownload flag set before each request tells
            // showChapterDetail which action was taken.
            val adapter = StudyZBCourseAdapter(this, chapterList)
            findViewById<RecyclerView>(R.id.rl_calender).adapter = adapter
            // Node tap means play: the flag is set so the detail reply launches the course.
            adapter.nodeClickListener = { nodeId ->
                showLoadingDialog()
                directDownload = true
                presenter.requestChapterDetail(nodeId)
            }
            // Chapter tap means download. Storage permission is checked only on Android 6.0 and
            // later, where it is granted at run time; below that it is granted at install, so the
            // request goes out directly.
            adapter.chapterClickListener = { p, chapterItem ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // selectPosition and directDownload must be set before the request,
                        // because showChapterDetail reads both when the reply arrives.
                        showLoadingDialog()
                        selectPosition = p
                        directDownload = false
                        presenter.requestChapterDetail(chapterItem.node_id)
                    } else {
                        // Without permission the prompt is raised with request code 1023 and the
                        // tap ends here; nothing in this handler repeats it after the result.
                        val permissions = Array<String>(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }
                        requestPermissions(permissions, 1023)
                    }
                } else {
                    showLoadingDialog()
                    selectPosition = p
                    directDownload = false
                    presenter.requestChapterDetail(chapterItem.node_id)
                }
            }
        } else {
            // Ms rows are downloaded straight from the list item. No detail request is made, so
            // directDownload is never changed on this path.
            val adapter = StudyMsCourseAdapter(this, chapterList)
            findViewById<RecyclerView>(R.id.rl_calender).adapter = adapter
            adapter.setOnItemClick{ p, chapterItem ->
                //请求SD权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // When both the main download_url and the attachment list are missing or
                        // empty there is nothing to offer, and no popup is shown.
                        if (chapterItem.download_url.isNullOrEmpty() && chapterItem.other_data.isNullOrEmpty()) {
                            ToastUtils.showToaster("暂无资料可下载")
                            return@setOnItemClick
                        }
                        // The popup gets an empty bitrate list and null vid and sizes, so no video
                        // bitrate choices are passed to it.
                        DownloadPopup.create(
                            this,
                            emptyArray(),
                            null,
                            chapterItem.node_id,
                            null,
                            chapterItem.download_url,
                            chapterItem.other_data
                        ).apply {
                            // position is unused here; download says whether the main file was
                            // chosen and other holds the chosen attachments. This callback repeats
                            // downloadSelected's steps, but it registers the activity with Aria
                            // and refreshes the row with the Ms adapter's own key.
                            this.callback = { position, download, other ->
                                if (download) {
                                    // An empty list means no record exists yet for this node and
                                    // URL, so a new task is created; a non-empty list resumes its
                                    // first entry.
                                    val info = downloadManager?.findDownloadInfos(chapterItem.node_id, chapterItem.download_url)   //查询是否已经下载过
                                    // A null result, from a missing DownloadChecker, falls into
                                    // the resume branch, where the safe call then does nothing.
                                    if (info != null && info.isEmpty()) {
                                        // fileType 2 marks the chapter's main file, as against 0
                                        // for bitrate videos and 3 for attachments.
                                        val downloadInfo = PolyvDownloadInfo(
                                            chapterItem.course_name,
                                            chapterItem.course_id,
                                            chapterItem.course_img,
                                            chapterItem.node_id,
                                            chapterItem.download_url,
                                            "1",
                                            0,
                                            1,
                                            chapterItem.node_name
                                        ).apply {
                                            this.fileType = 2
                                        }
                                        // Uses the first external files directory. With none
                                        // available, the record is not added and nothing is
                                        // downloaded.
                                        val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                                        if (file.isNotEmpty()) {
                                            // The main file goes to
                                            // easefundownload/viewerId/node_id under that
                                            // directory, so each chapter has one fixed target
                                            // path.
                                            val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + chapterItem.node_id
                                            // Aria's create returns the task id, which is stored
                                            // on the record before addDownloadInfo receives it.
                                            downloadInfo.taskId = Aria.download(this@StudyCalendarActivity)
                                                .load(chapterItem.download_url)
                                                .setFilePath(File(filePath).path)
                                                .create()
                                            downloadManager?.addDownloadInfo(downloadInfo)
                                        }
                                    } else {
                                        downloadManager?.resumeDownload(info?.get(0), 0)
                                    }
                                }
                                if (other.isNotEmpty()) {
                                    // Each chosen attachment becomes its own record. Its path ends
                                    // in the attachment id rather than the node id, so the
                                    // attachments of one chapter do not share a file.
                                    for (item in other) {
                                        val caDownload = PolyvDownloadInfo(
                                            chapterItem.course_name,
                                            chapterItem.course_id,
                                            chapterItem.course_img,
                                            chapterItem.node_id,
                                            item.url,
                                            item.id,
                                            0,
                                            1,
                                            item.name
                                        ).apply {
                                            this.fileType = 3
                                        }
                                        // Attachments already known to DownloadChecker are
                                        // skipped, not resumed. With no DownloadChecker the
                                        // comparison to false fails and nothing is added.
                                        if (downloadManager?.containsTask(caDownload) == false) {
                                            val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                                            if (file.isNotEmpty()) {
                                                val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + item.id
                                                caDownload.taskId = Aria.download(this@StudyCalendarActivity).load(item.url).setFilePath(
                                                    File(filePath).path
                                                ).create()
                                                downloadManager?.addDownloadInfo(caDownload)
                                            }
                                        }
                                    }
                                }
                                ToastUtils.showToaster("下载任务已经增加到队列")
                                adapter.notifyItemChanged(p, adapter.getRefreshKey())
                            }
                        }.show(findViewById<MultipleStatusView>(R.id.multiple), Gravity.BOTTOM)
                    } else {
                        val permissions = Array<String>(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }
                        requestPermissions(permissions, 1023)
                    }
                } else {        //6.0以下手机直接写SD卡
                    if (chapterItem.download_url.isNullOrEmpty() && chapterItem.other_data.isNullOrEmpty()) {
                        ToastUtils.showToaster("暂无资料可下载")
                        return@setOnItemClick
                    }
                    DownloadPopup.create(
                        this,
                        emptyArray(),
                        null,
                        chapterItem.node_id,
                        null,
                        chapterItem.download_url,
                        chapterItem.other_data
                    ).apply {
                        // Same callback as the one above; a change to one must be copied to the
                        // other and to downloadSelected.
                        this.callback = { position, download, other ->
                            if (download) {
                                val info = downloadManager?.findDownloadInfos(chapterItem.node_id, chapterItem.download_url)   //查询是否已经下载过
                                if (info != null && info.isEmpty()) {
                                    val downloadInfo = PolyvDownloadInfo(
                                        chapterItem.course_name,
                                        chapterItem.course_id,
                                        chapterItem.course_img,
                                        chapterItem.node_id,
                                        chapterItem.download_url,
                                        "1",
                                        0,
                                        1,
                                        chapterItem.node_name
                                    ).apply {
                                        this.fileType = 2
                                    }
                                    val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                                    if (file.isNotEmpty()) {
                                        val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + chapterItem.node_id
                                        downloadInfo.taskId = Aria.download(this@StudyCalendarActivity)
                                            .load(chapterItem.download_url)
                                            .setFilePath(File(filePath).path)
                                            .create()
                                        downloadManager?.addDownloadInfo(downloadInfo)
                                    }
                                } else {
                                    downloadManager?.resumeDownload(info?.get(0), 0)
                                }
                            }
                            if (other.isNotEmpty()) {
                                for (item in other) {
                                    val caDownload = PolyvDownloadInfo(
                                        chapterItem.course_name,
                                        chapterItem.course_id,
                                        chapterItem.course_img,
                                        chapterItem.node_id,
                                        item.url,
                                        item.id,
                                        0,
                                        1,
                                        item.name
                                    ).apply {
                                        this.fileType = 3
                                    }
                                    if (downloadManager?.containsTask(caDownload) == false) {
                                        val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                                        if (file.isNotEmpty()) {
                                            val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + item.id
                                            caDownload.taskId = Aria.download(this@StudyCalendarActivity).load(item.url).setFilePath(
                                                File(filePath).path
                                            ).create()
                                            downloadManager?.addDownloadInfo(caDownload)
                                        }
                                    }
                                }
                            }
                            ToastUtils.showToaster("下载任务已经增加到队列")
                            adapter.notifyItemChanged(p, adapter.getRefreshKey())
                        }
                    }.show(findViewById<MultipleStatusView>(R.id.multiple), Gravity.BOTTOM)
                }
            }
        }

        // Seeds the selection with the calendar's current day, so the first start() requests this
        // month and showCalendar then asks for today's chapters.
        selectedYear = findViewById<CalendarView>(R.id.mCalendarView).getCurYear()
        selectedMonth = findViewById<CalendarView>(R.id.mCalendarView).getCurMonth()
        selectedDay = findViewById<CalendarView>(R.id.mCalendarView).getCurDay()
        // The month is zero-padded to two digits: month 3 gives 03, and month 11 stays 11.
        // onCalendarSelect builds the same text.
        findViewById<AppCompatTextView>(R.id.tv_year_month).text =
            selectedYear.toString() + "年" +
                    StringBuilder().run {
                        if (selectedMonth < 10) {
                            append("0").append(selectedMonth)
                        }
                        else {
                            append(selectedMonth.toString())
                        }
                    }.toString() + "月"

        downloadManager = DownloadChecker.getInstance(this)
    }

    /**
     * Requests the marks for the selected month. showCalendar then chains the day-list request, so
     * this one call refreshes both the calendar and the list. onCalendarSelect also calls it when
     * a selection is not caused by a tap.
     */
    override fun start() {
        presenter.requestCalendar(productId, courseId, selectedYear, selectedMonth, courseType)
    }

    /**
     * ERROR_1004 gets the no-network view without a toast; any other code shows the generic error
     * view and the message.
     */
    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorCode.ERROR_1004)
            mLayoutStatusView?.showNoNetwork()
        else {
            mLayoutStatusView?.showError()
            showToast(msg)
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    /**
     * Restores the content view and also closes the dialog opened by the click handlers, so one
     * call ends both kinds of loading.
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
        dismissLoadingDialog()
    }

    /**
     * Replaces the month's marks and then asks for the selected day's chapters, so each calendar
     * reply triggers a list request.
     */
    override fun showCalendar(bean: List<ZBCalenderBean>) {
        schemeCalendars.clear()
        for (item in bean) {
            // The key is the Calendar's toString, so a repeated day and text overwrite one entry.
            // The map is cleared on each reply, so only the latest reply's marks stay set. Year and
            // month come from the fields at reply time, not at request time.
            schemeCalendars[createSchemeCalendar(selectedYear, selectedMonth, item.day, item.text).toString()] = createSchemeCalendar(selectedYear, selectedMonth, item.day, item.text)
        }
        findViewById<CalendarView>(R.id.mCalendarView).setSchemeDate(schemeCalendars)
        presenter.requestCalendarPaged(productId, courseId, selectedYear, selectedMonth, selectedDay, courseType)
    }

    /**
     * On an empty reply the previous rows stay in chapterList and are only hidden behind the empty
     * view. A non-empty reply replaces them all and redraws the list.
     */
    override fun showChapterList(bean: List<ChapterList>) {
        if (bean.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            chapterList.clear()
            chapterList.addAll(bean)
            findViewById<RecyclerView>(R.id.rl_calender).adapter?.notifyDataSetChanged()
            mLayoutStatusView?.showContent()
        }
    }

    private var directDownload = true                           //true=直接播放 false=先下载
    /**
     * Handles the reply to requestChapterDetail. In play mode the bean goes to CourseLauncher as
     * it is, null included. In download mode a null bean, a course_state other than 1 and an
     * expired course are each refused with their own toast.
     */
    override fun showChapterDetail(bean: CourseDetailBean?, startTime: Long) {
        if (directDownload) {
            CourseLauncher.openCourse(this, bean, startTime)
        } else {
            if (bean != null) {
                if (bean.course_state != 1) {
                    ToastUtils.showToaster("您购买的《${bean.course_name}》课程已停课,请联系相关老师")
                } else {
                    if (!bean.is_expired) {
                        // A missing course_img or vid becomes an empty string, so addDownload
                        // treats a missing vid like an empty one and skips the video step.
                        addDownload(
                            courseName = bean.course_name,
                            courseId = bean.course_id,
                            courseImg = bean.course_img ?: "",
                            nodeId = bean.node_id,
                            vid = bean.vid ?: "",
                            downloadUrl = bean.download_url,
                            nodeName = bean.node_name,
                            otherFiles = bean.other_data,
                            position = selectPosition
                        )
                    } else {
                        ToastUtils.showToaster("您购买的《${bean.course_name}》课程已过期,请联系相关老师")
                    }
                }
            } else {
                ToastUtils.showToaster("该课程已下架")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after the base teardown; the login manager held by CourseLauncher is released
        // as well.
        presenter.detachView()
        CourseLauncher.releaseLoginManager()
    }

    /**
     * 创建日历
     */
    private fun createSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        text: String?
    ): Calendar {
        // Builds the mark for one day, with a white scheme color and the server text as the scheme
        // label.
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = ContextCompat.getColor(this, R.color.color_white)
        calendar.scheme = text
        return calendar
    }

    /**
     * 日历选中
     * @param calendar 日历对象
     * @param isClick true=选择点击
     */
    @SuppressLint("SetTextI18n")
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        findViewById<AppCompatImageButton>(R.id.btn_top_month).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.btn_below_month).visibility = View.VISIBLE

        // The selection is stored before any request, because start and requestCalendarPaged both
        // read these fields.
        selectedYear = calendar.getYear()
        selectedMonth = calendar.getMonth()
        selectedDay = calendar.getDay()

        findViewById<AppCompatTextView>(R.id.tv_year_month).text =
            selectedYear.toString() + "年" +
            StringBuilder().run {
                if (selectedMonth < 10) {
                    append("0").append(selectedMonth)
                }
                else {
                    append(selectedMonth.toString())
                }
            }.toString() + "月"
        // A tap only changes the day, so only that day's list is fetched. Any other selection
        // reloads the month's marks through start, which in turn fetches the list.
        if (isClick) {
            presenter.requestCalendarPaged(productId, courseId, selectedYear, selectedMonth, selectedDay, courseType)
        } else {
            start()
        }
    }

    /**
     * Left empty, so a day outside the calendar's range does nothing.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    /**
     * While the year grid is open the title shows only the year; onCalendarSelect restores the
     * year-month form.
     */
    override fun onYearChange(year: Int) {
        findViewById<AppCompatTextView>(R.id.tv_year_month).text = year.toString()
    }

    /**
     * Hands the parsed video back from VideoInfoLoadTask; it receives null when parsing failed.
     */
    private interface VideoInfoCallback {
        fun onVideoInfoLoaded(videoVO: PolyvVideoVO?)
    }

    /**
     * Parses the video for a vid off the main thread. It is a nested class, not an inner one, so
     * it holds only the callback and no direct reference to the activity.
     */
    private class VideoInfoLoadTask(callback: VideoInfoCallback) :
        AsyncTask<String, Void, PolyvVideoVO?>() {
        private val callback: VideoInfoCallback
        /**
         * Only the first argument is read, and addDownload passes the vid there. Any exception is
         * logged and gives null, so the callback sees a failure instead of the task throwing.
         */
        override fun doInBackground(vararg	videoJSONs: String): PolyvVideoVO? {
            var video: Video? = null
            try {
                video = PolyvSDKUtil.loadVideoJSON2Video(videoJSONs[0])
            } catch (e: Exception) {
                Log.e("TAG", PolyvSDKUtil.getExceptionFullMessage(e, -1))
            }
            return video
        }

        /**
         * onPostExecute runs on the main thread, so the callback can touch views directly.
         */
        override fun onPostExecute(videoVO: PolyvVideoVO?) {
            super.onPostExecute(videoVO)
            callback.onVideoInfoLoaded(videoVO)
        }

        init {
            this.callback = callback
        }
    }

    /**
     * 创建下载任务,视频加入回放下载,附件加入资料下载
     */
    private fun addDownload(
        courseName: String?,
        courseId: String?,
        courseImg: String?,
        nodeId: String?,
        vid: String?,
        downloadUrl: String?,
        nodeName: String?,
        otherFiles: List<FileBean>?,
        position: Int
    ) {
        // There is no download source when vid, the main URL and the attachment list are all
        // missing or empty.
        if (vid.isNullOrEmpty() && downloadUrl.isNullOrEmpty() && otherFiles.isNullOrEmpty()) {
            ToastUtils.showToaster("暂无下载源")
        } else {
            // With a vid, the popup has to wait for the video info to list bitrates and sizes;
            // without one it opens at once with only the file and the attachments.
            if (!vid.isNullOrEmpty()) {
                VideoInfoLoadTask(object : VideoInfoCallback {
                    override fun onVideoInfoLoaded(videoVO: PolyvVideoVO?) {
                        // 附件下载任务以此回调对象作为 Aria 的接收者
                        val loadCallback = this
                        dismissLoadingDialog()
                        // A null videoVO skips this block, and the toast after the elvis operator
                        // reports the failure.
                        videoVO?.let {                             // 成功回调
                            // dfNum gives the bitrate name array. A null array is reported as an
                            // invalid video, and no popup is opened.
                            val names = PolyvBitRate.getBitRateNameArray(it.dfNum)
                            if (names == null) {
                                runOnUiThread {
                                    ToastUtils.showToaster("视频状态不合法")
                                }
                                // Returns from onVideoInfoLoaded, so neither a popup nor any
                                // download is created.
                                return
                            }
                            // 获取下载大小文件
                            val sizes = ArrayList<Long>()
                            // Bitrates are numbered from 1, so index j of names pairs with bitrate
                            // j+1. With three names, sizes holds the sizes for bitrates 1, 2 and 3
                            // in that order.
                            for (j in names.indices) {
                                val bitrate = j + 1
                                val fileSize: Long = it.getFileSizeMatchVideoType(bitrate, 0)
                                sizes.add(fileSize)
                            }

                            DownloadPopup.create(
                                this@StudyCalendarActivity,
                                names,
                                vid,
                                nodeId,
                                sizes,
                                downloadUrl,
                                otherFiles
                            ).apply {
                                // A p of -1 skips the video step. The main file and the
                                // attachments are handled afterwards in either case.
                                this.callback = { p, download, other ->
                                    if (p != -1) {
                                        // Converts the popup index back to the bitrate numbering
                                        // used for sizes above; for example, p 0 becomes bitrate
                                        // 1.
                                        val bitrate = p+1
                                        val info = PolyvDownloadInfo(                           //回放
                                            courseName,
                                            courseId,
                                            courseImg,
                                            nodeId,
                                            it.getVid(),
                                            it.duration,
                                            it.getFileSizeMatchVideoType(bitrate, 0),
                                            bitrate,
                                            it.title
                                        )
                                        // fileType 0 marks the video, and the same value is passed
                                        // to getPolyvDownloader.
                                        info.fileType = 0
                                        if (downloadManager != null) {
                                            // A video already held by DownloadChecker is not
                                            // queued again; the toast points the user to where
                                            // finished videos appear.
                                            if (!downloadManager!!.containsTask(info)) {
                                                downloadManager?.addDownloadInfo(info)
                                                // The downloader is fetched by vid, bitrate and
                                                // fileType, and it is started only after the record
                                                // has been added.
                                                val downloader = PolyvDownloaderManager.getPolyvDownloader(
                                                    it.getVid(), bitrate,
                                                    info.fileType
                                                )
                                                downloader.start(this@StudyCalendarActivity)
                                            } else {
                                                runOnUiThread { ToastUtils.showToaster("已在下载，下载好的视频请到 “我的->离线缓存”观看") }
                                            }
                                        } else {
                                            runOnUiThread { ToastUtils.showToaster("已在下载，下载好的视频请到 “我的->离线缓存”观看") }
                                        }
                                    }
                                    downloadSelected(position, download, other, courseName, courseId, courseImg, nodeId, downloadUrl, nodeName, loadCallback)
                                }
                            }.show(findViewById<Toolbar>(R.id.toolbar), Gravity.BOTTOM)
                        }
                            ?: ToastUtils.showToaster("获取下载信息失败，请重试")
                    }
                }).execute(vid)
                // Shown after execute, yet it still comes before the callback's
                // dismissLoadingDialog, because onPostExecute is posted to the main thread and
                // cannot run until this method returns.
                showLoadingDialog()
                return
            }

            // Path without a vid: the popup opens directly with no bitrates, and the activity is
            // the Aria receiver.
            DownloadPopup.create(
                this,
                emptyArray(),
                null,
                nodeId,
                null,
                downloadUrl,
                otherFiles
            ).apply {
                // The first popup argument is ignored, since no bitrate list was offered.
                this.callback = { _, download, other ->
                    downloadSelected(position, download, other, courseName, courseId, courseImg, nodeId, downloadUrl, nodeName, this@StudyCalendarActivity)
                }
            }.show(findViewById<Toolbar>(R.id.toolbar), Gravity.BOTTOM)
        }
    }

    /**
     * 下载选择
     */
    private fun downloadSelected(
        position: Int,
        download: Boolean,
        other: List<FileBean>,
        courseName: String?,
        courseId: String?,
        courseImg: String?,
        nodeId: String?,
        downloadUrl: String?,
        nodeName: String?,
        downloadTarget: Any
    ){
        // Shared by both addDownload paths. It queues the chapter's main file when download is
        // set, then each chosen attachment, with downloadTarget as the Aria receiver, and finally
        // refreshes the row at position.
        if (download) {
            // Same rule as in the list handlers: an empty list creates a record, and anything else
            // resumes the first one.
            val info = downloadManager?.findDownloadInfos(nodeId, downloadUrl)   //查询是否已经下载过
            if (info != null && info.isEmpty()) {
                val downloadInfo = PolyvDownloadInfo(
                    courseName,
                    courseId,
                    courseImg,
                    nodeId,
                    downloadUrl,
                    "1",
                    0,
                    1,
                    nodeName
                ).apply {
                    this.fileType = 2
                }
                val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                if (file.isNotEmpty()) {
                    // The main file goes to easefundownload/viewerId/nodeId in the first external
                    // files directory; with no directory, no record is added.
                    val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + nodeId
                    downloadInfo.taskId = Aria.download(downloadTarget)
                        .load(downloadUrl)
                        .setFilePath(File(filePath).path)
                        .create()
                    downloadManager?.addDownloadInfo(downloadInfo)
                }
            } else {
                downloadManager?.resumeDownload(info?.get(0), 0)
            }
        }

        if (other.isNotEmpty()) {
            for (item in other) {
                val caDownload = PolyvDownloadInfo(
                    courseName,
                    courseId,
                    courseImg,
                    nodeId,
                    item.url,
                    item.id,
                    0,
                    1,
                    item.name
                ).apply {
                    this.fileType = 3
                }
                // Attachments that DownloadChecker already holds are skipped.
                if (downloadManager?.containsTask(caDownload) == false) {
                    val file = PolyvStorageUtils.getExternalFilesDirs(this@StudyCalendarActivity)
                    if (file.isNotEmpty()) {
                        val filePath = "${file[0]}" + File.separator + "easefundownload" + File.separator + PolyvSDKClient.getInstance().viewerId + File.separator + item.id
                        caDownload.taskId = Aria.download(downloadTarget).load(item.url).setFilePath(
                            File(filePath).path
                        ).create()
                        downloadManager?.addDownloadInfo(caDownload)
                    }
                }
            }
        }

        // The cast below holds along these paths: downloadSelected is reached only through
        // showChapterDetail in download mode, and only the ZB adapter's chapter tap sets that
        // mode.
        runOnUiThread {
            ToastUtils.showToaster("下载任务已经增加到队列")
            (findViewById<RecyclerView>(R.id.rl_calender).adapter as StudyZBCourseAdapter).run {
                // Only the row at position is refreshed, with downloadLimit as the payload,
                // instead of rebinding the whole list.
                this.notifyItemChanged(position, this.downloadLimit)
            }
        }
    }

    /**
     * Forwards each result, including request code 1023 from the storage prompts, to
     * CourseLauncher after the base handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        CourseLauncher.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        // Rebinds every row when the activity returns to the foreground, so each row is bound
        // again from chapterList.
        findViewById<RecyclerView>(R.id.rl_calender).adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * TYPE_ZB and TYPE_MS are values for the TYPE extra; initView tests only TYPE_ZB.
         */
        const val TYPE_ZB = 0
        const val TYPE_MS = 1

        /**
         * Launches this screen with the extras that initData reads. With a null context nothing is
         * started.
         */
        fun start(context: Context?, productId: String?, courseId: String?, type: Int){
            val intent = Intent(context, StudyCalendarActivity::class.java)
            intent.putExtra("PRODUCT_ID", productId)
            intent.putExtra("COURSE_ID", courseId)
            intent.putExtra("TYPE", type)
            context?.startActivity(intent)
        }
    }

}
